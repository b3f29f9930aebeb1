/*
 * Masks a string by reading the m, n and mask character from its config and passing them with the
 * input to DmMask.noMaskMtoN, whose return value becomes the result. The constructor registers the
 * algorithm under the MASK category, and doConfigTemplate hands out an empty config for callers to
 * fill in.
 */
package com.huawei.his.xarmor.dm.engine.mask;

import com.alibaba.fastjson2.annotation.JSONField;
import com.huawei.his.xarmor.dm.algorithm.mask.DmMask;
import com.huawei.his.xarmor.dm.engine.AbstractDesensitizationAlgorithm;
import com.huawei.his.xarmor.dm.engine.AlgorithmCategory;
import com.huawei.his.xarmor.dm.engine.Config;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 保留m至n脱敏法
 *
 */
public class RetainM2N extends AbstractDesensitizationAlgorithm<String, String, RetainM2N.RetainM2NAlgorithmConfig> {

    public RetainM2N() {
        super(AlgorithmCategory.MASK, "保留m至n");
    }

    @Override
    protected String doDesensitize(String message, RetainM2NAlgorithmConfig config) {
        int front = config.getFront();
        int after = config.getAfter();
        char placeholder = config.getPlaceholder();
        return DmMask.noMaskMtoN(message, front, after, placeholder);
    }

    @Override
    public RetainM2N.RetainM2NAlgorithmConfig doConfigTemplate() {
        return new RetainM2N.RetainM2NAlgorithmConfig();
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class RetainM2NAlgorithmConfig extends Config {
        /**
         * 掩码字符
         */
        private char placeholder;

        /**
         * Bound to the JSON key m rather than the field name; when that key is missing the int
         * stays 0.
         */
        @JSONField(name = "m")
        private int front;

        @JSONField(name = "n")
        private int after;
    }
}
