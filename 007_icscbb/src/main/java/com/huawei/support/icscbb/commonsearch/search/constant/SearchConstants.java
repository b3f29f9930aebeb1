package com.huawei.support.icscbb.commonsearch.search.constant;

/**
 * 定义 lucene 查询中的常量接口
 */
public interface SearchConstants {

    /*
     * 通用公共的查询 key（一些查询条件）
     */
    // 知识库的查询任务类型
    String SEARCH_TASK_TYPE_LIB = "libtasktype";
    //三元组的查询任务类型
    String SEARCH_TASK_TYPE_TRIPLE = "tripletasktype";
    // 三元组中涉及的字段信息
    String HEAD = "head";
    /**
     * Together with HEAD, these are the three field names of a triple.
     */
    String RELATION = "relation";
    String TAIL = "tail";
}
