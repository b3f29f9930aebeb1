package com.huawei.support.icslite.business.softwaremanage.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 软件管理文件（返回页面）
 */
@Getter
@Setter
public class SoftwareManageFileVo {
    /**
     * 文件ID
     */
    private int id;

    /**
     * 文件名称
     */
    private String name;

    /**
     * 文件路径
     */
    private String path;

    /**
     * 校验时间
     */
    private String verifyTime;

    /**
     * 校验状态
     */
    private int status;

    /**
     * 校验状态信息
     */
    private String statusMsg;

    /**
     * 软件类型
     */
    private String typeValue;
}
