/*
 * Runs the post-download steps for a finished task: it picks a source type for the task, gets that
 * type's processor list from ProcessorBuilder and calls each processor in order on the same task
 * object. The type is chosen by configuration first, then by task type, then by the download URL's
 * domain and suffix, and last by DownloadSingleUtils. Both classes are lazy holder singletons, and
 * the builder fills its shared type-to-list map once, in its constructor.
 */
package com.huawei.support.icslite.business.download.process;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_TASK_ONLINE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_TASK_OTHER;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_TASK_UPGRADE;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.download.constant.DownloadConstants;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.process.impl.Processor;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;

import java.util.List;

public class ProcessorChain {
    private static class ProcessorChainHolder {
        private static final ProcessorChain INSTANCE = new ProcessorChain();
    }

    public static ProcessorChain getInstance() {
        return ProcessorChainHolder.INSTANCE;
    }

    public void completedHandler(DownloadSingleTaskDto downloadSingleTaskDto) {
        // The type returned must be a key registered in ProcessorBuilder; for an unregistered key
        // getProcessors yields null.
        List<Processor> processorList = ProcessorBuilder.getInstance().getProcessors(getProcessorTypeByUrl(downloadSingleTaskDto));
        for (Processor processor : processorList) {
            // A false result stops the chain; for example, Sha256Processor returns false while its
            // hash thread is still running or the hash does not match, so the later steps do not
            // run yet.
            if (!processor.process(downloadSingleTaskDto)) {
                break;
            }
        }
    }

    public String getProcessorTypeByUrl(DownloadSingleTaskDto downloadSingleTaskDto) {
        // This route wins over all others when a granulation name is set and the verify status
        // value equals the close value, ignoring case.
        if (StringUtils.isNotBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())
                && StringUtils.equalsIgnoreCase(
                        UrlDataServiceHandler.getInstance().getUrlFromKey(UrlDataConstants.ICSLITE_VERIFY_STATUS),
                        DownloadConstants.VERIFY_STATUS_CLOSE)) {
            return DownloadConstants.DOWNLOAD_SOURCE_NO_VERIFY;
        }
        String taskType = downloadSingleTaskDto.getTaskType();
        // Online and upgrade tasks get the hash, finish and lib load chain; other-type tasks get
        // the hash, finish and virtual folder chain.
        if (StringUtils.equalsAny(taskType, DOWNLOAD_TASK_ONLINE, DOWNLOAD_TASK_UPGRADE)){
            return DownloadConstants.DOWNLOAD_SOURCE_DOC;
        } else if (StringUtils.equals(taskType, DOWNLOAD_TASK_OTHER)) {
            return DownloadConstants.DOWNLOAD_SOURCE_OTHER_DOC;
        }

        String downloadUrl = downloadSingleTaskDto.getDownloadUrl();
        if (DownloadSingleUtils.isMatchTypeDownloadUrl(downloadUrl, UrlDataServiceHandler.getInstance().getDomainByScene(UrlDataConstants.HOUP_DOMAIN_KEY))) {
            // On the HOUP domain, "a.zip.asc" ends in ".asc" and goes to the finish-then-complete
            // chain, while "a.zip" goes to the finish-then-verify chain.
            return StringUtils.endsWithAny(downloadUrl, ".p7s", ".asc")
                    ? DownloadConstants.DOWNLOAD_SOURCE_NORMAL : DownloadConstants.DOWNLOAD_SOURCE_HOUP;
        }

        return DownloadSingleUtils.getSourceType(downloadUrl, downloadSingleTaskDto.getTaskType());
    }
}
