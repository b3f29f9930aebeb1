/*
 * Replies to a websocket server query with the fixed version "10000" under type
 * "support_websocket_server_version". The message is not read.
 */
package com.huawei.support.icslite.business.websocket.service.impl;

import com.huawei.support.icslite.business.websocket.service.WebsocketMessageService;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketMessageDto;

/**
 * 获取websocket 服务状态
 */
public class DlServerMessageImpl implements WebsocketMessageService {
    /**
     * Constant reply payload, equal to the other version handlers' values.
     */
    private static final String DL_SERVER_VERSION = "10000";

    @Override
    public WebsocketMessageDto process(String message) {
        return new WebsocketMessageDto("support_websocket_server_version", DL_SERVER_VERSION);
    }
}
