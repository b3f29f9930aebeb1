/*
 * Runs one library comparison in a child process and reports whether it ended normally. call
 * copies the running file, starts the icslite_libcompare executable under JAVA_HOME, sends the DTO
 * as JSON and waits up to the configured timeout. dealWithEvent, called on an AsyncEventBus
 * thread, force-kills that child when an event names the DTO's docId or targetDocId. The task
 * unregisters itself from the bus when call ends, so each instance serves a single run.
 */
package com.huawei.support.icslite.business.libcompare.task;

import com.alibaba.fastjson2.JSON;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.sys.SystemCommandUtils;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;
import com.huawei.support.icslite.business.libcompare.constant.LibCompareConstants;
import com.huawei.support.icslite.business.libcompare.dto.LibCompareParamDto;
import com.huawei.support.icslite.business.libcompare.process.LibCompareProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 兼容性分析任务
 *
 */
public class LibCompareTask extends CompareProcessTaskHelper implements Callable<Boolean> {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(LibCompareTask.class);

    private final String javaHome;

    private final AsyncEventBus eventBus;

    private final LibCompareParamDto runningParamDto;

    /**
     * Volatile because dealWithEvent reads it on the bus thread while call sets it; it is null
     * until the child starts, so an early event kills nothing.
     */
    private volatile Process process;

    /**
     * 构造函数
     *
     * @param javaHome       JAVA_HOME
     * @param eventBus       事件总线
     * @param libCompareParamDto    兼容性比较指标
     */
    public LibCompareTask(String javaHome, AsyncEventBus eventBus, LibCompareParamDto libCompareParamDto) {
        this.javaHome = javaHome;
        this.eventBus = eventBus;
        this.runningParamDto = libCompareParamDto;
    }

    @Override
    public Boolean call() {
        copyExeFile(LibCompareConstants.LIB_COMPARE_PROCESS_RUNNING_FILE_PATH);
        int processStatus = 0;
        boolean isSuccess = false;
        try {
            // Example: javaHome C:\jdk on Windows gives C:\jdk\bin\icslite_libcompare.exe.
            final String javaBin = javaHome + File.separator + "bin" + File.separator + "icslite_libcompare.exe";
            List<String> cmdList = SystemCommandUtils.getProcessArgs(LibCompareProcess.class,
                    javaBin, getCompareJvmOpts(), new ArrayList<>(), EXCLUDE_JAR_LIST);
            ProcessBuilder builder = new ProcessBuilder(cmdList);
            this.process = builder.start();
            ProcessHelper.writeArg(this.process, JSON.toJSONString(runningParamDto));
            // The timeout is in minutes from getProcessTimeOut; a returned 0 is the only status
            // taken as success.
            processStatus = SystemCommandUtils.waitFor(this.process, getProcessTimeOut(), TimeUnit.MINUTES);
        } catch (IOException | InterruptedException ex) {
            CodeCCUtils.INSTANCE.errorLog(log,"[LibCompare]Compare navi process error", ex);
            // Launch failures and interrupts both count as failure and make call return false
            // rather than throw.
            processStatus = 1;
        } finally {
            if (processStatus == 0) {
                CodeCCUtils.INSTANCE.infoLog(log,"Compare navi process normal end.");
                isSuccess  = true;
            } else {
                CodeCCUtils.INSTANCE.errorLog(log,"Compare navi process abnormal end.");
            }
            if (this.process != null) {
                // Force-killed even after a normal end, so no child outlives the call.
                this.process.destroyForcibly();
            }
            // Done in finally so the bus stops routing events here once the child is gone,
            // whatever the outcome; Guava's unregister throws IllegalArgumentException if this
            // object was never registered.
            eventBus.unregister(this);
        }
        return isSuccess;
    }

    /**
     * 事件定义，用于标识中断
     * @param event 事件
     */
    @Subscribe
    public void dealWithEvent(String event) {
        // Matches either side of the comparison: with docId A and targetDocId B, both libCompare:A
        // and libCompare:B kill the child, while libCompare:C is ignored.
        if (Objects.nonNull(runningParamDto) && StringUtils
                .equalsAny(event, "libCompare:" + runningParamDto.getDocId(),
                        "libCompare:" + runningParamDto.getTargetDocId())) {
            CodeCCUtils.INSTANCE.infoLog(log,"HdxIndexFileTask subscribe and deal interrupt event, docId is {0}.", event);
            exitProcess();
        }
    }

    /**
     * 强制结束正在运行的比较进程
     */
    private void exitProcess() {
        CodeCCUtils.INSTANCE.infoLog(log,"[lib-compare]Exit index process.");
        // isAlive skips a child that has already ended; the finally in call force-kills it anyway.
        if (this.process != null && this.process.isAlive()) {
            this.process.destroyForcibly();
        }
    }

}
