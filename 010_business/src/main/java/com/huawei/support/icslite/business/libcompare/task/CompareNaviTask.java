/*
 * Runs comparison-navigation jobs in a child process fed from a bounded queue, one job at a time.
 * Callers enqueue parameter DTOs with addTaskToSet. run loops forever: it takes each DTO, starts
 * the child executable under JAVA_HOME, passes the DTO as JSON and waits up to the configured
 * timeout. compareParamDtoMap mirrors queued and running DTOs by docId, so dealWithEvent, called
 * on a Guava event bus thread, can kill the running child or drop a queued DTO. The volatile
 * fields pass the running DTO and child process between those threads.
 */
package com.huawei.support.icslite.business.libcompare.task;

import com.alibaba.fastjson2.JSON;
import com.google.common.eventbus.Subscribe;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.sys.SystemCommandUtils;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;
import com.huawei.support.icslite.business.libcompare.constant.LibCompareConstants;
import com.huawei.support.icslite.business.libcompare.dto.LibCompareParamDto;
import com.huawei.support.icslite.business.libcompare.process.CompareNaviProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * 兼容性结果图进程任务
 *
 */
public class CompareNaviTask extends CompareProcessTaskHelper implements Runnable {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(CompareNaviTask.class);

    private final String javaBin;

    /**
     * Volatile because exitProcess reads it on the event thread while run replaces it; it still
     * holds the last child after that child ends.
     */
    private volatile Process process;

    /**
     * Null while run waits on the queue, so an interrupt event arriving then kills nothing.
     */
    private volatile LibCompareParamDto runningParamDto;

    /**
     * Holds at most 1000 pending DTOs; when it is full, addTaskToSet drops new ones rather than
     * blocking.
     */
    private final ArrayBlockingQueue<LibCompareParamDto> compareNaviQueue = new ArrayBlockingQueue<>(1000);

    /**
     * Keyed by docId, so a second add for the same docId replaces the entry here while both DTOs
     * stay queued.
     */
    private final Map<String, LibCompareParamDto> compareParamDtoMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * 构造函数
     *
     * @param javaHome JAVA_HOME
     */
    public CompareNaviTask(String javaHome) {
        // Example: javaHome C:\jdk on Windows gives C:\jdk\bin\icslite_comparenavi.exe.
        javaBin = javaHome + File.separator + "bin" + File.separator + "icslite_comparenavi.exe";
    }

    @Override
    public void run() {
        // Both steps run once, before the loop; their failures are only logged and the loop still
        // starts.
        copyExeFile(LibCompareConstants.COMPARE_NAVI_PROCESS_RUNNING_FILE_PATH);
        createDumpDir();
        int processStatus = 0;
        while (true) {
            try {
                runningParamDto = compareNaviQueue.take();
                // Reset for each DTO so the previous job's failure status is not carried over.
                processStatus = 0;
                List<String> cmdList = SystemCommandUtils.getProcessArgs(CompareNaviProcess.class,
                        javaBin, getCompareJvmOpts(), new ArrayList<>(), EXCLUDE_JAR_LIST);
                ProcessBuilder builder = new ProcessBuilder(cmdList);
                this.process = builder.start();
                ProcessHelper.writeArg(this.process, JSON.toJSONString(runningParamDto));
                // Blocks for up to the configured number of minutes; only a returned 0 counts as a
                // normal end.
                processStatus = SystemCommandUtils.waitFor(this.process, getProcessTimeOut(), TimeUnit.MINUTES);
            } catch (IOException | InterruptedException ex) {
                CodeCCUtils.INSTANCE.errorLog(log,"[LibCompare]Compare navi process error", ex);
                // An interrupt while waiting in take or waitFor also lands here; it is logged and
                // the loop goes on to the next take.
                processStatus = 1;
            } finally {
                if (runningParamDto != null) {
                    // Removed by docId without checking the value, so a newer queued DTO with the
                    // same docId also loses its map entry.
                    compareParamDtoMap.remove(runningParamDto.getDocId());
                }
                runningParamDto = null;
                if (processStatus == 0) {
                    CodeCCUtils.INSTANCE.infoLog(log,"Compare navi process normal end.");
                } else {
                    CodeCCUtils.INSTANCE.errorLog(log,"Compare navi process abnormal end.");
                }
                if (this.process != null) {
                    // The child is force-killed after every job, normal or not, so none outlives
                    // its turn.
                    this.process.destroyForcibly();
                }
            }
        }
    }

    private void createDumpDir() {
        File exportDumpDir = FileUtils.getFile(LibCompareConstants.LIB_COMPARE_DUMP_PATH);
        if (!exportDumpDir.exists() && !exportDumpDir.mkdirs()) {
            CodeCCUtils.INSTANCE.errorLog(log,"Create compare navi dump log dir fail.");
        }
    }

    /**
     * 将兼容性分析添加到队列
     *
     * @param libCompareParamDto 兼容性分析
     */
    public void addTaskToSet(LibCompareParamDto libCompareParamDto) {
        // Rejects early without touching the map; the offer below still checks again, because the
        // size can change between this check and the offer.
        if (compareNaviQueue.size() == 1000) {
            CodeCCUtils.INSTANCE.errorLog(log,"Add compare navi queue has error, queue is full!");
            return;
        }
        try {
            // The map entry is written before the offer so that an event arriving right after
            // queueing can find it.
            compareParamDtoMap.put(libCompareParamDto.getDocId(), libCompareParamDto);
            if (!compareNaviQueue.offer(libCompareParamDto, 0, TimeUnit.MILLISECONDS)) {
                // The two-argument remove drops the entry only if it still maps to this DTO, so a
                // newer DTO for the same docId stays in place.
                compareParamDtoMap.remove(libCompareParamDto.getDocId(), libCompareParamDto);
                CodeCCUtils.INSTANCE.errorLog(log,"Add compare navi queue has error, queue is full!");
            }
        } catch (InterruptedException e) {
            compareParamDtoMap.remove(libCompareParamDto.getDocId(), libCompareParamDto);
            CodeCCUtils.INSTANCE.errorLog(log,"Compare navi process abnormal end.");
        }
    }

    /**
     * 事件定义，用于标识中断
     * @param event 事件
     */
    @Subscribe
    public void dealWithEvent(String event) {
        // Only the running task whose event equals "libCompare:" plus its docId is killed. Other
        // events with that prefix still reach the queue removal below.
        if (Objects.nonNull(runningParamDto) && StringUtils.equals("libCompare:" + runningParamDto.getDocId(), event)) {
            CodeCCUtils.INSTANCE.infoLog(log,"Compare navi subscribe and deal interrupt event, docId is {0}.", runningParamDto.getDocId());
            exitProcess();
        }
        // When no entry matches, the map gives null, and remove(null) leaves the queue unchanged.
        if (event.startsWith("libCompare:")) {
            compareNaviQueue.remove(compareParamDtoMap.remove(event.substring("libCompare:".length())));
        }
    }

    /**
     * 强制结束正在运行的比较进程
     */
    private void exitProcess() {
        CodeCCUtils.INSTANCE.infoLog(log,"Compare navi process exit.");
        // isAlive skips a child that has already ended; run still force-kills it in its finally.
        if (this.process != null && this.process.isAlive()) {
            this.process.destroyForcibly();
        }
    }

}
