/*
 * Replaces a value with a generated email address and ignores the input text; the config gives a
 * length range, and doDesensitize picks one length from it before asking the shared DM_SRAND
 * generator for an address of that length.
 */
package com.huawei.his.xarmor.dm.engine.random;

import com.huawei.his.xarmor.dm.engine.AbstractDesensitizationAlgorithm;
import com.huawei.his.xarmor.dm.engine.AlgorithmCategory;
import com.huawei.his.xarmor.dm.engine.Config;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 替换为随机Email的算法
 *
 */
public class RandomEmail extends AbstractDesensitizationAlgorithm<String, String, RandomEmail.RandomEmailAlgorithmConfig> {

    public RandomEmail() {
        super(AlgorithmCategory.RANDOM, "随机生成Email");
    }

    @Override
    protected String doDesensitize(String message, RandomEmailAlgorithmConfig config) {
        int begin = config.getBeginEmail();
        int end = config.getEndEmail();
        // The length is an offset from beginEmail: begin 5 and end 10 give getNextInt(5) + 5;
        // nothing here keeps end above begin.
        int len = DM_SRAND.getNextInt(end - begin) + begin;
        return DM_SRAND.getNextEmail(len);
    }

    @Override
    public RandomEmailAlgorithmConfig doConfigTemplate() {
        return new RandomEmailAlgorithmConfig();
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class RandomEmailAlgorithmConfig extends Config {

        /**
         * 长度开始
         */
        private int beginEmail;
        /**
         * 长度结束
         */
        private int endEmail;
    }
}
