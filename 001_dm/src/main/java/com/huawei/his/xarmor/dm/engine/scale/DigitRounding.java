/*
 * Rounds a numeric string to a chosen decimal place and returns it as a Long. doDesensitize parses
 * the text as a double, and scale 1 to 5 selects the Round helper for ones through ten-thousands.
 * doVerifyConfig rejects scales outside 1..5. Both an unmatched scale and handleException produce
 * 0L.
 */
package com.huawei.his.xarmor.dm.engine.scale;

import com.huawei.his.xarmor.dm.algorithm.transform.Round;
import com.huawei.his.xarmor.dm.engine.AbstractDesensitizationAlgorithm;
import com.huawei.his.xarmor.dm.engine.AlgorithmCategory;
import com.huawei.his.xarmor.dm.engine.Config;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 数字取整
 */
public class DigitRounding
extends AbstractDesensitizationAlgorithm<String, Long, DigitRounding.DigitRoundingAlgorithmConfig> {
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final int FOUR = 4;
    private static final int FIVE = 5;

    public DigitRounding() {
        super(AlgorithmCategory.SCALE, "数字取整");
    }

    @Override
    protected Long doDesensitize(String object, DigitRoundingAlgorithmConfig config) {
        // Double.valueOf throws NumberFormatException on non-numeric text; handleException below
        // answers any exception it receives with 0L.
        double message = Double.valueOf(object);
        int scale = config.getScale();
        // For example, scale 2 sends 1234.5 to roundTensPlace. Scale 0 or 6 matches no branch and
        // ends at the 0L return.
        if (scale == ONE) {
            return Round.roundOnesPlace(message);
        } else if (scale == TWO) {
            return Round.roundTensPlace(message);
        } else if (scale == THREE) {
            return Round.roundHundredsPlace(message);
        } else if (scale == FOUR) {
            return Round.roundThousandsPlace(message);
        } else if ( scale == FIVE){
            return Round.roundTenThousandsPlace(message);
        }
        return 0L;
    }

    @Override
    protected Long handleException(String object, DigitRoundingAlgorithmConfig config, Exception e) {
        // Any failure it is handed, such as unparsable input, becomes 0L instead of propagating.
        return 0L;
    }

    @Override
    protected void doVerifyConfig(DigitRoundingAlgorithmConfig config) {
        int scale = config.getScale();
        // These bounds match the five branches of doDesensitize, so a config that passes here
        // always reaches one Round call.
        if (scale > FIVE || scale < ONE) {
            throw new IllegalArgumentException("非法参数");
        }
    }

    @Override
    public DigitRoundingAlgorithmConfig doConfigTemplate() {
        return new DigitRoundingAlgorithmConfig();
    }


    @Data
    @EqualsAndHashCode(callSuper = true)
    static class DigitRoundingAlgorithmConfig extends Config {
        /**
         * Selects the place, from 1 for ones up to 5 for ten-thousands; the template leaves it at
         * 0, which doVerifyConfig rejects.
         */
        private int scale;
    }
}
