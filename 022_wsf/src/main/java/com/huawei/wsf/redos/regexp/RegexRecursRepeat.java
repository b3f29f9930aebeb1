package com.huawei.wsf.redos.regexp;

import com.huawei.wsf.redos.base.ReDosConf;
import com.huawei.wsf.redos.derives.Derive;
import com.huawei.wsf.redos.strategy.Strategy;

import java.util.Set;

/**
 * A repeat of a pattern from begin to end times. Matching, crossing and counting go through the
 * substitution, the equivalent expression without a repeat that a subclass builds.
 */
public abstract class RegexRecursRepeat implements RegExp {
    /**
     * Most repetitions written out in a substitution; unbounded repeats are cut to this.
     */
    protected static final int MAX_REPETITION = ReDosConf.getInstance().getRepetitionSize();

    protected final RegExp pattern;

    protected final int begin;

    protected final int end;

    protected RegExp substitution = RegexElement.EMPTY;

    protected RegexRecursRepeat(RegExp pattern, int begin, int end) {
        this.pattern = pattern;
        this.begin = begin;
        this.end = end;
    }

    /**
     * The pattern written times times in sequence.
     */
    protected RegExp seq(RegExp regExp, int times) {
        RegExp result = RegexElement.EMPTY;
        for (int i = 0; i < times; i++) {
            result = RegexSeq.clone(result, regExp);
        }
        return result.toNormalize();
    }

    @Override
    public Match matchAt(int index, char ch) {
        return substitution.matchAt(index, ch);
    }

    @Override
    public RegExp cross(RegExp another) {
        return substitution.cross(another);
    }

    @Override
    public Set<Integer> counts() {
        return substitution.counts();
    }

    @Override
    public RegExp toNormalize() {
        return isEmpty() ? RegexElement.EMPTY : this;
    }

    @Override
    public Derive derive(Strategy strategy) {
        return strategy.repeat(pattern.derive(strategy), substitution.derive(strategy), begin, end);
    }

    @Override
    public boolean isEmpty() {
        return substitution.isEmpty();
    }

    @Override
    public String toString() {
        return substitution.toString();
    }
}
