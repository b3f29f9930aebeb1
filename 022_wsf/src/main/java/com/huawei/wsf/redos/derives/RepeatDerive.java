/*
 * Expands a derive by repetition: for each repeat count k from begin up to end inclusive, it
 * yields each inner value repeated k times, finishing one k before moving to the next. For inner
 * values "a" and "b" with begin 1 and end 2, iteration gives "a", "b", "aa", "bb". The iterator
 * re-creates the inner iterator at each step of k, so the inner derive must be iterable more than
 * once. size reports end minus begin through subtractExact, which throws ArithmeticException on
 * int overflow.
 */
package com.huawei.wsf.redos.derives;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 重复单位衍生
 * 对于以a^n为根对象，实际在重复为size+1
 */
public class RepeatDerive implements Derive {
    private final Derive derive;
    private final int begin;
    private final int end;

    public RepeatDerive(Derive derive, int begin, int end) {
        this.begin = begin;
        this.derive = derive;
        this.end = end;
    }

    @Override
    public Iterator<String> iterator() {
        return new RepeatIter(derive, begin, end);
    }

    @Override
    public int size() {
        return Math.subtractExact(end, begin);
    }

    @Override
    public boolean isEmpty() {
        return begin == 0 && end == 0;
    }

    @Override
    public String toString() {
        return DeriveUtils.toNormalize(this);
    }

    private static class RepeatIter implements Iterator<String> {
        private final Derive derive;
        private final int begin;
        private final int end;
        // 局部组件重复，全局按照步长递增
        private Iterator<String> elements;
        private int count;

        RepeatIter(Derive derive, int left, int right) {
            this.begin = left;
            this.end = right;
            this.derive = derive;
            elements = derive.iterator();
            count = 0;
        }

        @Override
        public String next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            String element = elements.next();
            // The initial capacity of begin+count chars comes from addExact, which throws rather
            // than passing a negative capacity; the builder grows for longer elements.
            StringBuilder sb = new StringBuilder(Math.addExact(begin, count));
            for (int i = 0; i < begin + count; i++) {
                sb.append(element);
            }
            // An empty result also moves to the next k. At k = 0 each value would repeat to "", so
            // only one empty string is emitted before k becomes 1.
            if (!elements.hasNext() || sb.length() == 0) {
                // end <= Integer.MAX_VALUE, so count < Integer.MAX_VALUE
                elements = derive.iterator();
                count = count + 1;
            }
            return sb.toString();
        }

        @Override
        public boolean hasNext() {
            return elements.hasNext() && begin + count <= end;
        }

        @Override
        public void remove() {
            throw new IllegalStateException();
        }
    }
}
