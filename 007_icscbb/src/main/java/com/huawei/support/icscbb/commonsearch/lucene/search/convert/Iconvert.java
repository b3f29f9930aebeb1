package com.huawei.support.icscbb.commonsearch.lucene.search.convert;

/**
 * 将用户输入的字段进行处理接口
 */
public interface Iconvert {

    /**
     * 预处理字段信息
     *
     * @param queryString 输入的字段
     *
     * @return 返回预处理后的字段，方便后续的调用
     */
    public String preProcessField(String queryString);
}
