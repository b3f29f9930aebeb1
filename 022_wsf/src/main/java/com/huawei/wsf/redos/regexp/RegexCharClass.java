/*
 * Models a bracket character class that consumes exactly one character: either any member of
 * charSet or, when including is false, any character outside it. Because counts() is always {1},
 * matching and crossing only look at position 0. Equality and hashing both go through
 * toNormalize(), so a class holding one included character behaves as the RegexElement for that
 * character.
 */
package com.huawei.wsf.redos.regexp;

import com.huawei.wsf.redos.derives.Derive;
import com.huawei.wsf.redos.strategy.Strategy;

import java.util.Collections;
import java.util.Set;

public class RegexCharClass implements RegExp {
    private final RegexCharSet charSet;

    /**
     * When false the class is negated.
     */
    private final boolean including;

    /**
     * Constructor.
     *
     * @param charSet charSet
     * @param including including
     */
    public RegexCharClass(RegexCharSet charSet, boolean including) {
        this.charSet = charSet;
        this.including = including;
    }

    @Override
    public RegExp cross(RegExp another) {
        // Starts from EMPTY, which RegexOr normalization drops once the first matched character is
        // added.
        RegExp exp = RegexElement.EMPTY;
        if (!including) {
            RegExp.Match match;
            boolean find = false;
            char temp = 0;
            for (char ch : charSet) {
                match = another.matchAt(0, ch);
                if (RegExp.Match.MATCH.equals(match)) {
                    find = true;
                    temp = ch;
                    break;
                }
            }
            if (!find) {
                exp = RegexOr.clone(RegexElement.clone(String.valueOf(temp)), exp);
            }
        } else {
            // Collects each member that another accepts at position 0 as alternatives; their
            // nesting order follows HashSet iteration.
            for (char ch : charSet) {
                RegExp.Match match = another.matchAt(0, ch);
                if (RegExp.Match.MATCH.equals(match)) {
                    exp = RegexOr.clone(RegexElement.clone(String.valueOf(ch)), exp);
                } else if (match.equals(RegExp.Match.OUT_OF_RANGE)) {
                    return RegexElement.EMPTY;
                }
            }
        }
        return exp.toNormalize();
    }

    @Override
    public boolean isEmpty() {
        // A negated empty set still matches any character, so only an included empty set counts as
        // empty.
        return including && charSet.isEmpty();
    }

    @Override
    public Match matchAt(int index, char ch) {
        // Only index 0 is in range; e.g. [^ab] with 'c' gives including false and contains false,
        // which are equal, so the result is MATCH.
        if (index < Collections.max(counts())) {
            return including == charSet.contains(ch) ? Match.MATCH : Match.NO_MATCH;
        }
        return Match.OUT_OF_RANGE;
    }

    @Override
    public Set<Integer> counts() {
        return Collections.singleton(1);
    }

    @Override
    public RegExp toNormalize() {
        if (isEmpty()) {
            return RegexElement.EMPTY;
        } else if ((charSet.size() == 1) && (including)) {
            return RegexElement.clone(String.valueOf(charSet.iterator().next()));
        } else {
            return this;
        }
    }

    @Override
    public Derive derive(Strategy strategy) {
        return strategy.charClass(charSet, including);
    }

    @Override
    public boolean equals(Object other) {
        Object obj = other;
        if (obj instanceof RegExp) {
            obj = ((RegExp) obj).toNormalize();
        }
        if (obj instanceof RegexCharClass) {
            RegexCharClass character = (RegexCharClass) obj;
            return (this.including == character.including) && (this.charSet.equals(character.charSet));
        }
        // This class can equal a non-class only after normalizing, e.g. [a] equals RegexElement
        // "a".
        RegExp exp = toNormalize();
        if (exp instanceof RegexCharClass) {
            return false;
        }
        return exp.equals(obj);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        if (!including) {
            sb.append("^");
        }
        for (char ch : charSet) {
            sb.append(ch);
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the normalized form so that [a] and RegexElement "a" hash alike, keeping hashCode
        // consistent with equals.
        RegExp exp = toNormalize();
        if (exp instanceof RegexCharClass) {
            final int prime = 31;
            int hashCode = 1;
            hashCode = (prime * hashCode) + charSet.hashCode();
            hashCode = (prime * hashCode) + (including ? 1 : 0);
            return hashCode;
        }
        return exp.hashCode();
    }

    /**
     * A negated class is expanded to its complement among characters 0 to 127.
     */
    public RegexCharSet toSet() {
        if (including) {
            return charSet;
        }
        return charSet.reversed();
    }
}
