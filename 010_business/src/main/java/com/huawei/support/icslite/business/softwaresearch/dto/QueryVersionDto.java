/*
 * Holds the query parameters for system versions: an id, a language and a system type, all plain
 * strings.
 */
package com.huawei.support.icslite.business.softwaresearch.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 查询系统版本的实体类
 */
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class QueryVersionDto {
    private String supTid;

    private String lang;

    private String systemType;

}
