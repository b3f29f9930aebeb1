/*
 * Handles a bracketed character class such as [a-z0-9]. Any buffered literal text is first flushed
 * into the root sequence. Processor.convert then parses the class up to its closing ']', and the
 * resulting class node becomes the current node.
 */
package com.huawei.wsf.redos.processor;

import com.huawei.wsf.redos.base.RegexModel;
import com.huawei.wsf.redos.regexp.RegExp;
import com.huawei.wsf.redos.regexp.RegexElement;
import com.huawei.wsf.redos.regexp.RegexSeq;

/**
 * 左中括号时的Processor
 */
public class LeftBracketProcessor extends Processor {
    @Override
    public void handle(RegexConvert processor, RegexModel regexModel, StringBuilder tempStr, Character ch,
        int level) {
        leftBracket(tempStr, regexModel, processor);
    }

    private void leftBracket(StringBuilder tempStr, RegexModel regexModel, RegexConvert processor) {
        RegExp rootCopy = processor.getRootNode();
        RegExp currentCopy = processor.getCurNode();

        RegExp exp = RegexElement.clone(tempStr.toString());
        rootCopy = RegexSeq.clone(rootCopy, currentCopy).toNormalize();
        currentCopy = exp;
        tempStr.setLength(0);

        // convert consumes everything from '[' through ']', including '^' negation, ranges,
        // escapes and \d-style subsets.
        RegExp chClass = convert(regexModel);
        rootCopy = RegexSeq.clone(rootCopy, currentCopy).toNormalize();
        currentCopy = chClass;
        processor.setRootNode(rootCopy);
        processor.setCurNode(currentCopy);
    }
}
