/*
 * Replies to a default-directory request with the path from the stored download settings, under
 * type "support_default_dir". The message content is not read.
 */
package com.huawei.support.icslite.business.websocket.service.impl;

import com.huawei.support.icslite.business.preferences.dto.DownloadSettingDto;
import com.huawei.support.icslite.business.preferences.serviceimpl.PreferencesServiceHandler;
import com.huawei.support.icslite.business.websocket.service.WebsocketMessageService;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketMessageDto;

/**
 * supportAssist 获取默认下载路径
 */
public class DefaultDlDirMessageImpl implements WebsocketMessageService {
    @Override
    public WebsocketMessageDto process(String message) {
        DownloadSettingDto downloadConfig = PreferencesServiceHandler.getInstance().getDlConfig();
        // Starting with an empty string means missing download settings produce an empty path
        // instead of a null reply value.
        String defaultDlPath = "";
        if (downloadConfig != null) {
            defaultDlPath = downloadConfig.getPath();
        }
        return new WebsocketMessageDto("support_default_dir", defaultDlPath);
    }
}
