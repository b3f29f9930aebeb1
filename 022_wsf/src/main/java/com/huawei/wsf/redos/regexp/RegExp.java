package com.huawei.wsf.redos.regexp;

import com.huawei.wsf.redos.derives.Derive;
import com.huawei.wsf.redos.strategy.Strategy;

import java.util.Set;

/**
 * A regular expression class.
 *
 */
public interface RegExp {

    /**
     * MatchFeed the given character to the expression, and judge if it matches.
     *
     * @param index the current index of the character in the input sequence
     * @param ch the given character
     * @return if the character matches the regular expression
     */
    Match matchAt(int index, char ch);

    /**
     * To cross with another regular expression to find overlaps.
     * Only when the two has overlaps, the result will not be empty.
     *
     * @param another another regular expression
     * @return their overlaps
     */
    RegExp cross(RegExp another);

    /**
     * The counts which the expression will match.
     *
     * @return the collection of counts
     */
    Set<Integer> counts();

    /**
     * To normalize a regular expression to reduce its complexity.
     *
     * @return the normalized expression
     */
    RegExp toNormalize();

    /**
     * To derive.
     *
     * @param strategy strategy
     * @return derive object
     */
    Derive derive(Strategy strategy);

    /**
     * isEmpty.
     *
     * @return empty
     */
    boolean isEmpty();

    /**
     * Match.
     */
    enum Match {
        MATCH, NO_MATCH, OUT_OF_RANGE
    }
}
