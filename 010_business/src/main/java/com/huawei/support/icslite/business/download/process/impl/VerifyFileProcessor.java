package com.huawei.support.icslite.business.download.process.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadFileServiceHandler;

import lombok.Generated;

public class VerifyFileProcessor implements Processor {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(VerifyFileProcessor.class);

    private static class VerifyFileProcessorHolder {
        private static final VerifyFileProcessor INSTANCE = new VerifyFileProcessor();
    }

    public static VerifyFileProcessor getInstance() {
        return VerifyFileProcessorHolder.INSTANCE;
    }

    @Override
    public boolean process(DownloadSingleTaskDto downloadSingleTaskDto) {
        CodeCCUtils.INSTANCE.infoLog(log, "This download task open verify file processor, {0}", downloadSingleTaskDto.getFileName());
        DownloadFileServiceHandler.getInstance().verifyFile(downloadSingleTaskDto);
        return true;
    }
}
