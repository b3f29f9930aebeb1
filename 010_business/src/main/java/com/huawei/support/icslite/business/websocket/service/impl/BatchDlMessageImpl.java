/*
 * Handles a batch download message. It parses a JSON array of download queries and converts each
 * one into a task in the same order. It then tries to open the download manager page in the
 * desktop browser and hands all tasks to the download operation service. The reply has type
 * "support_dl", with "true" or "false" from addTasks. A failure to open the page is only logged,
 * and the tasks are still added.
 */
package com.huawei.support.icslite.business.websocket.service.impl;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.downloadmanage.service.impl.DownloadOperationServiceHandler;
import com.huawei.support.icslite.business.websocket.service.WebsocketMessageService;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketDlQueryDto;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketMessageDto;
import com.huawei.support.icslite.business.websocket.service.dto.mapper.WebsocketQueryConverter;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * 批量下载实现类
 */
public class BatchDlMessageImpl implements WebsocketMessageService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(BatchDlMessageImpl.class);

    @Override
    public WebsocketMessageDto process(String message) {
        CodeCCUtils.INSTANCE.infoLog(LOG, "BatchDlMessageImpl process message : {0}", message);
        List<WebsocketDlQueryDto> supportDlWsQueries = JSON.parseArray(message, WebsocketDlQueryDto.class);
        // 创建下载任务
        List<DownloadSingleTaskDto> downloadSingleTaskDtos = supportDlWsQueries.stream()
                .map(WebsocketQueryConverter.INSTANCE::domain2dto).collect(Collectors.toList());
        // 打开下载管理
        try {
            String downloadPageUrl =
                    String.format(Locale.ENGLISH, "http://%s:%s/icslite/#hash=downloadmanage",
                            ConfigServiceHandler.getInstance()
                                    .get("system.open.httpIpInfo"),
                            ConfigServiceHandler.getInstance()
                                    .get("system.http.port"));
            Desktop.getDesktop().browse(new URI(downloadPageUrl));
        } catch (IOException | URISyntaxException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Batch download task error.", e);
        }

        return new WebsocketMessageDto("support_dl",
                Boolean.toString(DownloadOperationServiceHandler.getInstance().addTasks(downloadSingleTaskDtos)));
    }
}
