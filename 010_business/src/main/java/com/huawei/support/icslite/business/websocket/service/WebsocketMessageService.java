package com.huawei.support.icslite.business.websocket.service;

import com.huawei.support.icslite.business.websocket.service.dto.WebsocketMessageDto;

/**
 * 功能描述:websocket消息处理接口
 */
public interface WebsocketMessageService {
    /**
     * 功能描述:处理消息
     * @param data 消息内容
     * @return dto
     */
    WebsocketMessageDto process(String data);
}
