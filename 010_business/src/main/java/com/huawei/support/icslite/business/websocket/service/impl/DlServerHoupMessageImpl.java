/*
 * Replies to a version query with the fixed version "10000" under type
 * "support_websocket_houp_server_version". The message is ignored.
 */
package com.huawei.support.icslite.business.websocket.service.impl;

import com.huawei.support.icslite.business.websocket.service.WebsocketMessageService;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketMessageDto;

/**
 * HOUP 获取websocket版本
 */
public class DlServerHoupMessageImpl implements WebsocketMessageService {
    /**
     * Sent unchanged as the reply payload.
     */
    private static final String DL_SERVER_HOUP_VERSION = "10000";

    @Override
    public WebsocketMessageDto process(String message) {
        return new WebsocketMessageDto("support_websocket_houp_server_version", DL_SERVER_HOUP_VERSION);
    }
}
