/*
 * Produces single-character strings from a RegexCharSet: either the set's own characters or, when
 * including is false, each character with code 33 through 127 that the set lacks. Characters go
 * into a fixed array and size counts the filled slots. The iterator walks only those slots and
 * yields each one as a one-character String.
 */
package com.huawei.wsf.redos.derives;

import com.huawei.wsf.redos.base.Constants;
import com.huawei.wsf.redos.regexp.RegexCharSet;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 字符衍生器，对字符进行衍生
 */
public class CharDerive implements Derive {
    private final char[] chs;
    private int size = 0;

    /**
     * An empty set gives an empty derive in both modes, so the complement of an empty set is empty
     * rather than the full 33..127 range.
     */
    public CharDerive(RegexCharSet characters, boolean including) {
        if (characters.isEmpty()) {
            chs = new char[0];
        } else if (including) {
            // The array is sized to the set so that each member gets a slot; RegexCharSet's
            // iteration order decides the output order.
            chs = new char[characters.size()];
            for (char ch : characters) {
                addDeriveIncluding(ch);
            }
        } else {
            // Sized for every in-range char; slots that end up unused are hidden by
            // size.
            chs = new char[Constants.DEFAULT_CAPACITY];
            addDeriveIncluding(characters);
        }
    }

    private void addDeriveIncluding(RegexCharSet set) {
        // Starting at 33 leaves out codes 0 through 32. For a set holding only 'a', this adds 94
        // chars: the 95 codes 33..127 minus 'a'.
        for (char c = 33; c < Constants.DEFAULT_CAPACITY; c++) {
            if (set.contains(c)) {
                continue;
            }
            addDeriveIncluding(c);
        }
    }

    private void addDeriveIncluding(char ch) {
        // Once the array is full, further chars are dropped instead of growing the array.
        if (this.size == chs.length) {
            return;
        }
        chs[this.size++] = ch;
    }

    /**
     * 是否为空，无需迭代器即可判断
     */
    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public Iterator<String> iterator() {
        // Passes size rather than chs.length, so unused trailing slots of the complement array are
        // never yielded.
        return new CharDeriveIter(chs, size());
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public String toString() {
        return DeriveUtils.toNormalize(this);
    }

    private static class CharDeriveIter implements Iterator<String> {
        private final char[] chs;
        private final int size;
        private int index = 0;

        CharDeriveIter(char[] chs, int size) {
            this.chs = chs;
            this.size = size;
        }

        @Override
        public boolean hasNext() {
            return index < size;
        }

        @Override
        public String next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return String.valueOf(chs[index++]);
        }

        @Override
        public void remove() {
            // Iteration is read-only: remove always throws.
            throw new IllegalStateException();
        }
    }
}
