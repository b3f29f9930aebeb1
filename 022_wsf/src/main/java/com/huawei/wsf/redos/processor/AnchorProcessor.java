/*
 * Drops the '^' or '$' at the head of the input, so an anchor adds no node to the tree being
 * built.
 */
package com.huawei.wsf.redos.processor;

import com.huawei.wsf.redos.base.RegexModel;

/**
 * 锚点时的Processor
 */
public class AnchorProcessor extends Processor {
    @Override
    public void handle(RegexConvert processor, RegexModel regexModel, StringBuilder tempStr, Character ch,
        int level) {
        deleteChar(regexModel);
    }
}
