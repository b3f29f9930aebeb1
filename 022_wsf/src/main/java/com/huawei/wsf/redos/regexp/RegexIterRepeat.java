/*
 * Builds a bounded repetition by unrolling it into a sequence: begin required copies followed by
 * optional copies up to the upper bound, which is capped at MAX_REPETITION.
 */
package com.huawei.wsf.redos.regexp;

public class RegexIterRepeat extends RegexRecursRepeat {
    /**
     * constructor.
     */
    public RegexIterRepeat(RegExp pattern, int begin, int end) {
        super(pattern, begin, end);
        this.substitution = substitute(pattern, begin, end);
    }

    public static RegexIterRepeat clone(RegExp regExp, int end) {
        return new RegexIterRepeat(regExp, end, end);
    }

    public static RegexIterRepeat clone(RegExp pattern, int begin, int end) {
        return new RegexIterRepeat(pattern, begin, end);
    }

    private RegExp optionalSeq(RegExp pattern, int times) {
        RegExp regExp = RegexElement.EMPTY;
        for (int i = 0; i < times; i++) {
            regExp = RegexSeq.clone(regExp, RegexOptional.clone(pattern));
        }
        return regExp;
    }

    private RegExp substitute(RegExp regExp, int begin, int end) {
        // E.g. begin 2, end 4 and a cap of at least 4 give seq of two copies followed by two
        // RegexOptional copies; a capped end below begin throws IllegalArgumentException.
        int repeatTimes = Math.min(end, MAX_REPETITION);
        RegExp newExp = regExp.toNormalize();
        if (repeatTimes < begin) {
            throw new IllegalArgumentException();
        } else if (repeatTimes == begin) {
            return seq(newExp, begin);
        }
        return RegexSeq.clone(seq(newExp, begin), optionalSeq(newExp, repeatTimes - begin)).toNormalize();
    }
}
