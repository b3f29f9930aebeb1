/*
 * Download-pipeline step that runs PGP file verification for a single download task. A lazily
 * created singleton, obtained through the holder class, checks the task's loading status to decide
 * whether to act. It then delegates the check to DownloadFileServiceHandler.verifyFile.
 */
package com.huawei.support.icslite.business.download.process.impl;

import com.alibaba.excel.util.StringUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadFileServiceHandler;

/**
 * This download task need verify pgp file
 */
public class VerifyPgpFileProcessor implements Processor {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(VerifyPgpFileProcessor.class);

    public static VerifyPgpFileProcessor getInstance() {
        return VerifyPgpFileProcessorHolder.INSTANCE;
    }

    @Override
    public boolean process(DownloadSingleTaskDto downloadSingleTaskDto) {
        String loadingStutus = downloadSingleTaskDto.getLoadingStatus();
        // Any non-blank loading status makes the step return false without verifying; only null,
        // empty or whitespace-only statuses go on.
        if (StringUtils.isNotBlank(loadingStutus)) {
            return false;
        }

        CodeCCUtils.INSTANCE.infoLog(log, "This download task open verify pgp file processor, {0}",
                new Object[]{downloadSingleTaskDto.getFileName()});

        // Verify the PGP file after download
        DownloadFileServiceHandler.getInstance().verifyFile(downloadSingleTaskDto);

        // Returns true once verifyFile has been called, whatever that verification found.
        return true;
    }

    private static class VerifyPgpFileProcessorHolder {
        private static final VerifyPgpFileProcessor INSTANCE = new VerifyPgpFileProcessor();
    }
}
