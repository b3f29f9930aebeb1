/*
 * Accumulates mutually overlapping tokens of a token stream, reading offsets from the stream's
 * shared offset attribute each time a token is added. It tracks the full group range and a
 * separate span covering only the positive-scored tokens. isDistinct tells whether the stream's
 * current token lies past the group; clear then readies the object for a new group.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.dto;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;

/**
 * 相互重叠的一组分词及其得分；起止偏移为组内得分大于0的分词所覆盖的范围
 */
public class TokenGroup {
    /**
     * Once a group holds 50 tokens, further tokens are ignored and not counted.
     */
    private static final int MAX_NUM_TOKENS_PER_GROUP = 50;

    private final OffsetAttribute offsetAtt;

    private int numTokens;

    private int groupStartOffset;

    private int groupEndOffset;

    private int startOffset;

    private int endOffset;

    private float totalScore;

    public TokenGroup(TokenStream tokenStream) {
        this.offsetAtt = tokenStream.addAttribute(OffsetAttribute.class);
    }

    /**
     * Adds the stream's current token with its score.
     *
     * @param score token score
     */
    public void addToken(float score) {
        if (numTokens >= MAX_NUM_TOKENS_PER_GROUP) {
            return;
        }
        int termStart = offsetAtt.startOffset();
        int termEnd = offsetAtt.endOffset();
        // clear leaves the offsets untouched, so the first token after it overwrites all four.
        if (numTokens == 0) {
            groupStartOffset = termStart;
            groupEndOffset = termEnd;
            startOffset = termStart;
            endOffset = termEnd;
            totalScore += score;
        } else {
            groupStartOffset = Math.min(groupStartOffset, termStart);
            groupEndOffset = Math.max(groupEndOffset, termEnd);
            if (score > 0) {
                // A zero total means no positive-scored token has been seen yet, so the scored
                // span restarts here. For example, [0,5) scored 0 then [6,10) scored 1 gives span
                // 6 to 10 and group range 0 to 10.
                if (totalScore == 0) {
                    startOffset = termStart;
                    endOffset = termEnd;
                } else {
                    startOffset = Math.min(startOffset, termStart);
                    endOffset = Math.max(endOffset, termEnd);
                }
                totalScore += score;
            }
        }
        numTokens++;
    }

    /**
     * True when the stream's current token starts after this group ends.
     *
     * @return distinct
     */
    public boolean isDistinct() {
        // Lucene end offsets are exclusive, so a token starting at 10 is distinct from a group
        // ending at 10.
        return offsetAtt.startOffset() >= groupEndOffset;
    }

    public void clear() {
        numTokens = 0;
        totalScore = 0;
    }

    public int getNumTokens() {
        return numTokens;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }
}
