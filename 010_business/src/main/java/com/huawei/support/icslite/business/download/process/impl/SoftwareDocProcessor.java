package com.huawei.support.icslite.business.download.process.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.thread.ThreadHelper;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.softwaremanage.enums.VerifyStatusEnum;

import lombok.Generated;

public class SoftwareDocProcessor implements Processor {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(SoftwareDocProcessor.class);

    private static class SoftwareDocProcessorHolder {
        private static final SoftwareDocProcessor INSTANCE = new SoftwareDocProcessor();
    }

    public static SoftwareDocProcessor getInstance() {
        return SoftwareDocProcessorHolder.INSTANCE;
    }

    @Override
    public boolean process(DownloadSingleTaskDto downloadSingleTaskDto) {
        CodeCCUtils.INSTANCE.infoLog(log, "This download task add software management processor, {0}", downloadSingleTaskDto.getFileName());
        DownloadSingleUtils.executeAddSoftManage(() -> ThreadHelper.addToSoftManager(downloadSingleTaskDto, VerifyStatusEnum.WAIT_VERIFY.getStatus()));
        return true;
    }
}
