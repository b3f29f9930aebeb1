/*
 * Turns each kind of regular-expression node into a Derive. Each node kind has its own method, and
 * children's derives are passed in already built.
 */
package com.huawei.wsf.redos.strategy;

import com.huawei.wsf.redos.derives.Derive;
import com.huawei.wsf.redos.regexp.RegexCharSet;

public interface Strategy {

    Derive element(String ele);

    Derive charClass(RegexCharSet regexCharSet, boolean including);

    Derive optional(Derive derive);

    Derive or(Derive regExpA, Derive regExpB);

    Derive seq(Derive regExpA, Derive regExpB);

    Derive repeat(Derive elementDerive, Derive substituteDerive, int repeatTimesAtLeast, int repeatTimesAtMost);
}
