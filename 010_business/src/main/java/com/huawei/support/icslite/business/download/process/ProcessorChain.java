package com.huawei.support.icslite.business.download.process;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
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
        List<Processor> processorList = ProcessorBuilder.getInstance().getProcessors(getProcessorTypeByUrl(downloadSingleTaskDto));
        for (Processor processor : processorList) {
            if (!processor.process(downloadSingleTaskDto)) {
                break;
            }
        }
    }

    public String getProcessorTypeByUrl(DownloadSingleTaskDto downloadSingleTaskDto) {
        if (StringUtils.isNotBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())
                && StringUtils.equalsIgnoreCase(UrlDataServiceHandler.getInstance().getUrlFromKey("icslite.verify.status"),"0")) {
            return "noVerify";
        }
        String taskType = downloadSingleTaskDto.getTaskType();
        if (StringUtils.equalsAny(taskType, "2", "3")){
            return "doc";
        } else if (StringUtils.equals(taskType, "7")) {
            return "otherDoc";
        }

        String downloadUrl = downloadSingleTaskDto.getDownloadUrl();
        if (DownloadSingleUtils.isMatchTypeDownloadUrl(downloadUrl, UrlDataServiceHandler.getInstance().getDomainByScene(UrlDataConstants.HOUP_DOMAIN_KEY))) {
            return StringUtils.endsWithAny(downloadUrl, ".p7s", ".asc") ? "normal" : "houp";
        }

        return DownloadSingleUtils.getSourceType(downloadUrl, downloadSingleTaskDto.getTaskType());
    }
}
