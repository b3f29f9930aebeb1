package com.huawei.wsf.redos.processor;

import com.huawei.wsf.redos.base.RegexModel;
import com.huawei.wsf.redos.regexp.RegExp;
import com.huawei.wsf.redos.regexp.RegexElement;
import com.huawei.wsf.redos.regexp.RegexIterRepeat;
import com.huawei.wsf.redos.regexp.RegexSeq;

/**
 * 重复操作符(*, +, {n,m})时的Processor
 */
public class RepeatProcessor extends Processor {
    @Override
    public void handle(RegexConvert processor, RegexModel regexModel, StringBuilder tempStr, Character ch,
        int level) {
        repeat(tempStr, regexModel, processor);
    }

    private static void repeat(StringBuilder tempStr, RegexModel regexModel, RegexConvert processor) {
        RegExp rootCopy = processor.getRootNode();
        RegExp currentCopy = processor.getCurNode();
        int[] bounds = parseBounds(regexModel);
        // A lazy '?' or possessive '+' after the quantifier derives the same samples.
        if (!regexModel.isEmpty() && "?+".indexOf(regexModel.getProcessStr().charAt(0)) != -1) {
            deleteChar(regexModel);
        }
        RegExp operand;
        if (tempStr.length() == 0) {
            // No pending literals: the operand is the last built node, such as a group or class.
            operand = currentCopy;
            if (operand.isEmpty()) {
                operand = rootCopy;
                rootCopy = RegexElement.EMPTY;
            }
        } else {
            // With pending literals only the last character repeats, as in "ab*".
            int last = tempStr.length() - 1;
            operand = RegexElement.clone(String.valueOf(tempStr.charAt(last)));
            tempStr.setLength(last);
            rootCopy = RegexSeq.clone(rootCopy, currentCopy).toNormalize();
            rootCopy = RegexSeq.clone(rootCopy, RegexElement.clone(tempStr.toString())).toNormalize();
            tempStr.setLength(0);
        }
        if (operand.isEmpty()) {
            regexModel.error("Dangling meta character before quantifier");
        }
        // The repeat stays the current node, so a following quantifier nests on it.
        processor.setRootNode(rootCopy);
        processor.setCurNode(RegexIterRepeat.clone(operand, bounds[0], bounds[1]));
    }

    private static int[] parseBounds(RegexModel regexModel) {
        char ch = deleteChar(regexModel);
        if (ch == '*') {
            return new int[] {0, Integer.MAX_VALUE};
        }
        if (ch == '+') {
            return new int[] {1, Integer.MAX_VALUE};
        }
        String rest = regexModel.getProcessStr();
        int close = rest.indexOf('}');
        if (close < 0) {
            regexModel.error("Missing '}' of a repetition");
        }
        String body = rest.substring(0, close);
        deleteToken(regexModel, body + "}");
        try {
            int comma = body.indexOf(',');
            if (comma < 0) {
                int times = Integer.parseInt(body.trim());
                return new int[] {times, times};
            }
            int begin = Integer.parseInt(body.substring(0, comma).trim());
            String endStr = body.substring(comma + 1).trim();
            int end = endStr.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(endStr);
            if (end < begin) {
                regexModel.error("Illegal repetition range {" + body + "}");
            }
            return new int[] {begin, end};
        } catch (NumberFormatException e) {
            regexModel.error("Illegal repetition {" + body + "}", e);
            return new int[0];
        }
    }
}
