/*
 * Replaces a value with a generated bank card number and ignores the input text. doVerifyConfig
 * first normalises the prefix and the length, then doDesensitize passes them to the shared
 * DM_SRAND generator; if generation throws, handleException returns the original value unchanged.
 */
package com.huawei.his.xarmor.dm.engine.random;

import com.huawei.his.xarmor.dm.engine.AbstractDesensitizationAlgorithm;
import com.huawei.his.xarmor.dm.engine.AlgorithmCategory;
import com.huawei.his.xarmor.dm.engine.Config;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 生成银行卡算法
 *
 */
public class RandomBankCard extends AbstractDesensitizationAlgorithm<String, String, RandomBankCard.RandomBankCardAlgorithmConfig> {

    public RandomBankCard() {
        super(AlgorithmCategory.RANDOM, "随机生成银行卡号");
    }

    @Override
    protected void doVerifyConfig(RandomBankCardAlgorithmConfig config) {
        String prefix = config.getPrefixCard();
        if (prefix != null) {
            // A prefix whose trimmed form exceeds 18 characters is cut to its first 18 trimmed
            // characters; shorter ones keep their surrounding spaces, and a blank one becomes
            // null.
            if (prefix.trim().length() > 18) {
                config.setPrefixCard(prefix.trim().substring(0, 18));
            }
            if (prefix.trim().length() == 0) {
                config.setPrefixCard(null);
            }
        }
        prefix = config.getPrefixCard();
        int size = config.getSize();
        // Size falls back to 18 when it is below 1 or leaves no room after the prefix: prefix
        // 622202 with size 6 becomes 18, while size 16 is kept.
        if (size < 1 || (prefix != null && size <= prefix.trim().length())) {
            config.setSize(18);
        }
    }

    @Override
    protected String doDesensitize(String message, RandomBankCardAlgorithmConfig config) {
        String prefix = config.getPrefixCard() ;
        int size = config.getSize();
        return DM_SRAND.getBankCardNumber(prefix , size);
    }

    @Override
    protected String handleException(String value, RandomBankCardAlgorithmConfig config, Exception e) {
        return value;
    }

    @Override
    public RandomBankCardAlgorithmConfig doConfigTemplate() {
        return new RandomBankCardAlgorithmConfig();
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class RandomBankCardAlgorithmConfig extends Config {
        private String prefixCard;

        private int size;
    }

}
