package com.huawei.support.icscbb.log.web.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 操作日志的模块信息
 *
 */
@Getter
@Setter
public class LogInfoDto {
    /**
     * 系统类型
     */
    private String systemType;

    /**
     * 模块ID
     */
    private String moduleId;

    /**
     * 模块类型
     */
    private String moduleType;
}
