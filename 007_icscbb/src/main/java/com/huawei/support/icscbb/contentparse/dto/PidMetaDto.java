/*
 * Lombok @Data generates accessors, equals and hashCode for each pid-name pair.
 */
package com.huawei.support.icscbb.contentparse.dto;

import lombok.Data;

/**
 * pid 与名称对照 Dto
 */
@Data
public class PidMetaDto {

    private String pidId;

    private String name;
}
