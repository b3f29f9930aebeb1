/*
 * Parses a parenthesised group by recursion. After the opening token is consumed and buffered
 * literals are flushed, a fresh RegexConvert over the same model converts the group body at level
 * + 1. It stops once it has handled a ')'. The returned tree becomes the current node, so a
 * following '?' wraps the whole group.
 */
package com.huawei.wsf.redos.processor;

import com.huawei.wsf.redos.base.RegexModel;
import com.huawei.wsf.redos.regexp.RegExp;
import com.huawei.wsf.redos.regexp.RegexElement;
import com.huawei.wsf.redos.regexp.RegexSeq;

/**
 * 编组时使用的Processor
 */
public class GroupProcessor extends Processor {
    @Override
    public void handle(RegexConvert processor, RegexModel regexModel, StringBuilder tempStr, Character ch,
        int level) {
        group(tempStr, level, regexModel, processor);
    }

    private static void group(StringBuilder tempStr, int level, RegexModel regexModel, RegexConvert processor) {
        RegExp rootCopy = processor.getRootNode();
        RegExp currentCopy = processor.getCurNode();
        // A non-capturing "(?:" produces the same node as a plain "(". Any other "(?" form is
        // reported as unsupported just below.
        if (regexModel.getProcessStr().startsWith("(?:")) {
            deleteToken(regexModel, "(?:");
        } else {
            deleteToken(regexModel, "(");
        }
        if (!regexModel.isEmpty() && regexModel.getProcessStr().charAt(0) == '?') {
            regexModel.error("Advanced syntax (expressions starting with '(?') is not yet supported");
        }
        if (tempStr.length() >= 0) {
            RegExp exp = RegexElement.clone(tempStr.toString());
            rootCopy = RegexSeq.clone(rootCopy, currentCopy).toNormalize();
            currentCopy = exp;
            tempStr.setLength(0);
        }
        RegexConvert processorX = new RegexConvert(regexModel);
        // The nested converter shares this model, so it consumes the group body from the same
        // input that this converter reads next.
        RegExp exp = processorX.convert(level + 1);
        rootCopy = RegexSeq.clone(rootCopy, currentCopy).toNormalize();
        currentCopy = exp;
        tempStr.setLength(0);

        processor.setRootNode(rootCopy);
        processor.setCurNode(currentCopy);
    }
}
