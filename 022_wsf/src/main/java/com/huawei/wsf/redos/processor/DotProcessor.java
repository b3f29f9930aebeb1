/*
 * Turns an unescaped dot into a character class node. It consumes the '.', flushes any buffered
 * literal text into the root sequence, then makes a class over the line-break set the new current
 * node before writing both nodes back to the converter.
 */
package com.huawei.wsf.redos.processor;

import com.huawei.wsf.redos.base.RegexModel;
import com.huawei.wsf.redos.regexp.RegExp;
import com.huawei.wsf.redos.regexp.RegexCharClass;
import com.huawei.wsf.redos.regexp.RegexCharSet;
import com.huawei.wsf.redos.regexp.RegexElement;
import com.huawei.wsf.redos.regexp.RegexSeq;

/**
 * .点时的Processor
 */
public class DotProcessor extends Processor {
    @Override
    public void handle(RegexConvert processor, RegexModel regexModel, StringBuilder tempStr, Character ch,
        int level) {
        dotProcessor(regexModel, tempStr, processor);
    }

    private static void dotProcessor(RegexModel regexModel, StringBuilder tempStr, RegexConvert processor) {
        RegExp rootCopy = processor.getRootNode();
        RegExp currentCopy = processor.getCurNode();
        deleteToken(regexModel, ".");
        RegExp exp = RegexElement.clone(tempStr.toString());
        rootCopy = RegexSeq.clone(rootCopy, currentCopy).toNormalize();
        currentCopy = exp;
        tempStr.setLength(0);

        // The false flag builds an excluding class, in the same way as \D or [^...], so this
        // matches any character outside the line-break set.
        RegExp expX = new RegexCharClass(RegexCharSet.lineBreakSet(), false);
        rootCopy = RegexSeq.clone(rootCopy, currentCopy).toNormalize();
        currentCopy = expX;
        processor.setRootNode(rootCopy);
        processor.setCurNode(currentCopy);
    }
}
