/*
 * A HashSet of strings capped at maxCapacity: each add method checks isFull first, so the set
 * stops growing at the cap and later values are dropped without error. The varargs constructor
 * sizes the table from the summed sizes of the given derives and fills it by iterating each derive
 * in turn. clone uses this to copy one Derive into a bounded, de-duplicated set.
 */
package com.huawei.wsf.redos.derives;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 基于HashSet的衍生集合，固定size的HashSet
 */
public class DeriveHashSet extends HashSet<String> implements DeriveSet {
    private static final long serialVersionUID = -7325678370206989640L;
    final int maxCapacity;

    public DeriveHashSet(int initialCapacity, int maxCapacity) {
        // The initial table size is clamped to maxCapacity, so a huge summed size does not
        // allocate more than the set may ever hold.
        super(Math.min(initialCapacity, maxCapacity));
        this.maxCapacity = maxCapacity;
    }

    public DeriveHashSet(int maxCapacity, Derive... subUnits) {
        this(capacity(subUnits), maxCapacity);
        Set<String> set = this;
        for (Derive compo : subUnits) {
            for (String value : compo) {
                // This call goes to the overridden add, so the cap also applies during
                // construction.
                set.add(value);
            }
        }
    }

    public static DeriveSet clone(int maxCapacity, Derive start) {
        return new DeriveHashSet(maxCapacity, start);
    }

    /**
     * Sums in a long to avoid int overflow, then adds one and clamps: sizes 3 and 5 give 9, and
     * two sizes of Integer.MAX_VALUE give Integer.MAX_VALUE.
     */
    private static int capacity(Derive... mayUnits) {
        long capacity = 0;
        for (Derive mayUnit : mayUnits) {
            capacity = capacity + mayUnit.size();
        }
        return (int) Math.min(capacity + 1, Integer.MAX_VALUE);
    }

    @Override
    public void addAll(Derive add) {
        for (String val : add) {
            if (isFull()) {
                break;
            }
            add(val);
        }
    }

    @Override
    public boolean addAll(Collection<? extends String> c) {
        // Fast path when everything fits. Otherwise values are added one at a time until the cap,
        // and the method returns true if any value was added.
        if (c.size() + size() <= maxCapacity) {
            return super.addAll(c);
        } else {
            boolean changed = false;
            for (String s : c) {
                if (isFull()) {
                    break;
                }
                changed |= add(s);
            }
            return changed;
        }
    }

    @Override
    public final boolean add(String val) {
        if (!isFull()) {
            return super.add(val);
        }

        return false;
    }

    @Override
    public boolean isFull() {
        return this.size() >= maxCapacity;
    }
}
