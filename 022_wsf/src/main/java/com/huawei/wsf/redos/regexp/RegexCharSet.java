package com.huawei.wsf.redos.regexp;

import java.util.HashSet;

public class RegexCharSet extends HashSet<Character> {

    private static final long serialVersionUID = -7346678370206989640L;

    /**
     * Constructor.
     *
     * @param initialCapacity initialCapacity
     */
    public RegexCharSet(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * copy constructor.
     *
     * @param chs chs
     * @return RegexCharSet
     */
    public static RegexCharSet clone(String chs) {
        RegexCharSet set = new RegexCharSet(chs.length());
        for (int i = 0; i < chs.length(); i++) {
            set.add(chs.charAt(i));
        }
        return set;
    }

    /**
     * copy constructor.
     *
     * @param from from
     * @param to to
     * @return RegexCharSet
     */
    public static RegexCharSet clone(char from, char to) {
        if (to < from) {
            throw new IllegalArgumentException();
        }
        RegexCharSet set = new RegexCharSet(to - from + 1);
        for (int i = from; i <= to; i++) {
            set.add((char) i);
        }
        return set;
    }

    /**
     * digit set.
     *
     * @return RegexCharSet
     */
    public static RegexCharSet digitSet() {
        return clone('0', '9');
    }

    /**
     * word set.
     *
     * @return RegexCharSet
     */
    public static RegexCharSet wordSet() {
        RegexCharSet wordSet = digitSet();
        wordSet.addAll(clone('A', 'Z'));
        wordSet.addAll(clone('a', 'z'));
        wordSet.add('_');
        return wordSet;
    }

    /**
     * line break set.
     *
     * @return RegexCharSet
     */
    public static RegexCharSet lineBreakSet() {
        return clone("\r\n");
    }

    /**
     * white space set.
     *
     * @return RegexCharSet
     */
    public static RegexCharSet whiteSpaceSet() {
        return clone(" \t\n\u000b\f\r");
    }

    /**
     * reverse.
     *
     * @return RegexCharSet
     */
    public RegexCharSet reversed() {
        RegexCharSet reverse = new RegexCharSet(Math.max(0, 128 - size()));
        for (int i = 0; i < 128; i++) {
            if (!this.contains((char) i)) {
                reverse.add((char) i);
            }
        }
        return reverse;
    }
}
