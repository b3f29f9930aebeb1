/*
 * Passes the configured m, n and placeholder to DmMask.maskMtoN, mapping a string to a string.
 */
package com.huawei.his.xarmor.dm.engine.mask;

import com.alibaba.fastjson2.annotation.JSONField;
import com.huawei.his.xarmor.dm.algorithm.mask.DmMask;
import com.huawei.his.xarmor.dm.engine.AbstractDesensitizationAlgorithm;
import com.huawei.his.xarmor.dm.engine.AlgorithmCategory;
import com.huawei.his.xarmor.dm.engine.Config;
import lombok.Data;
import lombok.EqualsAndHashCode;

public class MaskM2N extends AbstractDesensitizationAlgorithm<String, String, MaskM2N.MaskM2NAlgorithmConfig> {

    public MaskM2N() {
        super(AlgorithmCategory.MASK, "遮盖m至n");
    }


    @Override
    protected String doDesensitize(String string, MaskM2NAlgorithmConfig config) {
        int front = config.getFront();
        int after = config.getAfter();
        char placeholder = config.getPlaceholder();
        return DmMask.maskMtoN(string, front, after, placeholder);
    }

    @Override
    public MaskM2NAlgorithmConfig doConfigTemplate() {
        return new MaskM2NAlgorithmConfig();
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class MaskM2NAlgorithmConfig extends Config {
        private char placeholder;
        /**
         * Key m fills front and n fills after: {"m":2,"n":5} gives front 2 and after 5.
         */
        @JSONField(name = "m")
        private int front;
        @JSONField(name = "n")
        private int after;
    }
}
