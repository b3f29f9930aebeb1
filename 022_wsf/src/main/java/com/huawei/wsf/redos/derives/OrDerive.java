/*
 * Chains two derives: iteration yields all values of the first, then all values of the second,
 * keeping duplicates. size adds the two sizes in long arithmetic and clamps to Integer.MAX_VALUE,
 * so sizes Integer.MAX_VALUE and 1 give Integer.MAX_VALUE. Each iterator call creates fresh
 * iterators over both children.
 */
package com.huawei.wsf.redos.derives;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 选择元素衍生
 */
public class OrDerive implements Derive {
    private final Derive deriveA;
    private final Derive deriveB;

    public OrDerive(Derive deriveA, Derive deriveB) {
        this.deriveA = deriveA;
        this.deriveB = deriveB;
    }

    @Override
    public boolean isEmpty() {
        // One non-empty branch is enough to produce values, so this is true only when both
        // branches are empty.
        return deriveA.isEmpty() && deriveB.isEmpty();
    }

    @Override
    public int size() {
        return (int) Math.min((long) deriveA.size() + deriveB.size(),
                Integer.MAX_VALUE);
    }

    @Override
    public Iterator<String> iterator() {
        return new OrIter(deriveA, deriveB);
    }

    @Override
    public String toString() {
        return DeriveUtils.toNormalize(this);
    }

    private static class OrIter implements Iterator<String> {
        private final Iterator<String> deriveA;
        private final Iterator<String> deriveB;

        OrIter(Derive deriveA, Derive deriveB) {
            this.deriveA = deriveA.iterator();
            this.deriveB = deriveB.iterator();
        }

        @Override
        public boolean hasNext() {
            return deriveA.hasNext() || deriveB.hasNext();
        }

        @Override
        public String next() {
            if (!this.hasNext()) {
                throw new NoSuchElementException();
            }
            // Drains the first iterator completely before touching the second, which fixes the
            // output order.
            if (deriveA.hasNext()) {
                return deriveA.next();
            } else {
                return deriveB.next();
            }
        }

        @Override
        public void remove() {
            throw new IllegalStateException();
        }
    }
}
