/*
 * Answers a choose-directory message by returning whatever
 * DocumentSettingServiceHandler.chooseDirectory yields, under type "support_choose_dir". The
 * incoming message text is ignored.
 */
package com.huawei.support.icslite.business.websocket.service.impl;

import com.huawei.support.icslite.business.preferences.serviceimpl.DocumentSettingServiceHandler;
import com.huawei.support.icslite.business.websocket.service.WebsocketMessageService;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketMessageDto;

/**
 * 选择下载路径实现类
 */
public class ChooseDlDirMessageImpl implements WebsocketMessageService {
    @Override
    public WebsocketMessageDto process(String message) {
        return new WebsocketMessageDto("support_choose_dir",
                DocumentSettingServiceHandler.getInstance().chooseDirectory());
    }
}
