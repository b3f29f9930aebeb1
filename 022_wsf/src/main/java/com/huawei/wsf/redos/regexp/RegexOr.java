/*
 * Represents an alternation of two branches, each normalized on construction. Matching, crossing
 * and counts combine the two branches. toNormalize() removes empty or duplicate branches, and
 * equals and hashCode both go through that normalized form, so a collapsed alternation compares as
 * its surviving branch.
 */
package com.huawei.wsf.redos.regexp;

import com.huawei.wsf.redos.derives.Derive;
import com.huawei.wsf.redos.strategy.Strategy;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class RegexOr implements RegExp {
    private final RegExp regExpA;

    private final RegExp regExpB;

    public RegexOr(RegExp regExpA, RegExp regExpB) {
        this.regExpA = regExpA.toNormalize();
        this.regExpB = regExpB.toNormalize();
    }

    public static RegexOr clone(RegExp regExpA, RegExp regExpB) {
        return new RegexOr(regExpA, regExpB);
    }

    @Override
    public boolean isEmpty() {
        return regExpA.isEmpty() && regExpB.isEmpty();
    }

    @Override
    public RegExp cross(RegExp another) {
        // Distributes the cross over both branches and drops any branch that produced no overlap.
        return clone(regExpA.cross(another), regExpB.cross(another)).toNormalize();
    }

    @Override
    public Match matchAt(int index, char ch) {
        // A MATCH from A wins; otherwise B's answer, NO_MATCH or OUT_OF_RANGE, is returned.
        return regExpA.matchAt(index, ch).equals(Match.MATCH) ? Match.MATCH : regExpB.matchAt(index, ch);
    }

    @Override
    public Set<Integer> counts() {
        Set<Integer> set = new HashSet<>();
        set.addAll(regExpA.counts());
        set.addAll(regExpB.counts());
        return set;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "", regExpA.toString(), regExpB.toString());
    }

    @Override
    public RegExp toNormalize() {
        // E.g. Or("a", EMPTY) becomes "a", and Or("a", "a") also becomes "a".
        if (regExpA.isEmpty()) {
            return regExpB;
        } else if (regExpB.isEmpty()) {
            return regExpA;
        } else if (regExpA.equals(regExpB)) {
            return regExpA;
        }
        return this;
    }

    @Override
    public Derive derive(Strategy strategy) {
        return strategy.or(regExpA.derive(strategy), regExpB.derive(strategy));
    }

    @Override
    public boolean equals(Object another) {
        Object obj = another;
        if (obj instanceof RegExp) {
            obj = ((RegExp) obj).toNormalize();
        }
        if (obj instanceof RegexOr) {
            RegexOr regexOr = (RegexOr) obj;
            // Branch order matters, so for distinct a and b, Or(a, b) does not equal Or(b, a).
            return this.regExpA.equals(regexOr.regExpA) && this.regExpB.equals(regexOr.regExpB);
        }
        // If this alternation collapses to one branch, it is compared as that branch.
        RegExp regExp = toNormalize();
        if (regExp instanceof RegexOr) {
            return false;
        }
        return regExp.equals(obj);
    }

    @Override
    public int hashCode() {
        RegExp regExp = toNormalize();
        if (regExp instanceof RegexOr) {
            // Order-sensitive like equals, so swapped branches usually hash differently.
            final int prime = 31;
            int res = 1;
            res = prime * res + regExpA.hashCode();
            res = prime * res + regExpB.hashCode();
            return res;
        }
        return regExp.hashCode();
    }
}
