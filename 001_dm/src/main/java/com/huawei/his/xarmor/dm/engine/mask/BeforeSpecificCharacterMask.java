/*
 * Maps a string through DmMask.maskBeforeSpecialChar with the configured marker character and
 * placeholder.
 */
package com.huawei.his.xarmor.dm.engine.mask;

import com.huawei.his.xarmor.dm.algorithm.mask.DmMask;
import com.huawei.his.xarmor.dm.engine.AbstractDesensitizationAlgorithm;
import com.huawei.his.xarmor.dm.engine.AlgorithmCategory;
import com.huawei.his.xarmor.dm.engine.Config;
import lombok.Data;
import lombok.EqualsAndHashCode;

public class BeforeSpecificCharacterMask extends AbstractDesensitizationAlgorithm<String, String, BeforeSpecificCharacterMask.BeforeSpecificCharacterMaskAlgorithmConfig> {

    public BeforeSpecificCharacterMask() {
        super(AlgorithmCategory.MASK, "特殊字符前遮盖");
    }

    @Override
    public String doDesensitize(String string, BeforeSpecificCharacterMaskAlgorithmConfig config) {
        // No doVerifyConfig override, so the base no-op check applies: a null config fails here
        // with NullPointerException, which desensitize catches and answers with emptyObj.
        char placeholder = config.placeholder;
        char specificChar = config.specificChar;
        return DmMask.maskBeforeSpecialChar(string, specificChar, placeholder);
    }

    @Override
    public BeforeSpecificCharacterMaskAlgorithmConfig doConfigTemplate() {
        return new BeforeSpecificCharacterMaskAlgorithmConfig();
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class BeforeSpecificCharacterMaskAlgorithmConfig extends Config {
        private char placeholder;
        private char specificChar;
    }

}
