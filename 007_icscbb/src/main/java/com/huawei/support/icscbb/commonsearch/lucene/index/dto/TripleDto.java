/*
 * Mutable holder for one head, relation and tail string triple, with Lombok accessors.
 */
package com.huawei.support.icscbb.commonsearch.lucene.index.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 三元组：头实体、关系、尾实体
 */
@Getter
@Setter
public class TripleDto {
    private String headEntity;

    private String relation;

    private String tailEntity;
}
