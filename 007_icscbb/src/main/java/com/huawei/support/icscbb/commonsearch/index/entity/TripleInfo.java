package com.huawei.support.icscbb.commonsearch.index.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 三元组字段
 */
@Setter
@Getter
public class TripleInfo extends LibBaseDo {

    /**
     * 是否拆分
     */
    private boolean tokenize;
}
