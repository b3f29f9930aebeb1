/*
 * Static helpers that read indexing tuning values from a config that may be null. When none is
 * given they fall back to a default IndexConfigDo, whose sleep time is 50 and threshold is 75.
 */
package com.huawei.support.icscbb.commonsearch.index.config;

import com.huawei.support.icscbb.commonsearch.index.entity.IndexConfigDo;
import com.huawei.support.icscbb.commonsearch.lucene.index.constant.IndexConstants;

import java.util.Optional;

import org.apache.commons.lang3.Strings;

/**
 * 索引构造渐进式配置
 */
public class IndexConfigHandler {
    private static final String SYSTEM_EXPERIENCE_MODE = "1";

    private IndexConfigHandler() {
    }

    public static int getCpuSleepTime(IndexConfigDo indexConfigDo) {
        return Optional.ofNullable(indexConfigDo).orElse(new IndexConfigDo()).getCpuSleepTime();
    }

    public static int getCpuMaxThreshold(IndexConfigDo indexConfigDo) {
        return Optional.ofNullable(indexConfigDo).orElse(new IndexConfigDo()).getCpuMaxThreshold();
    }

    /**
     * One thread, or one per processor (at most 16) in experience mode "1".
     */
    public static int getThreadNum(IndexConfigDo indexConfigDo) {
        int threadNum = 1;
        if (indexConfigDo == null) {
            return threadNum;
        }
        // The mode match is case-sensitive and a null mode never matches, so only exactly "1"
        // switches to the processor count. For example, 8 processors give 8 threads, and the
        // result is then capped by MAX_THREAD_NUM.
        if (Strings.CS.equals(indexConfigDo.getMode(), SYSTEM_EXPERIENCE_MODE)) {
            threadNum = Runtime.getRuntime().availableProcessors();
        }
        return Math.min(threadNum, IndexConstants.MAX_THREAD_NUM);
    }
}
