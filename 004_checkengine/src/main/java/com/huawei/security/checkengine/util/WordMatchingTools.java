package com.huawei.security.checkengine.util;

import com.huawei.security.checkengine.bean.TreeNode;
import com.huawei.security.checkengine.bean.WordDictionaryClass;

import java.util.Locale;

/**
 * Matches a value against a keyword prefilter.
 */
public final class WordMatchingTools {
    private static final int PERCENT = 100;

    private WordMatchingTools() {
    }

    /**
     * True when, at some position of the value (ignoring case), the characters that follow spell at
     * least threshold percent of a dictionary word: all of "select", or "selec" (5 of 6) at 60. With no
     * dictionary every value matches, so the rule's pattern always runs.
     *
     * @param dictionary keyword prefilter, may be null
     * @param value      value to check
     * @param threshold  percent of a word that must match
     * @return true if the pattern must run
     */
    public static boolean matchesWord(WordDictionaryClass dictionary, String value, int threshold) {
        if (dictionary == null) {
            return true;
        }
        if (value == null || value.isEmpty()) {
            return false;
        }
        String lower = value.toLowerCase(Locale.ENGLISH);
        TreeNode root = dictionary.getTrieTree().getRootNode();
        for (int start = 0; start < lower.length(); start++) {
            TreeNode node = root;
            int depth = 0;
            for (int i = start; i < lower.length(); i++) {
                TreeNode child = node.findChild(lower.charAt(i));
                if (child == null) {
                    break;
                }
                node = child;
                depth++;
                int rest = node.shortestRemaining();
                if (rest != Integer.MAX_VALUE && depth * PERCENT >= threshold * (depth + rest)) {
                    return true;
                }
            }
        }
        return false;
    }
}
