package com.huawei.support.icslite.business.print.task;

import com.alibaba.fastjson2.JSON;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;
import com.huawei.support.icscbb.convert.constant.ProgressConstants;
import com.huawei.support.icscbb.convert.dto.HtmlConvertDto;
import com.huawei.support.icscbb.convert.util.ProgressPropertyUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.sys.SystemCommandUtils;
import com.huawei.support.icslite.business.docexport.helper.ExportProcessHelper;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;
import com.huawei.support.icslite.business.print.constant.PrintPageConstants;
import com.huawei.support.icslite.business.print.process.PrintSubProcess;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lombok.Generated;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.io.FileUtils;

/**
 * PrintTask.
 */
@Getter
@Setter
public class PrintTask extends ExportProcessHelper implements Runnable {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(PrintTask.class);

    private HtmlConvertDto htmlConvertDto;

    private AsyncEventBus eventBus;

    private volatile Process process;

    private volatile boolean cancelled;

    private String tempProgressFileName;

    static {
        try {
            File file = FileUtils.getFile(PrintPageConstants.PRINT_PROCESS_RUNNING_FILE_PATH);
            if (!file.exists()) {
                IcsFileUtils.copyFile(PrintPageConstants.JAVAX_RUNNING_FILE_PATH, PrintPageConstants.PRINT_PROCESS_RUNNING_FILE_PATH);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Create print progress running file error.", e);
        }
    }

    @Override
    public void run() {
        if (htmlConvertDto == null) {
            CodeCCUtils.INSTANCE.errorLog(log, "PrintTask begin but htmlConvertDto is null.");
            return;
        }

        tempProgressFileName = htmlConvertDto.getTempDirectory() + ProgressConstants.CONVERT_PROGRESS_FILE_NAME;

        CodeCCUtils.INSTANCE.infoLog(log, "PrintTask start create print process.");

        createDumpDir();
        int processStatus = 0;
        String dumpPath = String.format(Locale.ENGLISH, "-XX:HeapDumpPath=%s\\applog\\printDump\\heapdump_%d.hprof",
                IcsCommonServiceHandler.getInstance().getAppRootDir(), System.currentTimeMillis());

        List<String> cmdList = SystemCommandUtils.getProcessArgs(PrintSubProcess.class,
                PrintPageConstants.PRINT_PROCESS_RUNNING_FILE_PATH, getPrintSaveProcessJvmOpts(dumpPath), new ArrayList<>(),
                EXCLUDE_JAR_LIST);

        ProcessBuilder builder = new ProcessBuilder(cmdList);
        try {
            this.process = builder.start();
            if (cancelled) {
                this.process.destroyForcibly();
            }

            ProcessHelper.writeArg(this.process, JSON.toJSONString(htmlConvertDto));

            processStatus = SystemCommandUtils.waitFor(this.process, this.getProcessTimeOut(), TimeUnit.MINUTES);
        } catch (IOException | InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "[Print]PrintSubProcess process error", e);
            processStatus = 1;
        } finally {
            eventBus.unregister(this);
            if (processStatus == 0) {
                if (this.process != null) {
                    this.process.destroyForcibly();
                }
                CodeCCUtils.INSTANCE.infoLog(log, "Print process normal end.");
                setPrintTaskFlag();
            } else {
                CodeCCUtils.INSTANCE.errorLog(log, "Print process abnormal end.");
                if (this.process != null) {
                    this.process.destroyForcibly();
                }
                ProgressPropertyUtils.updateConvertProgressProperty(tempProgressFileName, "successFlag", "0");
            }
        }

        CodeCCUtils.INSTANCE.infoLog(log, "[Print]End print process, the target file is:{0}", htmlConvertDto.getSaveFileName());
    }

    private void createDumpDir() {
        File printDumpDir = FileUtils.getFile(PrintPageConstants.PRINT_DUMP_PATH);
        if (!printDumpDir.exists() && !printDumpDir.mkdirs()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Create print dump log dir fail.");
        }
    }

    /**
     * cancelPrintProcessEvent.
     *
     * @param cancelMsg cancelMsg
     */
    @Subscribe
    public void cancelPrintProcessEvent(String cancelMsg) {
        if (StringUtils.equals(cancelMsg, "cancelPrint")) {
            exitConvertProcess();
        }
    }

    /**
     * exitConvertProcess.
     */
    public void exitConvertProcess() {
        CodeCCUtils.INSTANCE.infoLog(log, "[convert]exit convert process.");
        cancelled = true;
        if (this.process != null && this.process.isAlive()) {
            this.process.destroyForcibly();
        }
    }

    private void setPrintTaskFlag() {
        File saveFile = FileUtils.getFile(htmlConvertDto.getSaveFileName());
        if (!saveFile.exists() || saveFile.length() == 0) {
            // 打印失败更新文件上下文
            ProgressPropertyUtils.updateConvertProgressProperty(tempProgressFileName, "successFlag", "0");
            CodeCCUtils.INSTANCE.errorLog(log, "Print process save file fail.");
        } else {
            String convertFlag = ProgressPropertyUtils.getConvertProgressByProperty(tempProgressFileName, "successFlag");
            // 正常情况，子进程会写成功或者失败状态，所以只有当初始state时才设置成功
            if (!StringUtils.equalsAny(convertFlag, "1", "0")) {
                ProgressPropertyUtils.updateConvertProgressProperty(tempProgressFileName, "successFlag", "2");
            }
        }
    }
}
