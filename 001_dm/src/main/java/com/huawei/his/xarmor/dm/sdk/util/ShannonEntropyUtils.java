/*
 * Scores how random a string is by its Shannon entropy in bits per character, and checks that
 * score against a threshold that rises with the string's length. validate takes the score as an
 * argument, so callers compute it first with stringShannonEntropy.
 */
package com.huawei.his.xarmor.dm.sdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 *字符串熵工具类
 *
 */
public class ShannonEntropyUtils {
    /**
     *信息熵的计算
     *
     * @param input 输入字符串
     * @return 计算的熵值
     */
    public static double stringShannonEntropy(String input) {
        if (input == null || input.isEmpty()) {
            return 0.0;
        }

        // Counts are kept per UTF-16 char, so aabb gives probabilities 1/2 and 1/2 and an entropy
        // of 1.0.
        Map<Character, Integer> charCount = new HashMap<>();

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            charCount.put(c, charCount.getOrDefault(c, 0) + 1);
        }

        double numberSize = 1.0 / input.length();

        double entropy = 0.0;
        // 按每个字符出现的概率累加信息熵
        for (Map.Entry<Character, Integer> entry : charCount.entrySet()) {
            int occurrence = entry.getValue();
            double probabilityOfOccurrence = occurrence * numberSize;
            entropy += probabilityOfOccurrence * (Math.log(probabilityOfOccurrence) / Math.log(2));
        }
        return -entropy;
    }

    /**
     *信息熵校验方法
     *
     * @param content      需要校验的内容
     * @param shannonValue 计算的信息熵值
     * @param isDouble     为true时短文本使用较低的阈值
     * @return 校验结果
     */
    public static boolean validate(String content, double shannonValue, boolean isDouble) {
        int len = content.length();
        // A string of n chars scores at most log2(n) bits. At length 8, the 3.0 threshold passes
        // only when all 8 chars differ, and 7 distinct chars with one repeat score 2.75, which
        // passes only with isDouble.
        if (len < 8) {
            return false;
        }
        double baseEntropy = 3.0;
        if (len < 16) {
            if (isDouble) {
                baseEntropy = 2.75;
            }
            return shannonValue >= baseEntropy;
        } else if (len < 32) {
            baseEntropy = 3.3;
            return shannonValue >= baseEntropy;
        } else {
            baseEntropy = 3.6;
            return shannonValue >= baseEntropy;
        }
    }
}
