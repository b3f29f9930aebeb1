/*
 * Derives conversion tuning values from a ConvertConfigDo that may be null. The CPU getters fall
 * back to a default-constructed config, and getThreadNum chooses the worker count.
 */
package com.huawei.support.icscbb.convert.config;

import com.huawei.support.icscbb.convert.constant.ConvertConfigConstants;
import com.huawei.support.icscbb.convert.entity.ConvertConfigDo;

import java.util.Optional;

import org.apache.commons.lang3.Strings;

public class ConvertConfigHandler {

    private ConvertConfigHandler() {
    }

    public static int getCpuSleepTime(ConvertConfigDo convertConfigDo) {
        // orElse creates the fallback object even when a config is passed; it is only used when
        // the argument is null.
        return Optional.ofNullable(convertConfigDo)
                .orElse(new ConvertConfigDo())
                .getCpuSleepTime();
    }

    public static int getCpuMaxThreshold(ConvertConfigDo convertConfigDo) {
        return Optional.ofNullable(convertConfigDo)
                .orElse(new ConvertConfigDo())
                .getCpuMaxThreshold();
    }

    /**
     * Mode "1", compared case-sensitively, uses the processor count capped at 16: 24 cores gives
     * 16, 8 gives 8. Null or any other mode gives 1.
     */
    public static int getThreadNum(ConvertConfigDo convertConfigDo) {
        int threadNum = 1;
        if (convertConfigDo == null) {
            return threadNum;
        }
        if (Strings.CS.equals(convertConfigDo.getMode(), ConvertConfigConstants.SYSTEM_EXPERIENCE_MODE)) {
            threadNum = Runtime.getRuntime().availableProcessors();
        }
        return Math.min(threadNum, ConvertConfigConstants.MAX_THREAD_NUM);
    }

}
