/*
 * Models a literal string that matches its characters at their exact positions. EMPTY is the
 * shared empty string that the other expressions return when there is no overlap. cross() finds
 * overlaps by testing suffixes of the literal against the start of another expression.
 */
package com.huawei.wsf.redos.regexp;

import com.huawei.wsf.redos.derives.Derive;
import com.huawei.wsf.redos.strategy.Strategy;

import java.util.Collections;
import java.util.Set;

public class RegexElement implements RegExp {
    public static final RegexElement EMPTY = new RegexElement();

    private final String element;

    /**
     * constructor.
     */
    public RegexElement(String element) {
        this.element = element;
    }

    /**
     * constructor.
     */
    public RegexElement() {
        this.element = "";
    }

    public static RegexElement clone(String pattern) {
        return new RegexElement(pattern);
    }

    @Override
    public boolean isEmpty() {
        return element.isEmpty();
    }

    @Override
    public RegExp cross(RegExp another) {
        // Tries tails from longest to shortest and returns the first one that another matches from
        // its index 0; e.g. "abc" crossed with "bcd" fails on "abc" at 'a', then "bc" matches both
        // positions and is returned.
        String tail;
        for (int i = 0; i < element.length(); i++) {
            tail = this.element.substring(i);
            if (startsWith(another, tail)) {
                return RegexElement.clone(tail);
            }
        }
        return EMPTY;
    }

    private boolean startsWith(RegExp source, String prefix) {
        // A prefix longer than the longest length source can match cannot fit, so it fails at
        // once.
        if (prefix.length() <= Collections.max(source.counts())) {
            for (int i = 0; i < prefix.length(); i++) {
                if (!source.matchAt(i, prefix.charAt(i)).equals(RegExp.Match.MATCH)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public Match matchAt(int index, char ch) {
        // counts() holds only the length, so indexes past the end report OUT_OF_RANGE instead of
        // throwing.
        if (index < Collections.max(counts())) {
            return (element.charAt(index) == ch) ? RegExp.Match.MATCH : RegExp.Match.NO_MATCH;
        }
        return RegExp.Match.OUT_OF_RANGE;
    }

    @Override
    public String toString() {
        return this.element;
    }

    @Override
    public Set<Integer> counts() {
        return Collections.singleton(this.element.length());
    }

    @Override
    public RegExp toNormalize() {
        return this;
    }

    @Override
    public Derive derive(Strategy strategy) {
        return strategy.element(this.element);
    }

    @Override
    public boolean equals(Object another) {
        Object obj = another;
        // Normalizing first lets a single-character class such as [a] equal this element "a".
        if (obj instanceof RegExp) {
            obj = ((RegExp) obj).toNormalize();
        }
        if (obj instanceof RegexElement) {
            RegexElement ele = (RegexElement) obj;
            return this.element.equals(ele.element);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.element.hashCode();
    }
}
