/*
 * Turns a sentence into Lucene SegToken objects using a HanLP segmenter with name recognition
 * switched off and index mode set by the constructor. segSentence blanks out commas and full
 * stops, segments the text, and converts each Term into a SegToken whose numeric word type comes
 * from its first character. It then finishes each token in convertSegToken, which may re-read the
 * token's text from the untouched sentence, applies SegTokenFilter and shifts the offsets. The
 * segment and the filter are built once per instance and reused on every call.
 */
package com.huawei.support.icscbb.commonsearch.lucene.tokenizer;

import com.hankcs.hanlp.HanLP;
import com.hankcs.hanlp.seg.Segment;
import com.hankcs.hanlp.seg.common.Term;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.analysis.cn.smart.Utility;
import org.apache.lucene.analysis.cn.smart.hhmm.SegToken;
import org.apache.lucene.analysis.cn.smart.hhmm.SegTokenFilter;

/**
 * HanLP Tokenizer
 */
public class HanlpWordSegmenter {
    private Segment segment;
    private SegTokenFilter tokenFilter;

    public HanlpWordSegmenter() {
        this(false);
    }
    public HanlpWordSegmenter(boolean enableIndexmode) {
        tokenFilter = new SegTokenFilter();
        // Offsets are enabled because convertTerm builds token positions from term.offset.
        segment = HanLP.newSegment().enableOffset(true);
        segment.enableJapaneseNameRecognize(false)
                .enableNameRecognize(false)
                .enableTranslatedNameRecognize(false)
                .enableIndexMode(enableIndexmode);
    }

    public List<SegToken> segSentence(String sentence, int originOffset) {
        // Each listed punctuation mark becomes exactly one space, so the string keeps its length
        // and HanLP offsets still index the original sentence.
        String fixedSentence = sentence.replaceAll("[，,．.、。]", " ");
        List<Term> termList = segment.seg(fixedSentence);
        if (termList.size() == 0) {
            return Collections.emptyList();
        }
        List<SegToken> segTokenList = new ArrayList<SegToken>(termList.size());
        for (Term term : termList) {
            segTokenList.add(convertTerm(term));
        }
        for (SegToken st : segTokenList) {
            convertSegToken(st, sentence, originOffset);
        }
        return segTokenList;
    }

    /**
     * Convert a hanlp Term to a Lucene SegToken
     */
    private SegToken convertTerm(Term term) {
        char[] charArray = term.word.toCharArray();
        int startOffset = term.offset;
        int endOffset = term.offset + term.length();
        // The word type depends only on the first character; for example, a first character of
        // type 2 gives word type 7.
        int wordType = getWordType(Utility.getCharType(charArray[0]));
        int weight = term.getFrequency();
        return new SegToken(charArray, startOffset, endOffset, wordType, weight);
    }

    /**
     * Maps the char type of the first character to a word type
     */
    private int getWordType(int charType) {
        switch (charType) {
            case 0:
            case 4:
                return 5;
            case 1:
            case 5:
                return 6;
            case 2:
            case 6:
                return 7;
            case 3:
            case 8:
                return 2;
            default:
                return 3;
        }
    }

    public SegToken convertSegToken(SegToken token, String sentence, int sentenceStartOffset) {
        switch (token.wordType) {
            case 3:
            case 6:
            case 7:
                // Word types 3, 6 and 7 re-read their text from the original sentence. When called
                // from segSentence, offsets are still sentence-relative here, so a word at 4..7
                // takes characters 4 to 6.
                token.charArray = sentence.substring(token.startOffset, token.endOffset).toCharArray();
                break;
            default:
                break;
        }
        token = tokenFilter.filter(token);
        // Shifts to absolute positions: with sentenceStartOffset 100, a token at 4..7 ends up at
        // 104..107.
        token.startOffset += sentenceStartOffset;
        token.endOffset += sentenceStartOffset;
        return token;
    }
}
