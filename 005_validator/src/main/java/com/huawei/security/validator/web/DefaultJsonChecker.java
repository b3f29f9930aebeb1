/*
 * Estimates how many objects a JSON string holds and checks that its brackets balance, in one pass
 * without a full parse. preCheck strips whitespace and the word null, then count walks the
 * characters, skipping escaped characters and quoted text. Two stacks are shared through the walk:
 * dq holds the open brackets and must end empty, and validObject holds one flag per open array
 * telling whether it has countable elements. A bracket mismatch yields -1, which preCheck reports
 * as a failed check.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.util.EmptyUtils;

import java.util.Deque;
import java.util.LinkedList;

/**
 * Json数据判定处理器
 *
 */
public class DefaultJsonChecker implements JsonChecker {
    /**
     * 双引号字符
     */
    private static final char QUOTE_CHAR = '"';

    /**
     * 左括号字符
     */
    private static final char START_OBJECT = '{';

    /**
     * 右括号字符
     */
    private static final char END_OBJECT = '}';

    /**
     * 左中括号字符
     */
    private static final char START_ARRAY = '[';

    /**
     * 右中括号字符
     */
    private static final char END_ARRAY = ']';

    /**
     * 转译字符
     */
    private static final char ESCAPE_CHAR = '\\';

    /**
     * 逗号字符
     */
    private static final char COMMA = ',';

    @Override
    public boolean preCheck(String jsonStr, int maxObjSize) {
        // Null, empty or too-short input passes without being counted.
        if (EmptyUtils.isEmpty(jsonStr) || jsonStr.length() < COMMON_CONFIG_BEAN.getMinJsonCheckLength()) {
            return true;
        }

        // 统计Json中的对象使用
        long jsonObjNum = countJsonObjSize(jsonStr);
        if (jsonObjNum == -1) {
            return false;
        }

        // Integer.MIN_VALUE means there is no per-rule limit, so the configured maximum applies;
        // for example, 5 objects against a maxObjSize of 3 fails.
        return maxObjSize == Integer.MIN_VALUE
                ? jsonObjNum <= COMMON_CONFIG_BEAN.getJsonObjMaxSize()
                : jsonObjNum <= maxObjSize;
    }

    /**
     * 统计Json中对象的数量
     *
     * @param jsonStr Json对象字符串
     * @return long
     */
    private long countJsonObjSize(String jsonStr) {
        // 待处理的Json数据  去除空格和null关键字
        Deque<Boolean> validObject = new LinkedList<>();
        Deque<Character> dq = new LinkedList<>();
        // Whitespace and the word null are also removed inside quoted values, so "nullable" is
        // scanned as able; quotes and brackets are kept.
        long count =  count(jsonStr.replaceAll("(\\s|null)", "").toCharArray(), validObject, dq);
        if (!dq.isEmpty()) {
            return -1;
        } else {
            return count;
        }
    }

    private long count(final char[] charCopy, Deque<Boolean> validObject, Deque<Character> dq){
        int idx = 0;
        long count = 0;
        boolean isInQuote = false;
        while (idx < charCopy.length) {
            // This runs before any skip, so a quote or escape character can also set the flag of
            // the innermost array.
            dealStatus(validObject, charCopy[idx]);
            // The backslash and the character after it are both skipped, even outside quotes; a
            // trailing backslash ends the loop.
            if (charCopy[idx] == ESCAPE_CHAR) {
                // 跳过转译字符
                idx += 2;
                continue;
            }
            if (charCopy[idx] == QUOTE_CHAR || isInQuote) {
                if(charCopy[idx] == QUOTE_CHAR){
                    isInQuote = !isInQuote;
                }
                idx++;
                continue;
            }
            count = getCount(charCopy, validObject, dq, count, idx);
            if (count == -1) {
                return count;
            } else {
                idx++;
            }
        }
        return dq.isEmpty() ? count : -1;
    }

    /**
     * Counts array elements rather than the objects inside arrays: a comma or ] in a flagged array
     * adds one, and { adds one only when it is not directly inside an array. For example,
     * [{"a":1},{"b":2}] reaches 1 at the comma and 2 at ], while {"a":{"b":1}} gives 2 from its
     * two braces.
     */
    private long getCount(final char[] charCopy, Deque<Boolean> validObject, Deque<Character> dq, long count, int idx) {
        switch (charCopy[idx]) {
            case COMMA:
                count = processComma(count, validObject, dq);
                break;
            case START_ARRAY:
                validObject.push(false);
                dq.push(charCopy[idx]);
                break;
            case END_ARRAY:
                if (processRightBracket(dq, START_ARRAY)) {
                    return -1;
                }
                count = getCount(count, validObject);
                break;
            case START_OBJECT:
                count = processLeftBracket(count, dq, charCopy[idx]);
                break;
            case END_OBJECT:
                if (processRightBracket(dq, START_OBJECT)){
                    return -1;
                }
                break;
            default:
                break;
        }
        return count;
    }

    /**
     * Only a false flag is rewritten, so the first character that is not [, ] or a comma sets the
     * flag to true, and it stays true until ] pops it; [] and [[1]] leave the outer flag false.
     */
    private void dealStatus(Deque<Boolean> validObject, char curr){
        // 处理 { }内部 是 数组或者对象的 情况,如果遇到{ } [ ]则视为非对象 即false
        // 目的是为了处理 {[ 1, {},  ],[ {} ]，2 }] 类似情况 放l列表的size就是3
        if (!validObject.isEmpty() && !validObject.peek()) {
            validObject.pop();
            validObject.push(isObjectChar(curr));
        }
    }

    private long processComma(long count, Deque<Boolean> validObject, Deque<Character> dq) {
        if (!dq.isEmpty() && dq.peek().equals(START_ARRAY)) {
            if (!validObject.isEmpty() && validObject.peek()) {
                count++;
            }
        }
        return count;
    }

    private long getCount(long count, Deque<Boolean> validObject){
        if (!validObject.isEmpty() && validObject.peek()) {
            count++;
        }
        validObject.pop();
        return count;
    }

    private boolean isObjectChar(char curr) {
        return curr != START_ARRAY && curr != END_ARRAY && curr != COMMA;
    }

    private boolean processRightBracket(Deque<Character> dq, char cha){
        if (!dq.isEmpty() && dq.peek().equals(cha)) {
            dq.pop();
            return false;
        }
        return true;
    }

    private long processLeftBracket(long count, Deque<Character> dq, char curr) {
        if (dq.isEmpty() || !dq.peek().equals(START_ARRAY)) {
            count++;
        }
        dq.push(curr);
        return count;
    }
}
