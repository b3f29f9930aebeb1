package com.huawei.support.icslite.business.download.process;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.download.constant.DownloadConstants;
import com.huawei.support.icslite.business.download.process.impl.AddSoftManagerProcessor;
import com.huawei.support.icslite.business.download.process.impl.ChangeToCompleteProcessor;
import com.huawei.support.icslite.business.download.process.impl.FinishDownloadProcessor;
import com.huawei.support.icslite.business.download.process.impl.LibLoadProcessor;
import com.huawei.support.icslite.business.download.process.impl.Processor;
import com.huawei.support.icslite.business.download.process.impl.Sha256Processor;
import com.huawei.support.icslite.business.download.process.impl.SoftwareDocProcessor;
import com.huawei.support.icslite.business.download.process.impl.VerifyFileProcessor;
import com.huawei.support.icslite.business.download.process.impl.VirtualFolderProcessor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Generated;

public class ProcessorBuilder {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(ProcessorBuilder.class);

    private static final Map<String, List<Processor>> PROCESSOR_MAP = new HashMap<>();

    private ProcessorBuilder() {
        addProcessorMap(DownloadConstants.DOWNLOAD_SOURCE_SW, Arrays.asList(
                FinishDownloadProcessor.getInstance(),
                VerifyFileProcessor.getInstance()));
        addProcessorMap(DownloadConstants.DOWNLOAD_SOURCE_SW_DOC, Arrays.asList(
                FinishDownloadProcessor.getInstance(),
                SoftwareDocProcessor.getInstance(),
                ChangeToCompleteProcessor.getInstance()));
        addProcessorMap(DownloadConstants.DOWNLOAD_SOURCE_HOUP, Arrays.asList(
                FinishDownloadProcessor.getInstance(),
                VerifyFileProcessor.getInstance()));
        addProcessorMap(DownloadConstants.DOWNLOAD_SOURCE_DOC, Arrays.asList(
                Sha256Processor.getInstance(),
                FinishDownloadProcessor.getInstance(),
                LibLoadProcessor.getInstance()));
        addProcessorMap(DownloadConstants.DOWNLOAD_SOURCE_UNKNOWN, Arrays.asList(
                FinishDownloadProcessor.getInstance(),
                ChangeToCompleteProcessor.getInstance()));
        addProcessorMap(DownloadConstants.DOWNLOAD_SOURCE_NORMAL, Arrays.asList(
                FinishDownloadProcessor.getInstance(),
                ChangeToCompleteProcessor.getInstance()));
        addProcessorMap(DownloadConstants.DOWNLOAD_SOURCE_OTHER_DOC, Arrays.asList(
                Sha256Processor.getInstance(),
                FinishDownloadProcessor.getInstance(),
                VirtualFolderProcessor.getInstance()));
        addProcessorMap(DownloadConstants.DOWNLOAD_SOURCE_NO_VERIFY, Arrays.asList(
                Sha256Processor.getInstance(),
                FinishDownloadProcessor.getInstance(),
                AddSoftManagerProcessor.getInstance(),
                ChangeToCompleteProcessor.getInstance()));
    }

    private static class ProcessorBuilderHolder {
        private static final ProcessorBuilder INSTANCE = new ProcessorBuilder();
    }

    public static ProcessorBuilder getInstance() {
        return ProcessorBuilderHolder.INSTANCE;
    }
    public void addProcessorMap(String name, List<Processor> processorList) {
        if (PROCESSOR_MAP.containsKey(name)) {
            CodeCCUtils.INSTANCE.errorLog(
                    log, "Download processor map has key, please check config, input name is {0}", name);
            return;
        }
        PROCESSOR_MAP.put(name, processorList);
    }

    public List<Processor> getProcessors(String processorType) {
        return PROCESSOR_MAP.get(processorType);
    }
}
