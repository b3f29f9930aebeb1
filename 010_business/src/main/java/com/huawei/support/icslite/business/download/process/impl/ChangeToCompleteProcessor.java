/*
 * Marks a downloaded task as complete through the refresh service, as the last step of several
 * processor chains.
 */
package com.huawei.support.icslite.business.download.process.impl;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadRefreshServiceHandler;

public class ChangeToCompleteProcessor implements Processor {
    private static class ChangeToCompleteProcessorHolder {
        private static final ChangeToCompleteProcessor INSTANCE = new ChangeToCompleteProcessor();
    }

    public static ChangeToCompleteProcessor getInstance() {
        return ChangeToCompleteProcessorHolder.INSTANCE;
    }

    @Override
    public boolean process(DownloadSingleTaskDto downloadSingleTaskDto) {
        // The loading status is cleared to an empty string before the completion update, and true
        // is always returned so the chain goes on.
        downloadSingleTaskDto.setLoadingStatus("");
        DownloadRefreshServiceHandler.getInstance().changeToCompleteStatus(downloadSingleTaskDto);
        return true;
    }
}
