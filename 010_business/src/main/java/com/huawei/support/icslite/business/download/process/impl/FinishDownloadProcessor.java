package com.huawei.support.icslite.business.download.process.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.handler.FilePointTaskHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadRefreshServiceHandler;

import lombok.Generated;

public class FinishDownloadProcessor implements Processor {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(FinishDownloadProcessor.class);

    private static class FinishProcessorHolder {
        private static final FinishDownloadProcessor INSTANCE = new FinishDownloadProcessor();
    }

    public static FinishDownloadProcessor getInstance() {
        return FinishProcessorHolder.INSTANCE;
    }

    @Override
    public boolean process(DownloadSingleTaskDto downloadSingleTaskDto) {
        CodeCCUtils.INSTANCE.infoLog(log, "Task file download success, the task id is {0}", downloadSingleTaskDto.getTaskId());
        downloadSingleTaskDto.setTaskEndTime(System.currentTimeMillis());
        DownloadRefreshServiceHandler.getInstance().countSpendTime(downloadSingleTaskDto);
        FilePointTaskHandler.deletePoint(downloadSingleTaskDto);
        return true;
    }

}
