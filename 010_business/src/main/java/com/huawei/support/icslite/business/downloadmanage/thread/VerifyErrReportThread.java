package com.huawei.support.icslite.business.downloadmanage.thread;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadVerifyReportServiceHandler;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.downloadmanage.convert.TaskReportConverter;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadReportDto;
import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;
import com.huawei.support.icslite.download.dto.TaskDo;
import com.huawei.support.icslite.download.dto.VerifyErrorTaskDo;
import com.huawei.support.icslite.download.service.impl.DownloadServiceHandler;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;

import lombok.Generated;
import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 校验报错上报线程
 */
public class VerifyErrReportThread extends Thread {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(VerifyErrReportThread.class);

    @Getter
    private static final VerifyErrReportThread INSTANCE = new VerifyErrReportThread();

    private final CopyOnWriteArrayList<String> taskIds = new CopyOnWriteArrayList<>();

    private final Lock verifyErrReportLock = new ReentrantLock();
    private final Condition verifyErrReportCondition = verifyErrReportLock.newCondition();

    private VerifyErrReportThread() {
        super.setName("VerifyErrReportThread");
        setUncaughtExceptionHandler((thiz,exception) -> {
            CodeCCUtils.INSTANCE.errorLog(log, thiz.getName(), exception);
        });
    }

    /**
     * 添加任务
     *
     * @param inputIds 任务id
     * @return 是否添加成功
     */
    public boolean addVerifyErrTask(List<String> inputIds) {
        CodeCCUtils.INSTANCE.infoLog(log, "add verify error task.");
        if (CollectionUtils.isEmpty(inputIds)) {
            CodeCCUtils.INSTANCE.warnLog(log, "add verify error task, but inputIds is empty.");
            return false;
        }
        taskIds.addAll(inputIds);
        signal();
        return true;
    }

    private void signal() {
        verifyErrReportLock.lock();
        try {
            verifyErrReportCondition.signal();
        } finally {
            verifyErrReportLock.unlock();
        }
    }

    @Override
    public void run() {
        CodeCCUtils.INSTANCE.infoLog(log, "Verify err report thread run start");
        while (true) {
            verifyErrReportLock.lock();
            try {
                while (CollectionUtils.isEmpty(taskIds)) {
                    verifyErrReportCondition.await();
                }
            } catch (InterruptedException e) {
                CodeCCUtils.INSTANCE.errorLog(log, "Verify err report await: ", e);
            } finally {
                verifyErrReportLock.unlock();
            }
            if (CollectionUtils.isNotEmpty(taskIds)) {
                reportVerifyErr(taskIds.remove(0));
            }
        }
    }

    /**
     * 下载校验报错消息上报
     *
     * @param taskId 任务id
     */
    private void reportVerifyErr(String taskId) {
        CodeCCUtils.INSTANCE.warnLog(log, "Start report verify err task. id:{0}", taskId);
        VerifyErrorTaskDo verifyErrorTaskDo = DownloadVerifyReportServiceHandler.getInstance().queryTask(taskId);
        if (Objects.nonNull(verifyErrorTaskDo) && StringUtils.equals(verifyErrorTaskDo.getReportStatus(), "1")) {
            CodeCCUtils.INSTANCE.warnLog(log, "Already report. id:{0}", verifyErrorTaskDo.getTaskId());
            return;
        }
        if (Objects.isNull(verifyErrorTaskDo)) {
            Optional<VerifyErrorTaskDo> verifyErrorTaskOpt = addVerifyBaseTask(taskId);
            if (!verifyErrorTaskOpt.isPresent()) {
                CodeCCUtils.INSTANCE.errorLog(log, "Add verify task has error! taskId is {0}", taskId);
                return;
            }
            verifyErrorTaskDo = verifyErrorTaskOpt.get();
        }
        computeErrData(verifyErrorTaskDo);
        if (!verifyErrorTaskDo.checkAttr()) {
            verifyErrorTaskDo.setIsDelete("1");
            DownloadVerifyReportServiceHandler.getInstance().updateTask(verifyErrorTaskDo);
            CodeCCUtils.INSTANCE.errorLog(log, "VerifyErrorTaskDo not match attr!");
            return;
        }
        reportData(verifyErrorTaskDo);
    }

    private Optional<VerifyErrorTaskDo> addVerifyBaseTask(String taskId) {
        TaskDo taskDo = DownloadServiceHandler.getInstance().queryTask(taskId);
        if (Objects.isNull(taskDo) || StringUtils.isAnyBlank(taskDo.getDownloadUrl(), taskDo.getDownloadDir(), taskDo.getFileName())) {
            CodeCCUtils.INSTANCE.errorLog(log, "Query download task by taskId return empty, check taskId {0}", taskId);
            return Optional.empty();
        }
        VerifyErrorTaskDo verifyErrorTaskDo = new VerifyErrorTaskDo()
            .setTaskId(taskId)
            .setTaskEndTime(taskDo.getTaskEndTime())
            .setDownloadUrl(taskDo.getDownloadUrl())
            .setDownloadPath(taskDo.getDownloadDir() + File.separator + taskDo.getFileName());
        boolean isAdd = DownloadVerifyReportServiceHandler.getInstance().addTask(verifyErrorTaskDo);
        if (!isAdd) {
            return Optional.empty();
        }
        verifyErrorTaskDo.setId(DownloadVerifyReportServiceHandler.getInstance().queryId());
        return Optional.of(verifyErrorTaskDo);
    }

