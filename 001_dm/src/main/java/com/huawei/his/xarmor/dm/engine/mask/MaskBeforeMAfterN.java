/*
 * Reads front, after and placeholder from the bound config and hands them to DmMask.maskMandN; a
 * string is both input and result.
 */
package com.huawei.his.xarmor.dm.engine.mask;

import com.alibaba.fastjson2.annotation.JSONField;
import com.huawei.his.xarmor.dm.algorithm.mask.DmMask;
import com.huawei.his.xarmor.dm.engine.AbstractDesensitizationAlgorithm;
import com.huawei.his.xarmor.dm.engine.AlgorithmCategory;
import com.huawei.his.xarmor.dm.engine.Config;
import lombok.Data;
import lombok.EqualsAndHashCode;

public class MaskBeforeMAfterN extends AbstractDesensitizationAlgorithm<String, String, MaskBeforeMAfterN.MaskBeforeMAfterNAlgorithmConfig> {

    public MaskBeforeMAfterN() {
        super(AlgorithmCategory.MASK, "遮盖前m后n");
    }


    @Override
    protected String doDesensitize(String string, MaskBeforeMAfterNAlgorithmConfig config) {
        int front = config.getFront();
        int after = config.getAfter();
        char placeholder = config.getPlaceholder();
        return DmMask.maskMandN(string, front, after, placeholder);
    }

    @Override
    public MaskBeforeMAfterNAlgorithmConfig doConfigTemplate() {
        return new MaskBeforeMAfterNAlgorithmConfig();
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class MaskBeforeMAfterNAlgorithmConfig extends Config {
        private char placeholder;
        /**
         * JSON key m binds to front and n to after, so
         * {"algorithm":"MaskBeforeMAfterN","m":3,"n":4} gives front 3 and after 4.
         */
        @JSONField(name = "m")
        private int front;
        @JSONField(name = "n")
        private int after;
    }
}
