package com.huawei.support.icslite.business.download.process.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_PAUSE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_VALIDATE;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.thread.DownloadVerifyThread;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.download.attr.DownloadCode;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.util.Objects;

import lombok.Generated;

import org.apache.commons.io.FileUtils;

public class Sha256Processor implements Processor {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(Sha256Processor.class);

    private static class Sha256ProcessorHolder {
        private static final Sha256Processor INSTANCE = new Sha256Processor();
    }

    public static Sha256Processor getInstance() {
        return Sha256ProcessorHolder.INSTANCE;
    }

    @Override
    public boolean process(DownloadSingleTaskDto downloadSingleTaskDto) {
        if (StringUtils.isBlank(downloadSingleTaskDto.getSha256())) {
            String sha256Str = DownloadSingleUtils.retryGetSha256(downloadSingleTaskDto.getDownloadUrl());
            if (StringUtils.isBlank(sha256Str)) {
                CodeCCUtils.INSTANCE.infoLog(log, "This download url cannot get sha256, {0}", downloadSingleTaskDto.getDownloadUrl());
                return true;
            }
            downloadSingleTaskDto.setSha256(sha256Str);
        }

        asyncThreadGetSha256(downloadSingleTaskDto);
        DownloadVerifyThread downloadVerifyThread = downloadSingleTaskDto.getDownloadVerifyThread();
        if (!downloadVerifyThread.isOver()) {
            return false;
        }
        return getValidateResult(downloadSingleTaskDto, downloadVerifyThread.getSha256());
    }

    private void asyncThreadGetSha256(DownloadSingleTaskDto downloadSingleTaskDto){
        DownloadVerifyThread downloadVerifyThread = downloadSingleTaskDto.getDownloadVerifyThread();
        if (Objects.nonNull(downloadVerifyThread)) {
            return;
        }

        downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_VALIDATE);
        downloadVerifyThread = new DownloadVerifyThread(downloadSingleTaskDto.getDownloadFilePath());
        DownloadSingleUtils.executeThread(downloadVerifyThread);
        downloadSingleTaskDto.setDownloadVerifyThread(downloadVerifyThread);
    }

    private boolean getValidateResult(DownloadSingleTaskDto downloadSingleTaskDto, String sha256Hex) {
        if (StringUtils.equals(sha256Hex, downloadSingleTaskDto.getSha256())) {
            return true;
        }

        CodeCCUtils.INSTANCE.infoLog(log, "The download file sha256 cannot pass validate");
        if (FileUtils.getFile(downloadSingleTaskDto.getDownloadFilePath()).exists()) {
            downloadSingleTaskDto.setErrorCode(DownloadCode.ERROR_FILE_VALIDATE_FAILED.getDownloadCode());
            downloadSingleTaskDto.setErrorMsg(I18nResources.INSTANCE.getValueByKey("download.error.file.validate.failed"));
        }
        downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_PAUSE);
        return false;
    }
}
