/*
 * Lucene analyzer chain: custom letter tokenizer, possessive removal, lowercasing, optional stop
 * words, then original and Porter-stemmed forms. The two-argument constructor makes it a search
 * analyzer, which adds a synonym graph when the per-document synonym map has entries.
 */
package com.huawei.support.icscbb.commonsearch.lucene.analyzer;

import com.huawei.support.icscbb.commonsearch.lucene.synonym.EnglishSynonymLoader;
import com.huawei.support.icscbb.commonsearch.lucene.tokenizer.CustomLetterTokenizer;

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
 * 英文（及其他非中文语言）分词器：字母数字切分、小写、词干并保留原词；给出文档路径时（用于查询）加同义词
 */
public final class CustomEnglishAnalyzer extends Analyzer {
    private final CharArraySet stopWords;

    private String docPath;

    private boolean isSearch;

    public CustomEnglishAnalyzer(CharArraySet stopWords) {
        // A null set becomes the empty set, which makes the analyzer skip the stop filter
        // entirely.
        this.stopWords = stopWords == null ? CharArraySet.EMPTY_SET : stopWords;
    }

    public CustomEnglishAnalyzer(CharArraySet stopWords, String docPath) {
        this(stopWords);
        this.docPath = docPath;
        this.isSearch = true;
    }

    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        Tokenizer tokenizer = new CustomLetterTokenizer();
        TokenStream result = new EnglishPossessiveFilter(tokenizer);
        result = new LowerCaseFilter(result);
        if (!stopWords.isEmpty()) {
            result = new StopFilter(result, stopWords);
        }
        // KeywordRepeatFilter emits each token twice and marks one copy as a keyword, so the
        // stemmer changes only the other copy. RemoveDuplicatesTokenFilter then drops the copy
        // when the stem equals the original. For example, connecting yields connecting and
        // connect, while cat yields cat once.
        result = new KeywordRepeatFilter(result);
        result = new PorterStemFilter(result);
        result = new RemoveDuplicatesTokenFilter(result);
        if (this.isSearch) {
            // Synonyms are matched after stemming, ignoring case. A null or empty map leaves the
            // plain chain.
            SynonymMap synonymMap = EnglishSynonymLoader.getInstance().getSynonymMap(docPath);
            if (synonymMap != null && synonymMap.words.size() > 0) {
                return new TokenStreamComponents(tokenizer, new SynonymGraphFilter(result, synonymMap, true));
            }
        }
        return new TokenStreamComponents(tokenizer, result);
    }

    @Override
    protected TokenStream normalize(String fieldName, TokenStream in) {
        // Normalizing only lowercases, so terms normalized here are neither stemmed nor
        // stop-filtered.
        return new LowerCaseFilter(in);
    }
}
