/*
 * Handles a backslash escape at the head of the input. A predefined class such as \d or \S first
 * flushes the buffered literal text into the root sequence and then becomes the current node. Word
 * boundaries and backreferences are reported through the model's error call. Any other escape is
 * unescaped and appended to the literal buffer. The updated root and current nodes are written
 * back to the converter.
 */
package com.huawei.wsf.redos.processor;

import com.huawei.wsf.redos.base.RegexModel;
import com.huawei.wsf.redos.regexp.RegExp;
import com.huawei.wsf.redos.regexp.RegexCharClass;
import com.huawei.wsf.redos.regexp.RegexElement;
import com.huawei.wsf.redos.regexp.RegexSeq;

/**
 * 反斜杠时的Processor
 */
public class BackslashProcessor extends Processor {
    @Override
    public void handle(RegexConvert processor, RegexModel regexModel, StringBuilder tempStr, Character ch,
        int level) {
        backslash(regexModel, tempStr, processor);
    }

    private void backslash(RegexModel regexModel, StringBuilder tempStr, RegexConvert processor) {
        RegExp rootCopy = processor.getRootNode();
        RegExp currentCopy = processor.getCurNode();
        checkRegexModel(regexModel);
        // The character after the backslash picks the branch; for the input "\d+" it is 'd'.
        char ch = regexModel.getProcessStr().charAt(1);
        if ("dwsDWS".indexOf(ch) != -1) {
            RegexCharClass chClass = predefinedCharClass(regexModel);
            RegExp exp = RegexElement.clone(tempStr.toString());
            // The old current node is folded into the root before the buffered literal replaces
            // it. Doing this twice fixes the literal in place ahead of the class node.
            rootCopy = RegexSeq.clone(rootCopy, currentCopy).toNormalize();
            currentCopy = exp;
            tempStr.setLength(0);

            rootCopy = RegexSeq.clone(rootCopy, currentCopy).toNormalize();
            currentCopy = chClass;
        } else if ("bB".indexOf(ch) != -1) {
            deleteChar(regexModel);
            regexModel.error("Word boundary are not implemented yet!");
        } else if (ch >= '1' && ch <= '9') {
            deleteChar(regexModel);
            regexModel.error("Backreference (\\1 through \\9) are not supported yet!");
        } else {
            // unescapeCurrent consumes both the backslash and the escaped character, so "\n"
            // appends a newline and "\." appends '.'.
            tempStr.append(unescapeCurrent(regexModel));
        }
        processor.setRootNode(rootCopy);
        processor.setCurNode(currentCopy);
    }

    private void checkRegexModel(RegexModel regexModel) {
        if (regexModel.getProcessStr().length() < 2) {
            regexModel.error("Premature end of expression after \\");
        }
    }
}
