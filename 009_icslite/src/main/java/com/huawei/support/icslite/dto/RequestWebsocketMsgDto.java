package com.huawei.support.icslite.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 前端websocket消息
 *
 */
@Getter
@Setter
public class RequestWebsocketMsgDto {
    /**
     * 消息类型
     */
    private String type;

    /**
     * 消息内容
     */
    private String message;
}
