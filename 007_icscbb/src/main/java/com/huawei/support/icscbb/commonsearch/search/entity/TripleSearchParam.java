package com.huawei.support.icscbb.commonsearch.search.entity;

import com.huawei.support.icscbb.commonsearch.lucene.search.dto.ParamBase;

/**
 * 封装 三元组查询 的参数对象
 */
public class TripleSearchParam extends ParamBase {
}
