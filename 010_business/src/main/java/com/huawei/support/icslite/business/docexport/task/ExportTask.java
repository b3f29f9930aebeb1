/*
 * Runs one document export in a separate JVM and records the outcome in a temporary progress file.
 * run builds a command line for ExportSubProcess and starts it, then passes the HtmlConvertDto as
 * JSON through ProcessHelper.writeArg. It waits up to getProcessTimeOut minutes, and from the exit
 * status and the output file it sets the "successFlag" property. The Process handle is shared
 * between run and exitConvertProcess. cancelExportProcessEvent, subscribed on the AsyncEventBus,
 * kills the child early, and run unregisters the task from the bus when the child ends.
 * htmlConvertDto and eventBus have to be set through the Lombok setters before run.
 */
package com.huawei.support.icslite.business.docexport.task;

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
import com.huawei.support.icslite.business.docexport.constant.ExportConstants;
import com.huawei.support.icslite.business.docexport.helper.ExportProcessHelper;
import com.huawei.support.icslite.business.docexport.process.ExportSubProcess;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.io.FileUtils;

/**
 * 导出task
 *
 **/
@Getter
@Setter
public class ExportTask extends ExportProcessHelper implements Runnable {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(ExportTask.class);

    /**
     * logger
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ExportTask.class);

    /**
     * html转换Dto
     */
    private HtmlConvertDto htmlConvertDto;

    /**
     * 异步事件
     */
    private AsyncEventBus eventBus;

    /**
     * 进程对象
     */
    private Process process;

    /**
     * 临时进度文件名称
     */
    private String tempProgressFileName;

    /**
     * 文件安全管理EXPORT_PROCESS_RUNNING_FILE 静态初始化运行文件
     */
    static {
        // 加载存储进度运行文件
        try {
            // This block runs once at class load and copies JAVAX_RUNNING_FILE_PATH only when the
            // target is missing. An IOException is logged and the class still loads.
            File convertProgressRunningFile = FileUtils.getFile(ExportConstants.EXPORT_PROCESS_RUNNING_FILE_PATH);
            if (!convertProgressRunningFile.exists()) {
                // The copied path is the same one later passed to
                // SystemCommandUtils.getProcessArgs when the command is built.
                IcsFileUtils.copyFile(ExportConstants.JAVAX_RUNNING_FILE_PATH,
                        ExportConstants.EXPORT_PROCESS_RUNNING_FILE_PATH);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Create export progress running file error.");
        }
    }

    /**
     * 导出功能
     */
    @Override
    public void run() {
        // A null DTO ends the task before any process starts; on this path the task is not
        // unregistered from eventBus.
        if (htmlConvertDto == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ExportTask begin but htmlConvertDto is null.");
            return;
        }
        // No separator is added, so getTempDirectory must already end with one for the progress
        // file to land inside that directory.
        tempProgressFileName = htmlConvertDto.getTempDirectory() + ProgressConstants.CONVERT_PROGRESS_FILE_NAME;
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "ExportTask start create export process.");
        createDumpDir();
        // Starts at 0 (success). The catch block sets it to 1, and otherwise it takes the status
        // returned by waitFor.
        int processStatus = 0;
        // Locale.ENGLISH keeps %d in ASCII digits. With app root C:\app and millis 123, the option
        // becomes -XX:HeapDumpPath=C:\app\applog\exportDump\heapdump_123.hprof.
        String dumpPath = String.format(Locale.ENGLISH, "-XX:HeapDumpPath=%s\\applog\\exportDump\\heapdump_%d.hprof",
                IcsCommonServiceHandler.getInstance().getAppRootDir(), System.currentTimeMillis());
        // The command combines the subprocess main class, the running-file path, JVM options that
        // carry the dump path, an empty list of extra arguments and EXCLUDE_JAR_LIST.
        List<String> cmdList = SystemCommandUtils.getProcessArgs(ExportSubProcess.class,
                ExportConstants.EXPORT_PROCESS_RUNNING_FILE_PATH, getPrintSaveProcessJvmOpts(dumpPath),
                new ArrayList<>(), EXCLUDE_JAR_LIST);
        ProcessBuilder builder = new ProcessBuilder(cmdList);
        try {
            process = builder.start();
            // The child reads this JSON with ProcessHelper.readParentProcessArgs and parses it
            // back into HtmlConvertDto.
            ProcessHelper.writeArg(process, JSON.toJSONString(htmlConvertDto));
            processStatus = SystemCommandUtils.waitFor(process, getProcessTimeOut(), TimeUnit.MINUTES);
        } catch (IOException | InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[Export]ExportSubProcess process error", e);
            processStatus = 1;
        } finally {
            // Unregistering comes first, so cancel events posted after the export ends no longer
            // reach this task; eventBus must be non-null here.
            eventBus.unregister(this);
            // Both branches destroy the process, so no child is left running once run returns.
            if (processStatus == 0) {
                process.destroyForcibly();
                CodeCCUtils.INSTANCE.infoLog(log, "Export process normal end.");
                // A zero status alone does not mean success; setExportTaskFlag still checks the
                // output file.
                setExportTaskFlag();
            } else {
                CodeCCUtils.INSTANCE.errorLog(log, "Export process abnormal end.");
                // 进程启动失败时process为空
                if (process != null) {
                    process.destroyForcibly();
                }
                // Any non-zero status or an exception sets successFlag to "0".
                ProgressPropertyUtils.updateConvertProgressProperty(tempProgressFileName,
                        "successFlag", "0");
            }
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[Export]End export process, the target file is:{0}",
                htmlConvertDto.getSaveFileName());
    }

    /**
     * 设置dump dir
     */
    private void createDumpDir() {
        File exportDumpDir = FileUtils.getFile(ExportConstants.EXPORT_DUMP_PATH);
        if (!exportDumpDir.exists() && !exportDumpDir.mkdirs()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Create export dump log dir fail.");
        }
    }

    /**
     * 设置导出标志位
     */
    private void setExportTaskFlag() {
        File saveFile = FileUtils.getFile(htmlConvertDto.getSaveFileName());
        // A missing or zero-length output file sets successFlag to "0" even though the process
        // ended with status 0.
        if (!saveFile.exists() || saveFile.length() == 0) {
            ProgressPropertyUtils.updateConvertProgressProperty(tempProgressFileName,
                    "successFlag", "0");
            CodeCCUtils.INSTANCE.errorLog(log, "Export process save file fail.");
            return;
        }
        String convertFlag = ProgressPropertyUtils
                .getConvertProgressByProperty(tempProgressFileName, "successFlag");
        // A flag the child already set to "1" or "0" is kept. Any other value, including null or
        // blank, is replaced with "2".
        if (!StringUtils.equalsAny(convertFlag, "1", "0")) {
            ProgressPropertyUtils.updateConvertProgressProperty(tempProgressFileName,
                    "successFlag", "2");
        }
    }

    /**
     * 接收取消存储文档事件
     */
    @Subscribe
    public void cancelExportProcessEvent(String cancelMsg) {
        // Every String posted on the bus reaches this method, but only the exact text "cancelSave"
        // kills the process.
        if (StringUtils.equals(cancelMsg, "cancelSave")) {
            exitConvertProcess();
        }
    }

    /**
     * 关闭直接调用此方法
     */
    public void exitConvertProcess() {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[convert]exit convert process.");
        // process is still null before run starts it, and isAlive skips a process that has already
        // ended.
        if (process != null && process.isAlive()) {
            process.destroyForcibly();
        }
    }
}
