package com.huawei.his.xarmor.dm.engine.mask;

import com.huawei.his.xarmor.dm.algorithm.mask.DmMask;
import com.huawei.his.xarmor.dm.engine.AbstractDesensitizationAlgorithm;
import com.huawei.his.xarmor.dm.engine.AlgorithmCategory;
import com.huawei.his.xarmor.dm.engine.Config;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Objects;

/**
 * Maps a string to a string by delegating to DmMask.maskAfterSpecialChar with the configured
 * marker and placeholder.
 */
public class AfterSpecificCharacterMask extends AbstractDesensitizationAlgorithm<String, String, AfterSpecificCharacterMask.AfterSpecificCharacterMaskAlgorithmConfig> {

    public AfterSpecificCharacterMask() {
        super(AlgorithmCategory.MASK, "特殊字符后遮盖");
    }

    @Override
    protected void doVerifyConfig(AfterSpecificCharacterMaskAlgorithmConfig config) {
        if (Objects.isNull(config) || config.getPlaceholder() == '\u0000') {
            throw new IllegalArgumentException("placeholder must be set");
        }
    }

    @Override
    protected String doDesensitize(String string, AfterSpecificCharacterMaskAlgorithmConfig config) {
        char placeholder = config.placeholder;
        char specificChar = config.specificChar;
        return DmMask.maskAfterSpecialChar(string, specificChar, placeholder);
    }

    @Override
    public AfterSpecificCharacterMaskAlgorithmConfig doConfigTemplate() {
        return new AfterSpecificCharacterMaskAlgorithmConfig();
    }

    /**
     * Lombok generates accessors, and equals and hashCode that include Config's fields.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class AfterSpecificCharacterMaskAlgorithmConfig extends Config {
        private char placeholder;
        private char specificChar;
    }

}