    private void reportData(VerifyErrorTaskDo verifyErrorTaskDo) {
        DownloadReportDto downloadReportDto = TaskReportConverter.INSTANCE.doToDto(verifyErrorTaskDo);
        String mainUrl = NetworkServiceHandler.getInstance().getMainUrl("icslite.download.verify.report.url");
        if (StringUtils.isBlank(mainUrl)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get web report url has blank!");
            return;
        }
        Optional<ServiceResponse<Object>> queryResponse =
            NetworkServiceHandler.getInstance().sendRequestBody(mainUrl, JSON.toJSONString(downloadReportDto), true);
        if (!queryResponse.isPresent() || queryResponse.get().getCode() == ResultCode.ERROR.getReusltCode()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Report download verify error fail.");
            return;
        }
        verifyErrorTaskDo.setReportStatus("1");
        DownloadVerifyReportServiceHandler.getInstance().updateTask(verifyErrorTaskDo);
    }

    private void computeErrData(VerifyErrorTaskDo verifyErrorTaskDo) {
        if (StringUtils.isAnyBlank(verifyErrorTaskDo.getOriginSoftSha256(), verifyErrorTaskDo.getServiceSoftSha256())) {
            if (!handlerSoftSha256(verifyErrorTaskDo)) {
                return;
            }
        }

        if (StringUtils.isAnyBlank(verifyErrorTaskDo.getOriginSoftVerifySha256(), verifyErrorTaskDo.getServiceSoftVerifySha256())) {
            if (!handlerSoftVerifySha256(verifyErrorTaskDo)) {
                return;
            }
        }

        handlerDownloadUrl(verifyErrorTaskDo);
    }

    private boolean handlerSoftSha256(VerifyErrorTaskDo verifyErrorTaskDo) {
        String serviceSha256Str = DownloadSingleUtils.retryGetSha256(verifyErrorTaskDo.getDownloadUrl());
        if (StringUtils.isBlank(serviceSha256Str)) {
            return false;
        }
        String originSha256 = DownloadManangeUtils.getSha256Hex(verifyErrorTaskDo.getDownloadPath());
        if (StringUtils.isBlank(originSha256)) {
            return false;
        }

        verifyErrorTaskDo.setOriginSoftSha256(originSha256);
        verifyErrorTaskDo.setServiceSoftSha256(serviceSha256Str);
        DownloadVerifyReportServiceHandler.getInstance().updateTask(verifyErrorTaskDo);
        return true;
    }

    private boolean handlerSoftVerifySha256(VerifyErrorTaskDo verifyErrorTaskDo) {
        String serviceSha256Str = DownloadSingleUtils.retryGetSha256(
                DownloadSingleUtils.getTargetDownloadUrl(verifyErrorTaskDo.getDownloadUrl(), "partNo=x002"));
        if (StringUtils.isBlank(serviceSha256Str)) {
            return false;
        }
        String originSha256 = DownloadManangeUtils.getSha256Hex(verifyErrorTaskDo.getDownloadPath()+".p7s");
        if (StringUtils.isBlank(originSha256)) {
            return false;
        }

        verifyErrorTaskDo.setOriginSoftVerifySha256(originSha256);
        verifyErrorTaskDo.setServiceSoftVerifySha256(serviceSha256Str);
        DownloadVerifyReportServiceHandler.getInstance().updateTask(verifyErrorTaskDo);
        return true;
    }

    private void handlerDownloadUrl(VerifyErrorTaskDo verifyErrorTaskDo) {
        Matcher midMatcher = DownloadSingleUtils.MID_PATTERN.matcher(verifyErrorTaskDo.getDownloadUrl());
        if (!midMatcher.find()) {
            return;
        }
        String mid = midMatcher.group(1);
        verifyErrorTaskDo.setMid(mid);
        verifyErrorTaskDo.setSoftType(StringUtils.equalsIgnoreCase(mid, "sup_sw") ? "support" : "supporte");
        Matcher nidMatcher = DownloadSingleUtils.NID_PATTERN.matcher(verifyErrorTaskDo.getDownloadUrl());
        if (!nidMatcher.find()) {
            return;
        }
        verifyErrorTaskDo.setNid(nidMatcher.group(1));
        DownloadVerifyReportServiceHandler.getInstance().updateTask(verifyErrorTaskDo);
    }
}
