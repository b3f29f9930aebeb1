/*
 * Carries one recorded click: page identifiers, the clicked element's text and name, click type
 * and a free-form data string.
 */
package com.huawei.support.icslite.business.uemreport.dto;

import lombok.Data;

import org.springframework.validation.annotation.Validated;

@Validated
@Data
public class AppClickDTO {
    private String eid;
    private String pageViewId;
    private String pageTitle;
    private String pageCode;
    private String uem_id;
    private String text;
    private String name;
    private String clickType;
    private String data;
}
