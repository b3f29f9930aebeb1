package com.huawei.wsf.redos.processor;

import com.huawei.wsf.redos.base.RegexModel;

public class RightBracesProcessor extends Processor {
    /**
     * handle with regex process
     *
     * @param processor regex convert
     * @param regexModel regex model
     * @param tempStr temp group string
     * @param ch each character of the regex
     * @param deep group dept
     */
    @Override
    public void handle(RegexConvert processor, RegexModel regexModel, StringBuilder tempStr, Character ch, int deep) {
        rightBracket(regexModel, deep);
    }

    /**
     * @param regexModel regex model
     * @param deep group dept
     */
    private static void rightBracket(RegexModel regexModel, int deep) {
        deleteToken(regexModel, ")");
        if (deep == 0) {
            regexModel.error("Missing opening parantheses");
        }
    }
}
