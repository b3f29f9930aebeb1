/*
 * Getter/setter bean for a document type term: an id, Chinese and English names, and a postfix.
 */
package com.huawei.support.icslite.business.onlinelib.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 在线文档类型术语集
 */
@Getter
@Setter
public class OfficeTypeTermDto {

    private String typeId;
    private String zhName;
    private String enName;
    private String postfix;

}
