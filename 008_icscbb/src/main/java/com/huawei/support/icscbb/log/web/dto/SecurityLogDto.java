package com.huawei.support.icscbb.log.web.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 安全日志数据
 *
 */
@Getter
@Setter
public class SecurityLogDto {
    /**
     * 操作类型，如create、delete
     */
    private String subtype;

    /**
     * 操作名称
     */
    private String operationName;

    /**
     * 模块名称
     */
    private String moduleName;

    /**
     * 操作结果：success、failed、partial-success
     */
    private String result;

    /**
     * 客户端IP
     */
    private String terminal;

    /**
     * 操作人
     */
    private String operator;

    /**
     * 应用ID
     */
    private String appId;

    /**
     * 事件描述
     */
    private String event;

    /**
     * 参数
     */
    private String parameter;
}
