/*
 * Replaces a value with a random string and ignores the input text; doDesensitize reads the length
 * and the case flag from its config and lets the shared DM_SRAND generator build the string.
 */
package com.huawei.his.xarmor.dm.engine.random;

import com.huawei.his.xarmor.dm.engine.AbstractDesensitizationAlgorithm;
import com.huawei.his.xarmor.dm.engine.AlgorithmCategory;
import com.huawei.his.xarmor.dm.engine.Config;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 生成随机字符串算法
 *
 */
public class RandomString extends AbstractDesensitizationAlgorithm<String, String, RandomString.RandomStringAlgorithmConfig> {

    public RandomString() {
        super(AlgorithmCategory.RANDOM, "随机生成字符串");
    }

    @Override
    protected String doDesensitize(String message, RandomStringAlgorithmConfig config) {
        int length = config.getLength();
        boolean ignoreCase = config.isIgnoreCase();
        return DM_SRAND.getNextString(length, ignoreCase);
    }


    @Override
    public RandomStringAlgorithmConfig doConfigTemplate() {
        return new RandomStringAlgorithmConfig();
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class RandomStringAlgorithmConfig extends Config {

        /**
         * Passed unchanged to getNextString; Lombok exposes it through isIgnoreCase, and the two
         * fields default to false and 0 when not set.
         */
        private boolean ignoreCase;

        private int length;
    }
}
