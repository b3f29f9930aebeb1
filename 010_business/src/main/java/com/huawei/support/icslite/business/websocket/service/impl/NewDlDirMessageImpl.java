/*
 * Replies with the whole stored download settings object, serialized to JSON by fastjson2. It uses
 * the same "support_default_dir" type as the default-directory handler. The two replies differ in
 * that this one carries a JSON object and the other a bare path. An empty string is sent when no
 * settings are stored.
 */
package com.huawei.support.icslite.business.websocket.service.impl;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icslite.business.preferences.dto.DownloadSettingDto;
import com.huawei.support.icslite.business.preferences.serviceimpl.PreferencesServiceHandler;
import com.huawei.support.icslite.business.websocket.service.WebsocketMessageService;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketMessageDto;

import java.util.Objects;

/**
 * supportAssist获取新下载配置
 */
public class NewDlDirMessageImpl implements WebsocketMessageService {
    @Override
    public WebsocketMessageDto process(String message) {
        DownloadSettingDto downloadConfig = PreferencesServiceHandler.getInstance().getDlConfig();
        String newPathJson = "";
        if (Objects.nonNull(downloadConfig)) {
            newPathJson = JSON.toJSONString(downloadConfig);
        }
        return new WebsocketMessageDto("support_default_dir", newPathJson);
    }
}
