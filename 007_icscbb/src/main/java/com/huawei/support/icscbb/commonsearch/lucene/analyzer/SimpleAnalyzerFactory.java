/*
 * Hands out analyzers by language code. "zh", compared ignoring case, gets a HanlpChineseAnalyzer
 * in index mode with default stop words. Any other value, null included, gets a
 * CustomEnglishAnalyzer with an empty stop set. A non-blank document path is passed on to either
 * analyzer, which lets the Chinese one add synonyms, while highlighting always uses the path-free
 * variants. A single factory instance is created on first use through a holder class.
 */
package com.huawei.support.icscbb.commonsearch.lucene.analyzer;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.StopwordAnalyzerBase;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

/**
 * 简单分词器工厂，中文使用HanlpChineseAnalyzer，其他语言使用CustomEnglishAnalyzer
 */
public class SimpleAnalyzerFactory {

    private SimpleAnalyzerFactory() {
    }

    public static SimpleAnalyzerFactory getInstance() {
        return SingletonHandler.INSTANCE;
    }

    /**
     * Each getAnalyzer call returns a new analyzer, so the caller owns it and should close it
     * here; null is ignored.
     */
    public static void closeAnalyzer(Analyzer analyzer) {
        if (analyzer == null) {
            return;
        }

        analyzer.close();
    }

    public Analyzer getAnalyzer(String lang) {
        return Strings.CI.equals(lang, "zh") ? new HanlpChineseAnalyzer(true, true) : new CustomEnglishAnalyzer(CharArraySet.EMPTY_SET);
    }

    public Analyzer getAnalyzer(String lang, String docPath) {
        // A null, empty or whitespace-only path falls back to the path-free analyzer, so no
        // synonyms are applied.
        if (StringUtils.isBlank(docPath)) {
            return this.getAnalyzer(lang);
        }
        return Strings.CI.equals(lang, "zh") ? new HanlpChineseAnalyzer(true, true, docPath) : new CustomEnglishAnalyzer(CharArraySet.EMPTY_SET, docPath);
    }

    /**
     * 用于高亮分词器，不支持同义词，使用默认分词器
     */
    public Analyzer getHighLightAnalyzer(String lang) {
        return Strings.CI.equals(lang, "zh") ? new HanlpChineseAnalyzer(true, true) : new CustomEnglishAnalyzer(CharArraySet.EMPTY_SET);
    }

    public boolean isStopWord(Analyzer analyzer, String word) {
        CharArraySet charArraySet = null;
        // The word is looked up in the given analyzer's stop set. A SmartChineseAnalyzer uses its default
        // stop set, and a HanlpChineseAnalyzer a new StandardAnalyzer's. Any other analyzer type, or null, yields false.
        if (analyzer instanceof StopwordAnalyzerBase) {
            charArraySet = ((StopwordAnalyzerBase) analyzer).getStopwordSet();
        } else if (analyzer instanceof SmartChineseAnalyzer) {
            charArraySet = SmartChineseAnalyzer.getDefaultStopSet();
        } else if (analyzer instanceof HanlpChineseAnalyzer) {
            // The temporary analyzer is closed by try-with-resources right after its stop set is
            // read.
            try (Analyzer tempAnalyzer = new StandardAnalyzer()) {
                StopwordAnalyzerBase stopwordAnalyzerBase = ((StopwordAnalyzerBase) tempAnalyzer);
                charArraySet = stopwordAnalyzerBase.getStopwordSet();
            }
        }
        // A null or empty set, as for a null or unrecognized analyzer, answers false without a
        // lookup.
        if (CollectionUtils.isEmpty(charArraySet)) {
            return false;
        }

        return charArraySet.contains(word);
    }

    private static class SingletonHandler {
        private static final SimpleAnalyzerFactory INSTANCE = new SimpleAnalyzerFactory();
    }

}
