/*
 * Replaces a value with a random long taken from a configured range and ignores the input text;
 * doVerifyConfig checks the bounds, and doDesensitize offsets one DM_SRAND draw by the lower
 * bound.
 */
package com.huawei.his.xarmor.dm.engine.random;

import com.huawei.his.xarmor.dm.engine.AbstractDesensitizationAlgorithm;
import com.huawei.his.xarmor.dm.engine.AlgorithmCategory;
import com.huawei.his.xarmor.dm.engine.Config;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 生成随机整数算法
 *
 */
public class RandomINT extends AbstractDesensitizationAlgorithm<String, Number, RandomINT.RandomINTAlgorithmConfig> {


    public RandomINT() {
        super(AlgorithmCategory.RANDOM, "随机生成整数");
    }

    @Override
    public Number doDesensitize(String message, RandomINTAlgorithmConfig ruleParam) {
        long begin = ruleParam.getBeginInt();
        long end = ruleParam.getEndInt();
        // Begin 100 and end 150 give getNextLong(50) + 100.
        return DM_SRAND.getNextLong(end - begin) + begin;
    }

    @Override
    public RandomINTAlgorithmConfig doConfigTemplate() {
        return new RandomINTAlgorithmConfig();
    }

    @Override
    protected void doVerifyConfig(RandomINTAlgorithmConfig ruleParam) {
        // A Java assert runs only when the JVM has assertions enabled, so without them reversed
        // bounds pass this check.
        assert ruleParam.getBeginInt() <= ruleParam.getEndInt();
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class RandomINTAlgorithmConfig extends Config {

        /**
         * 左边界
         */
        private long beginInt;
        /**
         * 右边界
         */
        private long endInt;

    }
}
