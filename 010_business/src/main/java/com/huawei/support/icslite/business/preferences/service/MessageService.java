package com.huawei.support.icslite.business.preferences.service;

import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icslite.business.preferences.dto.MessageDataDto;

import java.util.List;
import java.util.Map;

/**
 * 访问消息管理服务层
 *
 */
public interface MessageService {
    /**
     * 方法描述：请求Iti消息接口，并返回消息列表
     *
     * @param httpClientDto httpClientDto
     * @param messageUrl    消息请求路径
     * @return List<Map < String, String>>
     */
    List<Map<String, String>> getMessage(HttpClientDto httpClientDto, String messageUrl);

    /**
     * 方法描述：获取公告信息列表数据
     *
     * @return List<MessageDataDto>
     */
    List<MessageDataDto> getMessageData();
}
