/*
 * Holds one page-view report as eleven string fields, with Lombok's @Data generating the getters,
 * setters, equals, hashCode and toString.
 */
package com.huawei.support.icslite.business.uemreport.dto;

import lombok.Data;

@Data
public class PvReportDTO {
    private String eid;
    private String dtm;
    private String lang;
    private String man;
    private String mav;
    private String pageCode;
    private String preUrl;
    private String url;
    private String tz;
    private String osn;
    private String osv;
}
