package com.huawei.wsf.redos.derives;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 选择元素衍生
 */
public class OrDerive implements Derive {
    private final Derive da;
    private final Derive db;

    public OrDerive(Derive a, Derive b) {
        da = a;
        db = b;
    }

    @Override
    public boolean isEmpty() {
        // Empty only if both alternatives are empty.
        return da.isEmpty() && db.isEmpty();
    }

    @Override
    public int size() {
        // The sum is computed in long and clamped, so two large sizes cannot overflow.
        return (int) Math.min((long) da.size() + db.size(),
                Integer.MAX_VALUE);
    }

    @Override
    public Iterator<String> iterator() {
        return new OrIter(da, db);
    }

    @Override
    public String toString() {
        return DeriveUtils.toNormalize(this);
    }

    private static class OrIter implements Iterator<String> {
        private final Iterator<String> deriveA;
        private final Iterator<String> deriveB;

        OrIter(Derive sa, Derive sb) {
            deriveA = sa.iterator();
            deriveB = sb.iterator();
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
            // All of a comes before any of b. Duplicates are kept.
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
