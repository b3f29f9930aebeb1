package com.huawei.support.icslite.business.download.process.impl;

import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.thread.ThreadHelper;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.softwaremanage.enums.VerifyStatusEnum;

import lombok.Generated;

public class AddSoftManagerProcessor implements Processor{
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(AddSoftManagerProcessor.class);

    private static class AddSoftManagerProcessorHolder {
        private static final AddSoftManagerProcessor INSTANCE = new AddSoftManagerProcessor();
    }

    public static AddSoftManagerProcessor getInstance() {
        return AddSoftManagerProcessorHolder.INSTANCE;
    }

    @Override
    public boolean process(DownloadSingleTaskDto downloadSingleTaskDto) {
        DownloadSingleUtils.executeAddSoftManage(() -> ThreadHelper.addToSoftManager(downloadSingleTaskDto, VerifyStatusEnum.WAIT_VERIFY.getStatus()));
        return true;
    }
}
