package com.huawei.support.icslite.business.download.process.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_TOLOADING;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadFileServiceHandler;

import lombok.Generated;

public class LibLoadProcessor implements Processor {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(LibLoadProcessor.class);

    private static class LibLoadProcessorHolder {
        private static final LibLoadProcessor INSTANCE = new LibLoadProcessor();
    }

    public static LibLoadProcessor getInstance() {
        return LibLoadProcessorHolder.INSTANCE;
    }

    @Override
    public boolean process(DownloadSingleTaskDto downloadSingleTaskDto) {
        CodeCCUtils.INSTANCE.infoLog(log, "Task start lib load, the task id is {0}", downloadSingleTaskDto.getTaskId());
        downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_TOLOADING);
        DownloadFileServiceHandler.getInstance().unZipAndLoadFile(downloadSingleTaskDto);
        return true;
    }
}
