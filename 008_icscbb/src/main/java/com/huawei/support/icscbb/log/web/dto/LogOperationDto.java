package com.huawei.support.icscbb.log.web.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 操作日志的操作信息
 *
 */
@Getter
@Setter
public class LogOperationDto {
    /**
     * 操作类型
     */
    private String operationType;

    /**
     * 操作内容
     */
    private String operation;

    /**
     * 操作参数
     */
    private String operationParam;

    /**
     * 原始参数
     */
    private String oldParam;

    /**
     * 操作时间，yyyy-MM-dd HH:mm:ss
     */
    private String operationTime;
}
