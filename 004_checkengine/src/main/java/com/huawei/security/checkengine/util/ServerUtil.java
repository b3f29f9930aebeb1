/*
 * Screens request parameter values for attack patterns and strips line breaks from text bound for
 * logs. isVariantMatching walks every entry of the parameter map and hands each value array to
 * matching, which first asks WordMatchingTools.matchesWord, with the threshold 60, whether the
 * value is worth testing, and only then runs the regular expression.
 */
package com.huawei.security.checkengine.util;

import com.huawei.security.checkengine.bean.WordDictionaryClass;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 常用方法
 *
 */
public final class ServerUtil {
    /**
     * 字典树匹配阈值，60%
     */
    private static final int TRIE_MATCHING_THRSHOLD = 60;

    private static final Logger LOG = LoggerFactory.getLogger(ServerUtil.class);

    private ServerUtil() {
        // 工具类，禁止实例化
    }

    public static String cleanLog(String param) {
        if (param == null) {
            return "";
        } else {
            // Each CR and LF becomes '_', so a logged value cannot start a new log line; null
            // yields an empty result instead of failing.
            return param.replace('\n', '_').replace('\r', '_');
        }
    }

    public static boolean isVariantMatching(Map<String, String[]> valueMap, WordDictionaryClass preFilter,
                                            Pattern pattern) {
        if (valueMap == null) {
            return false;
        }
        if (pattern == null) {
            return false;
        }

        // Map keys are never examined; the first entry with a matching value ends the scan with
        // true, and null value arrays are skipped.
        for (Map.Entry<String, String[]> checkValue : valueMap.entrySet()) {
            String[] values = checkValue.getValue();
            if (values == null) {
                continue;
            }

            if (matching(values, preFilter, pattern)) {
                LOG.error("[WSF-CheckEngine] Exist attack risk.");
                return true;
            }
        }

        return false;
    }

    private static boolean matching(String[] values, WordDictionaryClass preFilter, Pattern pattern) {
        for (String value : values) {
            if (value == null) {
                continue;
            }

            Matcher matcher = pattern.matcher(value);

            // 先用字典树预过滤，匹配占比达到阈值的参数才进行正则匹配
            if (WordMatchingTools.matchesWord(preFilter, value, TRIE_MATCHING_THRSHOLD)) {
                // 进行正则匹配检测存在攻击风险的参数
                if (matcher.reset(value).find()) {
                    return true;
                }
            }
        }
        return false;
    }
}
