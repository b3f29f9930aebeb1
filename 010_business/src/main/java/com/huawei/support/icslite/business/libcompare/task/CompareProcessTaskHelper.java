/*
 * Shared setup for comparison tasks that launch a child JVM. It builds that JVM's options from
 * configuration and supplies the jar names to exclude from the child's command line. It also
 * copies a file from JAVAX_RUNNING_FILE_PATH to a given path when that path is absent, and reads
 * the process timeout. Subclasses call copyExeFile first, then getCompareJvmOpts and
 * getProcessTimeOut when they start and wait on the child.
 */
package com.huawei.support.icslite.business.libcompare.task;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.libcompare.constant.LibCompareConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * 兼容性比较进程任务公共方法
 *
 */
public abstract class CompareProcessTaskHelper {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(CompareProcessTaskHelper.class);

    /**
     * 启动子进程时排除的jar包
     */
    protected static final List<String> EXCLUDE_JAR_LIST = getExcludeJarList();

    /**
     * 堆转储路径jvm参数
     */
    protected static final String DUMP_PATH = String.format(Locale.ENGLISH,
            "-XX:HeapDumpPath=%s\\applog\\libCompareDump\\heapdump_%d.hprof",
            IcsCommonServiceHandler.getInstance().getAppRootDir(), System.currentTimeMillis());

    /**
     * Returns an unmodifiable list, so subclasses cannot alter the shared EXCLUDE_JAR_LIST; the
     * names are handed to SystemCommandUtils.getProcessArgs.
     */
    private static List<String> getExcludeJarList() {
        return Collections.unmodifiableList(Arrays.asList("common-adapter-encryption",
                "icscbb-cms-verify", "bcpg-jdk18on", "bcpkix-jdk18on",
                "icslite-db", "hibernate-validator", "derby", "javafx"));
    }

    /**
     * 获取命令行参数
     *
     * @return 参数列表
     */
    public List<String> getCompareJvmOpts() {
        List<String> jvmOpts = new ArrayList<>();
        // Config values are added verbatim as JVM options, so each must be a whole flag; a blank
        // or missing value simply leaves that option out.
        String jvmXms = ConfigServiceHandler.getInstance().get("lib.compare.process.env.jvm.xms");
        if (StringUtils.isNotBlank(jvmXms)) {
            jvmOpts.add(jvmXms);
        }
        String jvmXmx = ConfigServiceHandler.getInstance().get("lib.compare.process.env.jvm.xmx");
        if (StringUtils.isNotBlank(jvmXmx)) {
            jvmOpts.add(jvmXmx);
        }
        jvmOpts.add("-XX:+HeapDumpOnOutOfMemoryError");
        // DUMP_PATH is formatted once at class load, so every child gets the same dump file name.
        // For example, root D:\app gives
        // -XX:HeapDumpPath=D:\app\applog\libCompareDump\heapdump_<millis>.hprof, using the millis
        // at load time.
        jvmOpts.add(DUMP_PATH);
        return jvmOpts;
    }

    /**
     * 创建任务开始的文件
     *
     * @param path 文件路径
     */
    protected void copyExeFile(String path) {
        try {
            // Copies only when the target is missing, so an existing file is never overwritten; an
            // IOException is logged and the caller carries on.
            if (!FileUtils.getFile(path).exists()) {
                IcsFileUtils.copyFile(LibCompareConstants.JAVAX_RUNNING_FILE_PATH, path);
            }
        } catch (IOException ex) {
            // 不抛出异常继续执行任务，输出异常日志
            CodeCCUtils.INSTANCE.errorLog(log,"Create lib compare progress running file error.");
        }
    }

    /**
     * 获取兼容性服务进程超时时间
     *
     * @return 超时时间（分钟）
     */
    protected long getProcessTimeOut() {
        // The value is in minutes; a config value that is not a plain long makes Long.parseLong
        // throw NumberFormatException to the caller.
        return Long.parseLong(ConfigServiceHandler.getInstance().getOrSetDefault("lib.compare.process.timeout",
                LibCompareConstants.LIB_COMPARE_PROCESS_TIMEOUT));
    }

}
