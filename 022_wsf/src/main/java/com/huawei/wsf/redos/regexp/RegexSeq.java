/*
 * Represents the concatenation of two regular expressions, front then back, each normalized when
 * the sequence is built. To match a character at a position, it asks the front part first. If the
 * position lies past the front part, it shifts the position by each possible front length and asks
 * the back part. Lengths combine pairwise. Normalizing drops an empty side or merges two plain
 * elements. Equality and hashing compare normalized forms, and derivation hands both parts'
 * results to a Strategy's seq.
 */
package com.huawei.wsf.redos.regexp;

import com.huawei.wsf.redos.derives.Derive;
import com.huawei.wsf.redos.strategy.Strategy;

import java.util.HashSet;
import java.util.Set;

public class RegexSeq implements RegExp {

    private final RegExp front;

    private final RegExp back;

    public RegexSeq(RegExp expA, RegExp expB) {
        // Normalizing both parts here lets equals, hashCode and toNormalize work on canonical
        // forms.
        this.front = expA.toNormalize();
        this.back = expB.toNormalize();
    }

    public static RegexSeq clone(RegExp expA, RegExp expB) {
        return new RegexSeq(expA, expB);
    }

    @Override
    public boolean isEmpty() {
        return front.isEmpty() && back.isEmpty();
    }

    @Override
    public RegExp cross(RegExp another) {
        // Only the back part is consulted; the front part plays no role in the result.
        return this.back.cross(another);
    }

    @Override
    public Match matchAt(int index, char ch) {
        Match flag = this.front.matchAt(index, ch);
        // A MATCH or NO_MATCH from the front part settles the answer, because the index falls
        // inside it.
        if (!Match.OUT_OF_RANGE.equals(flag)) {
            return flag;
        }
        flag = Match.OUT_OF_RANGE;
        // index lies beyond the front part: try the back part for every possible front length
        for (int length : this.front.counts()) {
            // For example, with front lengths {2, 3} and index 4, the back part is asked at
            // positions 2 and 1; subtractExact throws ArithmeticException on int overflow.
            Match match = this.back.matchAt(Math.subtractExact(index, length), ch);
            if (Match.MATCH.equals(match)) {
                return Match.MATCH;
            }
            if (Match.NO_MATCH.equals(match)) {
                // A NO_MATCH is remembered but the loop goes on, since another front length may
                // still match; OUT_OF_RANGE survives only if every shift is out of range.
                flag = Match.NO_MATCH;
            }
        }
        return flag;
    }

    @Override
    public Set<Integer> counts() {
        Set<Integer> lengths = new HashSet<>();
        for (int lengthA : this.front.counts()) {
            for (int lengthB : this.back.counts()) {
                // For example, front lengths {1, 2} and back lengths {3} give {4, 5}; the set
                // drops duplicate sums, and an empty set on either side gives an empty result.
                lengths.add(Math.addExact(lengthA, lengthB));
            }
        }
        return lengths;
    }

    @Override
    public String toString() {
        return this.front.toString() + this.back.toString();
    }

    @Override
    public RegExp toNormalize() {
        if (this.front.isEmpty()) {
            return this.back;
        }
        if (this.back.isEmpty()) {
            return this.front;
        }
        if ((this.front instanceof RegexElement) && (this.back instanceof RegexElement)) {
            // Two plain elements such as "ab" and "c" become the single element "abc".
            return RegexElement.clone(this.front.toString() + this.back.toString());
        }
        return this;
    }

    @Override
    public Derive derive(Strategy strategy) {
        return strategy.seq(this.front.derive(strategy), this.back.derive(strategy));
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof RegExp) {
            // Normalizing the other side lets a sequence that collapses to one part compare as
            // that part.
            other = ((RegExp) other).toNormalize();
        }
        if (other instanceof RegexSeq) {
            RegexSeq obj = (RegexSeq) other;
            return this.front.equals(obj.front) && this.back.equals(obj.back);
        }
        RegExp exp = this.toNormalize();
        // A sequence that stays a sequence after normalizing cannot equal a non-sequence.
        if (exp instanceof RegexSeq) {
            return false;
        }
        return exp.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashing the normalized form keeps hashCode consistent with equals for sequences that
        // collapse.
        RegExp exp = this.toNormalize();
        if (exp instanceof RegexSeq) {
            final int prime = 31;
            int result = 1;
            result = prime * result + this.front.hashCode();
            result = prime * result + this.back.hashCode();
            return result;
        }
        return exp.hashCode();
    }

}
