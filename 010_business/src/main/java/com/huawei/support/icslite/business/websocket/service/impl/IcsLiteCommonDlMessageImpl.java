/*
 * Turns an incoming JSON array of download queries into download tasks through the shared
 * converter. It queues them all with the download operation service in one addTasks call. The
 * reply type is "icslite_common_dl", and its data is the string form of addTasks' boolean result.
 * Unlike the batch handler, it opens no browser page and logs nothing.
 */
package com.huawei.support.icslite.business.websocket.service.impl;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.downloadmanage.service.impl.DownloadOperationServiceHandler;
import com.huawei.support.icslite.business.websocket.service.WebsocketMessageService;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketDlQueryDto;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketMessageDto;
import com.huawei.support.icslite.business.websocket.service.dto.mapper.WebsocketQueryConverter;

import java.util.List;
import java.util.stream.Collectors;

/**
 * icslite通用下载，将数据调用下载
 */
public class IcsLiteCommonDlMessageImpl implements WebsocketMessageService {
    @Override
    public WebsocketMessageDto process(String message) {
        // 创建下载任务
        List<DownloadSingleTaskDto> downloadSingleTaskDtos = JSON.parseArray(message, WebsocketDlQueryDto.class)
                .stream()
                .map(WebsocketQueryConverter.INSTANCE::domain2dto)
                .collect(Collectors.toList());
        return new WebsocketMessageDto("icslite_common_dl",
                Boolean.toString(DownloadOperationServiceHandler.getInstance().addTasks(downloadSingleTaskDtos)));
    }
}
