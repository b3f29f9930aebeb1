package com.huawei.support.icslite.business.common.dto;

import lombok.Data;

/**
 * about界面显示的数据的存储类
 */
@Data
public class AboutDataDto {
    // 软件版本信息
    private String softVersion;

    // 包的发布时间
    private String publishTime;

    // 结束日期
    private String endTime;

    // 资料最后更新信息
    private String lastCountYear;
}
