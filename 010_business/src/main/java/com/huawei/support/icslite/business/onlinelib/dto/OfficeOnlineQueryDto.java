/*
 * Lombok @Data bean holding the name, language, domain, type and sort filters plus paging values
 * of an online document query.
 */
package com.huawei.support.icslite.business.onlinelib.dto;

import lombok.Data;

/**
 * 在线文档查询请求
 */
@Data
public class OfficeOnlineQueryDto {
    private String docName;
    private String lang;
    private String domainType;
    private String docType;
    private String sortAsc;
    private int pageIndex;
    private int pageSize;

}
