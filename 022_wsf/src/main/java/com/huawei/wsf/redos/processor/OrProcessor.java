/*
 * Handles alternation by recursion. On '|', everything parsed so far at this level is folded into
 * a single root. A new RegexConvert over the shared model then converts the rest at the same
 * level. The two results become the branches of an or-node that replaces the root, and the current
 * node is reset to empty.
 */
package com.huawei.wsf.redos.processor;

import com.huawei.wsf.redos.base.RegexModel;
import com.huawei.wsf.redos.regexp.RegExp;
import com.huawei.wsf.redos.regexp.RegexElement;
import com.huawei.wsf.redos.regexp.RegexOr;
import com.huawei.wsf.redos.regexp.RegexSeq;

/**
 * 或符号使用的Processor
 */
public class OrProcessor extends Processor {
    @Override
    public void handle(RegexConvert processor, RegexModel regexModel, StringBuilder tempStr, Character ch,
        int level) {
        option(tempStr, level, regexModel, processor);
    }

    private static void option(StringBuilder tempStr, int level, RegexModel regexModel, RegexConvert processor) {
        RegExp rootCopy = processor.getRootNode();
        RegExp currentCopy = processor.getCurNode();
        deleteToken(regexModel, "|");

        if (tempStr.length() >= 0) {
            RegExp exp = RegexElement.clone(tempStr.toString());
            rootCopy = RegexSeq.clone(rootCopy, currentCopy).toNormalize();
            currentCopy = exp;
            tempStr.setLength(0);
        }

        rootCopy = RegexSeq.clone(rootCopy, currentCopy).toNormalize();
        RegExp operand = rootCopy;
        RegexConvert converter = new RegexConvert(regexModel);
        // The right side itself nests on any further '|', so "a|b|c" becomes a|(b|c).
        rootCopy = RegexOr.clone(operand, converter.convert(level));
        currentCopy = RegexElement.EMPTY;

        processor.setRootNode(rootCopy);
        processor.setCurNode(currentCopy);
    }
}
