/*
 * Shared base for export work run in a separate JVM. It builds that JVM's options, reads the
 * process timeout from configuration, holds a fixed list of jar names to exclude, and turns topic
 * counts into a progress string capped at 90.
 */
package com.huawei.support.icslite.business.docexport.helper;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docexport.constant.ExportConstants;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class ExportProcessHelper {
    /**
     * 排除的jar包列表
     */
    protected static final List<String> EXCLUDE_JAR_LIST = getExcludeJarList();

    /**
     * 打印进度最大为90
     */
    private static final int TOPIC_FINISHED_MAX_PROGRESS = 90;

    /**
     * 除法保留小数
     */
    private static final int DIVIDE_SCALE = 5;

    /**
     * 系统为64
     */
    private static final String SYSTEM_64 = "64";

    /**
     * Built once for EXCLUDE_JAR_LIST; the list is read-only, so adding to it throws
     * UnsupportedOperationException.
     */
    private static List<String> getExcludeJarList() {
        return Collections.unmodifiableList(Arrays.asList(
                "common-adapter-encryption",
                "icscbb-cms-verify",
                "bcpg-jdk18on",
                "bcpkix-jdk18on",
                "icslite-db",
                "hibernate-validator",
                "derby",
                "javafx"));
    }

    /**
     * Heap options are added only when configured and are taken verbatim, so the configured values
     * must already be full JVM flags. dumpPath is also appended as its own entry after the
     * heap-dump flag, so it must be a complete option. The 64-bit max-heap key is read in every
     * case.
     */
    public List<String> getPrintSaveProcessJvmOpts(final String dumpPath) {
        final List<String> jvmOpts = new ArrayList<>();
        final String jvmXms = ConfigServiceHandler.getInstance().get("export.process.env.jvm.xms");
        if (StringUtils.isNotBlank(jvmXms)) {
            jvmOpts.add(jvmXms);
        }
        final String jvmXmxKey = "export.process.env.jvm64.xmx";
        final String jvmXmx = ConfigServiceHandler.getInstance().get(jvmXmxKey);
        if (StringUtils.isNotBlank(jvmXmx)) {
            jvmOpts.add(jvmXmx);
        }
        jvmOpts.add("-XX:+HeapDumpOnOutOfMemoryError");
        jvmOpts.add(dumpPath);
        return jvmOpts;
    }

    /**
     * Reads export.process.timeout, falling back to the default constant; a non-numeric value
     * makes parseLong throw NumberFormatException.
     */
    protected long getProcessTimeOut() {
        return Long.parseLong(ConfigServiceHandler.getInstance().getOrSetDefault("export.process.timeout",
            ExportConstants.EXPORT_PROCESS_TIMEOUT));
    }

    /**
     * 计算进度：保留两位小数，最大为TOPIC_FINISHED_MAX_PROGRESS
     *
     * @param totalNum 总资料数量
     * @param finishNum 已完成数量
     * @return 进度值字符串
     */
    public String computeProgress(final int totalNum, final int finishNum) {
        // Finished or over-counted work reports the cap. This also covers totalNum 0 with
        // finishNum 0, so no division by zero happens there.
        if (finishNum >= totalNum) {
            return String.valueOf(TOPIC_FINISHED_MAX_PROGRESS);
        }
        // The ratio is rounded up at five decimals, then scaled to 90. Example: 1 of 3 gives
        // 0.33334, times 90 is 30.0006, printed as 30.00.
        final double progressDouble = (new BigDecimal(finishNum))
                .divide(new BigDecimal(totalNum), DIVIDE_SCALE, RoundingMode.UP)
                .multiply(new BigDecimal(TOPIC_FINISHED_MAX_PROGRESS))
                .doubleValue();

        return String.format(Locale.ROOT, "%.2f", progressDouble);
    }

}
