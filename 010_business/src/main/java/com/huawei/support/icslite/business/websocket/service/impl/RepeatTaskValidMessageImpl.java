/*
 * Checks a batch of download queries against existing tasks. It collects their download URLs and
 * asks the download manage service which ones are repeated. It then flags each query and returns
 * the whole list as JSON under "support_repeat_task".
 */
package com.huawei.support.icslite.business.websocket.service.impl;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icslite.business.downloadmanage.service.impl.DownloadManageServiceHandler;
import com.huawei.support.icslite.business.websocket.service.WebsocketMessageService;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketDlQueryDto;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketMessageDto;
import com.huawei.wsf.core.HWEncoder;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 批量下载校验任务是否重复
 */
public class RepeatTaskValidMessageImpl implements WebsocketMessageService {
    @Override
    public WebsocketMessageDto process(String message) {
        // 解析下载任务
        List<WebsocketDlQueryDto> supportDlWsQueries = JSON.parseArray(message, WebsocketDlQueryDto.class);
        List<String> taskDownloadUrlList =
                supportDlWsQueries.stream().map(WebsocketDlQueryDto::getDownloadUrl).collect(Collectors.toList());
        // The service returns a map of named URL sets; only the "repeatedList" entry is read here.
        Map<String,Set<String>> resultMap = DownloadManageServiceHandler.getInstance().validatedRepeatedTask(taskDownloadUrlList);
        Set<String> repeatedTasks = resultMap.get("repeatedList");
        // Each URL is first passed through HWEncoder.encodeForHTMLAttribute, and that encoded form
        // is looked up in the repeated set. So a query is flagged only when its encoded URL is in
        // the set.
        supportDlWsQueries.forEach(websocketDlQueryDto -> websocketDlQueryDto.setRepeated(repeatedTasks.contains(HWEncoder.encodeForHTMLAttribute(websocketDlQueryDto.getDownloadUrl()))));
        return new WebsocketMessageDto("support_repeat_task", JSON.toJSONString(supportDlWsQueries));
    }
}
