/*
 * Applies the '?' quantifier to whatever precedes it. With an empty literal buffer it wraps the
 * current node as optional. Otherwise only the last buffered character becomes optional and the
 * rest of the buffer is flushed first, so "ab?" makes just 'b' optional.
 */
package com.huawei.wsf.redos.processor;

import com.huawei.wsf.redos.base.RegexModel;
import com.huawei.wsf.redos.regexp.RegExp;
import com.huawei.wsf.redos.regexp.RegexElement;
import com.huawei.wsf.redos.regexp.RegexOptional;
import com.huawei.wsf.redos.regexp.RegexSeq;

/**
 * 可选操作符时的Processor
 */
public class OptionalProcessor extends Processor {
    @Override
    public void handle(RegexConvert processor, RegexModel regexModel, StringBuilder tempStr, Character ch,
        int level) {
        optional(tempStr, regexModel, processor);
    }

    private static void optional(StringBuilder tempStr, RegexModel regexModel, RegexConvert processor) {
        RegExp rootCopy = processor.getRootNode();
        RegExp currentCopy = processor.getCurNode();
        // The '?' is removed only when it is actually at the head, which guards the empty-input
        // case.
        if (!regexModel.isEmpty() && regexModel.getProcessStr().charAt(0) == '?') {
            deleteToken(regexModel, "?");
        }
        RegExp operand;
        // The buffer is empty, for example right after a group or class, so the quantifier applies
        // to an existing node.
        if (tempStr.length() == 0) {
            operand = currentCopy;
            currentCopy = RegexOptional.clone(operand);
            operand = currentCopy;
            // When the wrapped node reports itself empty, the root becomes the operand instead.
            if (operand.isEmpty()) {
                operand = rootCopy;
            }
            currentCopy = RegexOptional.clone(operand);
        } else {
            // For the buffer "ab", the operand becomes the element "b" and the buffer shrinks to
            // "a". That "a" is appended to the current node, which is then folded into the root.
            operand = getLastCharacterAsExpression(tempStr, rootCopy, currentCopy);
            currentCopy = RegexSeq.clone(currentCopy, RegexElement.clone(tempStr.toString())).toNormalize();

            RegExp exp = RegexOptional.clone(operand);
            rootCopy = RegexSeq.clone(rootCopy, currentCopy).toNormalize();
            currentCopy = exp;
            tempStr.setLength(0);
        }
        processor.setRootNode(rootCopy);
        processor.setCurNode(currentCopy);
    }

    /**
     * Turns the last buffered character into a single-element expression and removes it from the buffer.
     */
    private static RegExp getLastCharacterAsExpression(StringBuilder strBuilder, RegExp root, RegExp current) {
        // The caller reaches this method only with a non-empty buffer, so this index is at least
        // 0.
        int mostIndex = strBuilder.length() - 1;
        final char ch = strBuilder.charAt(mostIndex);
        strBuilder.setLength(mostIndex);
        RegExp operand = RegexElement.clone(String.valueOf(ch));
        RegexSeq.clone(root, current).toNormalize();
        return operand;
    }
}
