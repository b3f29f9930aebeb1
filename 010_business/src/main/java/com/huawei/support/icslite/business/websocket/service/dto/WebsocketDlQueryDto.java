/*
 * Lombok @Data holds a websocket download query's task type, file name, URL, directories and
 * repeat flag.
 */
package com.huawei.support.icslite.business.websocket.service.dto;

import lombok.Data;

/**
 * 功能描述: Websocket 下载查询 dto
 */
@Data
public class WebsocketDlQueryDto {
    private String taskType;

    private String fileName;

    private String downloadUrl;

    private String downloadDir;

    private boolean repeated;

    private String offeringDir;
}
