/*
 * Builds a Lucene analysis chain over a HanLP-based tokenizer. Tokens pass through possessive
 * removal, lowercasing, optional stop-word removal, keyword repetition with Porter stemming, and
 * duplicate removal. For instances built with a document path, a synonym graph filter is added at
 * the end. A static block edits HanLP's shared character-type table once at class initialization,
 * so every HanLP user in the same JVM sees the changed delimiters. Stop words come either from a
 * built-in punctuation set, loaded only on first use through a holder class, or from a caller's
 * set.
 */
package com.huawei.support.icscbb.commonsearch.lucene.analyzer;

import com.hankcs.hanlp.dictionary.other.CharType;
import com.huawei.support.icscbb.commonsearch.lucene.synonym.ChineseSynonymLoader;
import com.huawei.support.icscbb.commonsearch.lucene.tokenizer.HanlpChineseTokenizer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.en.EnglishPossessiveFilter;
import org.apache.lucene.analysis.en.PorterStemFilter;
import org.apache.lucene.analysis.miscellaneous.KeywordRepeatFilter;
import org.apache.lucene.analysis.miscellaneous.RemoveDuplicatesTokenFilter;
import org.apache.lucene.analysis.synonym.SynonymGraphFilter;
import org.apache.lucene.analysis.synonym.SynonymMap;

/**
 * 中文分词器，基于HanLP分词；支持同义词（用于查询时）、标点符号和英文分词
 */
public final class HanlpChineseAnalyzer extends Analyzer {

    static {
        // Thirteen entries of the global CharType table are set to delimiter so the tokenizer
        // splits on those characters; the change persists for the whole JVM, not just this
        // analyzer.
        CharType.type[45] = CharType.CT_DELIMITER;
        CharType.type[95] = CharType.CT_DELIMITER;
        CharType.type[60] = CharType.CT_DELIMITER;
        CharType.type[62] = CharType.CT_DELIMITER;
        CharType.type[126] = CharType.CT_DELIMITER;
        CharType.type[35] = CharType.CT_DELIMITER;
        CharType.type[36] = CharType.CT_DELIMITER;
        CharType.type[64] = CharType.CT_DELIMITER;
        CharType.type[38] = CharType.CT_DELIMITER;
        CharType.type[39] = CharType.CT_DELIMITER;
        CharType.type[37] = CharType.CT_DELIMITER;
        CharType.type[94] = CharType.CT_DELIMITER;
        CharType.type[96] = CharType.CT_DELIMITER;
    }

    private final boolean isEnableIndexMode;
    /**
     * docPath and isSearch are set only by the constructor that takes a path; every other
     * constructor leaves isSearch false, so no synonym filter is ever added for them.
     */
    private String docPath;
    private boolean isSearch;

    /**
     * Never null: a null argument becomes an empty set, and an empty set makes createComponents
     * skip the StopFilter entirely.
     */
    private final Set<String> stopWords;

    public HanlpChineseAnalyzer() {
        this(true, false);
    }

    public HanlpChineseAnalyzer(boolean isUseDefaultStopWords) {
        this(isUseDefaultStopWords, false);
    }

    public HanlpChineseAnalyzer(boolean isUseDefaultStopWords, boolean isEnableIndexMode) {
        // All default-stop-word instances share the one unmodifiable set held by DefaultSetHolder.
        stopWords = isUseDefaultStopWords ? DefaultSetHolder.DEFAULT_STOP_SET : Collections.emptySet();
        this.isEnableIndexMode = isEnableIndexMode;
    }

    public HanlpChineseAnalyzer(boolean isUseDefaultStopWords, boolean isEnableIndexMode, String docPath) {
        this(isUseDefaultStopWords, isEnableIndexMode);
        this.docPath = docPath;
        // isSearch is switched on whatever docPath holds; SimpleAnalyzerFactory only calls this
        // constructor with a non-blank path.
        this.isSearch = true;
    }

    public HanlpChineseAnalyzer(Set<String> stopWords) {
        this(stopWords, false);
    }

    public HanlpChineseAnalyzer(Set<String> stopWords, boolean isEnableIndexMode) {
        // The caller's set is kept by reference and copied into a CharArraySet in each
        // createComponents call, so later changes to it show up in components created afterwards.
        this.stopWords = stopWords == null ? Collections.emptySet() : stopWords;
        this.isEnableIndexMode = isEnableIndexMode;
    }

    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        // A fresh tokenizer and filter chain are built each time Lucene asks for components;
        // isEnableIndexMode is the only setting passed to the tokenizer.
        Tokenizer tokenizer = new HanlpChineseTokenizer(isEnableIndexMode);

        TokenStream result = new EnglishPossessiveFilter(tokenizer);
        result = new LowerCaseFilter(result);

        if (!stopWords.isEmpty()) {
            // Placed after LowerCaseFilter, so stop words are compared against lowercased tokens.
            result = new StopFilter(result, CharArraySet.copy(stopWords));
        }

        // 保留原词并进行Porter词干提取
        result = new KeywordRepeatFilter(result);
        // KeywordRepeatFilter emits each token twice, one copy marked as keyword, so
        // PorterStemFilter stems only the other copy; the duplicate filter then drops the copy
        // when stemming changed nothing, e.g. "running" yields "running" and "run", while "search"
        // yields a single "search".
        result = new PorterStemFilter(result);
        // 去除重复分词
        result = new RemoveDuplicatesTokenFilter(result);
        // 用于 searcher
        if (this.isSearch) {
            // 获取同义词
            ChineseSynonymLoader synonymLoader = ChineseSynonymLoader.getInstance();
            SynonymMap synonymMap = synonymLoader.getSynonymMap(docPath);
            // The synonym filter is used only when a map exists and has entries; with ignoreCase
            // true it runs last and so matches against both original and stemmed lowercase tokens.
            if (synonymMap != null && synonymMap.words.size() > 0) {
                return new TokenStreamComponents(tokenizer, new SynonymGraphFilter(result, synonymMap, true));
            }
        }
        return new TokenStreamComponents(tokenizer, result);
    }

    @Override
    protected TokenStream normalize(String fieldName, TokenStream in) {
        // Normalization for multi-term queries only lowercases; stop words, stemming and synonyms
        // are not applied here.
        return new LowerCaseFilter(in);
    }

    /**
     * Holder class: the default set is built when DEFAULT_STOP_SET is first read, not when the
     * analyzer class loads.
     */
    private static class DefaultSetHolder {
        static final Set<String> DEFAULT_STOP_SET;

        static {
            DEFAULT_STOP_SET = loadDefaultStopWordSet();
        }

        static Set<String> loadDefaultStopWordSet() {
            Set<String> defaultStopSet = new HashSet<>(
                    Arrays.asList(
                            ",", ".", "`", "-", "_", "=", "?", "'", "|", "\"", "(", ")", "{", "}", "[", "]", "<",
                            ">", "*", "#", "&", "^", "$", "@", "!", "~", ":", ";", "+", "/", "\\",
                            "《", "》", "—", "－", "，", "。", "、", "：", "；", "！", "·", "？", "“", "”",
                            "）", "（", "【", "】", "［", "］",
                            "●"));
            // Wrapped unmodifiable because one instance is shared by every analyzer that uses the
            // defaults.
            return Collections.unmodifiableSet(defaultStopSet);
        }
    }

}
