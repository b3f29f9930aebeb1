/*
 * Handles a plain character by removing it from the input and appending it to the literal buffer.
 * Consecutive characters collect there until a special character flushes them as one element.
 */
package com.huawei.wsf.redos.processor;

import com.huawei.wsf.redos.base.RegexModel;

/**
 * 其他时的Processor
 */
public class OtherProcessor extends Processor {
    @Override
    public void handle(RegexConvert processor, RegexModel regexModel, StringBuilder tempStr, Character ch,
        int level) {
        processor(regexModel, tempStr, ch);
    }

    private void processor(RegexModel regexModel, StringBuilder tempStr, Character ch) {
        deleteChar(regexModel);
        tempStr.append(ch);
    }
}
