/*
 * Wraps an expression so that it may match once or not at all: counts() adds 0 to the inner
 * counts, while matching and crossing pass straight to the inner expression. Nesting is flattened
 * by one level at construction, and an empty inner expression normalizes away, so equality
 * compares only normalized inner expressions.
 */
package com.huawei.wsf.redos.regexp;

import com.huawei.wsf.redos.derives.Derive;
import com.huawei.wsf.redos.strategy.Strategy;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A class of optional regular expression construction, which means only 0 or 1 elements present here.
 * This structure is to deal with the case that the operand behind the "*" or "?" is an optional regular expression.
 */
public class RegexOptional implements RegExp {
    private final RegExp regExp;

    public RegexOptional(RegExp regExp) {
        RegExp exp = regExp;
        // Unwraps one level, so Optional(Optional(x)) stores x and equals Optional(x).
        if (exp instanceof RegexOptional) {
            exp = ((RegexOptional) exp).regExp;
        }
        this.regExp = exp.toNormalize();
    }

    public static RegexOptional clone(RegExp expression) {
        return new RegexOptional(expression);
    }

    @Override
    public RegExp cross(RegExp another) {
        return regExp.cross(another);
    }

    @Override
    public boolean isEmpty() {
        return regExp.isEmpty();
    }

    @Override
    public Match matchAt(int index, char ch) {
        return regExp.matchAt(index, ch);
    }

    @Override
    public Set<Integer> counts() {
        Set<Integer> set = new HashSet<>(regExp.counts());
        // Zero marks that the expression may consume nothing; e.g. inner counts {3} become {0, 3}.
        set.add(0);
        return set;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "", regExp.toString());
    }

    @Override
    public RegExp toNormalize() {
        // An optional empty expression is just empty, so the inner one is returned.
        if (regExp.isEmpty()) {
            return regExp;
        }
        return this;
    }

    @Override
    public Derive derive(Strategy strategy) {
        return strategy.optional(regExp.derive(strategy));
    }

    @Override
    public boolean equals(Object other) {
        Object obj = other;
        if (obj instanceof RegExp) {
            obj = ((RegExp) obj).toNormalize();
        }
        if (obj instanceof RegexOptional) {
            RegexOptional optional = (RegexOptional) obj;
            return this.regExp.equals(optional.regExp);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Shares the inner hash; equal optionals have equal inner expressions, so this stays
        // consistent with equals.
        return regExp.hashCode();
    }
}
