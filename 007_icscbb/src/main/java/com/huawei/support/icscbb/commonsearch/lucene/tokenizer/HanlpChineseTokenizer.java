/*
 * Lucene tokenizer for Chinese text: the base class cuts its buffer into sentences with the cloned
 * sentence BreakIterator and calls setNextSentence for each one. That call has HanlpWordSegmenter
 * turn the sentence into SegTokens, and incrementWord then emits them one by one as "word" terms
 * until the sentence is used up. The tokens iterator is the state these calls share, and reset
 * drops it.
 */
package com.huawei.support.icscbb.commonsearch.lucene.tokenizer;

import java.text.BreakIterator;
import java.util.Iterator;
import java.util.Locale;

import org.apache.lucene.analysis.cn.smart.hhmm.SegToken;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.analysis.util.SegmentingTokenizerBase;

/**
 * 基于HanLP的中文分词Tokenizer：按句切分后交给HanlpWordSegmenter分词
 */
public class HanlpChineseTokenizer extends SegmentingTokenizerBase {
    /**
     * Serves only as a prototype; each instance gets its own clone because a BreakIterator keeps
     * position state for the text it walks.
     */
    private static final BreakIterator SENTENCE_PROTO = BreakIterator.getSentenceInstance(Locale.ROOT);

    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);

    private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);

    private final TypeAttribute typeAtt = addAttribute(TypeAttribute.class);

    private final HanlpWordSegmenter wordSegmenter;

    private Iterator<SegToken> tokens;

    public HanlpChineseTokenizer() {
        this(false);
    }

    public HanlpChineseTokenizer(boolean isEnableIndexMode) {
        super(DEFAULT_TOKEN_ATTRIBUTE_FACTORY, (BreakIterator) SENTENCE_PROTO.clone());
        this.wordSegmenter = new HanlpWordSegmenter(isEnableIndexMode);
    }

    @Override
    protected void setNextSentence(int sentenceStart, int sentenceEnd) {
        String sentence = new String(buffer, sentenceStart, sentenceEnd - sentenceStart);
        // The second argument is the sentence's position in the whole input: the buffer's offset
        // plus the start within the buffer, e.g. 4096 + 10 = 4106.
        tokens = wordSegmenter.segSentence(sentence, offset + sentenceStart).iterator();
    }

    @Override
    protected boolean incrementWord() {
        while (tokens != null && tokens.hasNext()) {
            SegToken token = tokens.next();
            // Empty and whitespace-only tokens are skipped, so no blank terms are emitted.
            if (token.charArray.length == 0 || new String(token.charArray).isBlank()) {
                continue;
            }
            clearAttributes();
            termAtt.copyBuffer(token.charArray, 0, token.charArray.length);
            offsetAtt.setOffset(correctOffset(token.startOffset), correctOffset(token.endOffset));
            typeAtt.setType("word");
            return true;
        }
        return false;
    }

    @Override
    public void reset() throws java.io.IOException {
        super.reset();
        // Dropping the iterator keeps a reused tokenizer from emitting tokens left over from the
        // previous input.
        tokens = null;
    }
}
