/*
 * Getter/setter bean for a parsed online manual result: product name, online and local versions,
 * language, and its library entries.
 */
package com.huawei.support.icslite.business.onlinelib.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 在线手册查询结果解析对象类
 *
 */
@Getter
@Setter
public class ProdInfoDto {
    private String productName;
    private String productVersion;
    private String localVersion;
    private String lang;
    private List<LibInfoDto> libInfos;
}
