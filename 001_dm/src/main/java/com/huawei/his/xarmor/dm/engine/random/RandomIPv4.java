/*
 * Replaces a value with a random IPv4 address and ignores the input text. doVerifyConfig checks
 * the address range and the mask bit count and throws IllegalArgumentException on a bad config;
 * doDesensitize passes the configured begin IP, end IP and bit count to the shared DM_SRAND
 * generator.
 */
package com.huawei.his.xarmor.dm.engine.random;

import com.huawei.his.xarmor.dm.algorithm.util.IpUtil;
import com.huawei.his.xarmor.dm.engine.AbstractDesensitizationAlgorithm;
import com.huawei.his.xarmor.dm.engine.AlgorithmCategory;
import com.huawei.his.xarmor.dm.engine.Config;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

/**
 * 替换为随机IPv4的算法
 *
 */
public class RandomIPv4 extends AbstractDesensitizationAlgorithm<String, String, RandomIPv4.RandomIPv4AlgorithmConfig> {

    public RandomIPv4() {
        super(AlgorithmCategory.RANDOM, "随机生成IPV4");
    }

    @Override
    protected void doVerifyConfig(RandomIPv4AlgorithmConfig config) {
        String beginIp = config.getBeginIp();
        String endIp = config.getEndIp();
        // Blank bounds are replaced by the full address range only in these locals for the
        // comparison; the config keeps its blank values, and doDesensitize still receives those.
        if (StringUtils.isBlank(beginIp)) {
            beginIp = "0.0.0.0";
        }
        if (StringUtils.isBlank(endIp)) {
            endIp = "255.255.255.255";
        }
        long minIp = IpUtil.ipv4ToLong(beginIp);
        long maxIp = IpUtil.ipv4ToLong(endIp);
        if (minIp < maxIp) {
            int bit = config.getBit();
            if (bit <= 31 && bit >= 1) {

            } else {
                throw new IllegalArgumentException("掩码位数为大于1小于31的正数");
            }
        } else {
            throw new IllegalArgumentException("起始IP必须小于结束IP");
        }
    }

    @Override
    protected String doDesensitize(String message, RandomIPv4AlgorithmConfig config) {
        return DM_SRAND.getNextIPv4(config.getBeginIp(), config.getEndIp(), config.getBit());
    }

    @Override
    public RandomIPv4AlgorithmConfig doConfigTemplate() {
        return new RandomIPv4AlgorithmConfig();
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class RandomIPv4AlgorithmConfig extends Config {

        /**
         * 起始IP
         */
        private String beginIp;

        /**
         * 结束IP
         */
        private String endIp;

        /**
         * 子网掩码位数
         */
        private int bit;
    }
}
