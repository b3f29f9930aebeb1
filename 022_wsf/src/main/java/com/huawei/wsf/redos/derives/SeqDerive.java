/*
 * Joins two derives by concatenation: each value is one front value followed by one back value.
 * Both iterators advance together, and whichever runs out first restarts from its beginning.
 * Iteration stops once count reaches size, or as soon as both iterators are exhausted at the same
 * step. size is the product of the two sizes clamped to Integer.MAX_VALUE, or the other side's
 * size when one side has size 0.
 */
package com.huawei.wsf.redos.derives;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 顺序索引衍生
 */
public class SeqDerive implements Derive {
    private final Derive front;
    private final Derive back;

    public SeqDerive(Derive front, Derive back) {
        this.front = front;
        this.back = back;
    }

    @Override
    public Iterator<String> iterator() {
        return new SeqIter(front, back);
    }

    @Override
    public int size() {
        // A side of size 0 contributes nothing, so the other side's size is used instead of a zero
        // product: sizes 0 and 4 give 4, and sizes 2 and 3 give 6.
        if (front.size() == 0) {
            return back.size();
        } else if (back.size() == 0) {
            return front.size();
        }
        return (int) Math.min(Integer.MAX_VALUE, (long) front.size() * back.size());
    }

    @Override
    public boolean isEmpty() {
        return front.isEmpty() && back.isEmpty();
    }

    @Override
    public String toString() {
        return DeriveUtils.toNormalize(this);
    }

    private static class SeqIter implements Iterator<String> {
        private final Derive front;
        private final Derive back;
        int size;
        int count;
        private Iterator<String> frontIter;
        private Iterator<String> backIter;

        SeqIter(Derive front, Derive back) {
            count = 0;
            this.front = front;
            this.back = back;
            frontIter = front.iterator();
            backIter = back.iterator();
            // size,如果front的size过大，在Int为恰好工作即可
            size = front.size() == 0 ? back.size() : back.size() == 0 ? front.size()
                : (int) Math.min(Integer.MAX_VALUE, (long) front.size() * back.size());
        }

        @Override
        public boolean hasNext() {
            // Trace with front a,b and back x,y,z (size 6): ax, by, az, bx, ay, bz, and then count
            // reaches 6. With front a,b and back x,y, both iterators end together after ax and by,
            // so only two values come out.
            return (frontIter.hasNext() || backIter.hasNext()) && count < size;
        }

        @Override
        public void remove() {
            throw new IllegalStateException();
        }

        @Override
        public String next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }

            // Restarting here, before appending, is what lets the shorter side cycle against the
            // longer one.
            if (!frontIter.hasNext()) {
                frontIter = front.iterator();
            }
            if (!backIter.hasNext()) {
                backIter = back.iterator();
            }
            StringBuilder stringBuilder = new StringBuilder();
            // These guards skip a side that has no values, so an empty front yields back's values
            // unchanged.
            if (frontIter.hasNext()) {
                stringBuilder.append(frontIter.next());
            }
            if (backIter.hasNext()) {
                stringBuilder.append(backIter.next());
            }
            count = count + 1;
            return stringBuilder.toString();
        }
    }
}
