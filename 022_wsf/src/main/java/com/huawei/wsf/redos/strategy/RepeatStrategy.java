/*
 * Builds sets of sample strings for each regular-expression node, capping how many strings a set
 * holds at maxNumberOfDerives and how long a joined string may be at maxDeriveLength. Elements and
 * character classes give single derives. Optional adds the empty string, alternation unions both
 * sides, and a sequence joins every front string with every back string. A repetition returns the
 * already built substitute unchanged.
 */
package com.huawei.wsf.redos.strategy;

import com.huawei.wsf.redos.derives.CharDerive;
import com.huawei.wsf.redos.derives.Derive;
import com.huawei.wsf.redos.derives.DeriveHashSet;
import com.huawei.wsf.redos.derives.DeriveSet;
import com.huawei.wsf.redos.derives.ElementDerive;
import com.huawei.wsf.redos.regexp.RegexCharSet;

public class RepeatStrategy implements Strategy {

    private final int maxDeriveLength;

    private final int maxNumberOfDerives;

    public RepeatStrategy(int maxDeriveLength, int maxNumberOfDerives) {
        this.maxDeriveLength = maxDeriveLength;
        this.maxNumberOfDerives = maxNumberOfDerives;
    }

    @Override
    public Derive element(String ele) {
        return new ElementDerive(ele);
    }

    @Override
    public Derive charClass(RegexCharSet regexCharSet, boolean including) {
        return new CharDerive(regexCharSet, including);
    }

    @Override
    public Derive optional(Derive derive) {
        DeriveSet deriveSet = DeriveHashSet.clone(this.maxNumberOfDerives, derive);
        // Adding the empty string lets the optional part be left out.
        deriveSet.add("");
        return deriveSet;
    }

    @Override
    public Derive or(Derive regExpA, Derive regExpB) {
        return new DeriveHashSet(this.maxNumberOfDerives, regExpA, regExpB);
    }

    @Override
    public Derive repeat(Derive elementDerive, Derive substituteDerive, int begin, int end) {
        // The element derive and both repeat bounds are ignored here.
        return substituteDerive;
    }

    @Override
    public Derive seq(Derive front, Derive back) {
        // The product of both sizes is the most pairs the loops can produce.
        DeriveSet deriveSet = new DeriveHashSet(front.size() * back.size(), this.maxNumberOfDerives);
        for (String frontStr : front) {
            for (String backStr : back) {
                // stop combining with this front string once the set is full; skip results that get too long
                if (deriveSet.isFull()) {
                    break;
                }
                // For example, with maxDeriveLength 5, "abc" plus "def" has length 6 and is
                // skipped.
                if (frontStr.length() + backStr.length() > this.maxDeriveLength) {
                    continue;
                }
                deriveSet.add(frontStr + backStr);
            }
        }
        return deriveSet;
    }

}
