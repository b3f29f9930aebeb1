/*
 * Replaces a value with a random double between two configured bounds and ignores the input text;
 * doDesensitize scales one DM_SRAND draw into that range and returns it boxed as a Number.
 */
package com.huawei.his.xarmor.dm.engine.random;

import com.huawei.his.xarmor.dm.engine.AbstractDesensitizationAlgorithm;
import com.huawei.his.xarmor.dm.engine.AlgorithmCategory;
import com.huawei.his.xarmor.dm.engine.Config;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 生成浮点数算法
 *
 */
public class RandomFloat extends AbstractDesensitizationAlgorithm<String, Number, RandomFloat.RandomFloatAlgorithmConfig> {

    public RandomFloat() {
        super(AlgorithmCategory.RANDOM, "随机生成浮点数");
    }

    @Override
    protected Number doDesensitize(String message, RandomFloatAlgorithmConfig ruleParam) {
        double begin = ruleParam.getBeginFloat();
        double end = ruleParam.getEndFloat();
        double variable = end - begin;
        // Linear scaling of the draw: begin 2.0, end 6.0 and a draw of 0.25 give 2.0 + 0.25 × 4.0
        // = 3.0; reversed bounds make the span negative.
        return begin + DM_SRAND.getNextFloat() * variable;
    }

    @Override
    public RandomFloatAlgorithmConfig doConfigTemplate() {
        return new RandomFloatAlgorithmConfig();
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class RandomFloatAlgorithmConfig extends Config {

        /**
         * 左边界
         */
        private double beginFloat;
        /**
         * 右边界
         */
        private double endFloat;
    }
}
