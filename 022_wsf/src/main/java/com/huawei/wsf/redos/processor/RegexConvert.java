/*
 * Builds an expression tree from a regex string by dispatching on the first unconsumed character
 * again and again. The model is shared with the nested converters that groups and alternation
 * create, so each of them consumes input in turn. Processors read and replace rootNode and
 * curNode. Literals collect in a temporary buffer, and each flush folds curNode into the root
 * sequence before the next node becomes current.
 */
package com.huawei.wsf.redos.processor;

import com.huawei.wsf.redos.base.RegexModel;
import com.huawei.wsf.redos.regexp.RegExp;
import com.huawei.wsf.redos.regexp.RegexElement;
import com.huawei.wsf.redos.regexp.RegexSeq;

/**
 * 正则表达式转换类
 */
public class RegexConvert {
    /**
     * This is the input cursor shared by reference with the nested converters, so their progress
     * is visible here.
     */
    private final RegexModel regexModel;
    /**
     * 根节点
     */
    private RegExp rootNode;
    /**
     * 当前节点
     */
    private RegExp curNode;

    /**
     * constructor
     *
     * @param regex 正则表达式
     */
    public RegexConvert(String regex) {
        this(new RegexModel(regex));
    }

    /**
     * constructor
     *
     * @param regex 正则模型
     */
    public RegexConvert(RegexModel regex) {
        this.regexModel = regex;
        this.rootNode = RegexElement.EMPTY;
        this.curNode = RegexElement.EMPTY;
    }

    /**
     * 获取根节点
     *
     * @return 根节点
     */
    public RegExp getRootNode() {
        return rootNode;
    }

    /**
     * 设置根节点
     *
     * @param rootNode 根节点
     */
    public void setRootNode(RegExp rootNode) {
        this.rootNode = rootNode;
    }

    /**
     * 获取当前节点
     *
     * @return 当前节点
     */
    public RegExp getCurNode() {
        return curNode;
    }

    /**
     * 设置当前节点
     *
     * @param curNode 当前节点
     */
    public void setCurNode(RegExp curNode) {
        this.curNode = curNode;
    }

    /**
     * 转换正则
     *
     * @param level 层级
     * @return 根节点
     */
    public RegExp convert(int level) {
        // Each call gets its own literal buffer, so text buffered inside a nested group never
        // leaks into the enclosing level.
        StringBuilder tempStr = new StringBuilder();
        while (!regexModel.isEmpty()) {
            char currentChar = regexModel.getProcessStr().charAt(0);
            Processor processor = ProcessorGenerator.getProcessor(currentChar);
            processor.handle(this, regexModel, tempStr, currentChar, level);
            // A ')' ends this level after its processor has run, returning control to the group
            // that created this converter.
            if (currentChar == ')') {
                break;
            }
        }
        // This is the final flush: leftover literals and curNode are folded into the root, so for
        // "ab" the root ends with the element "ab".
        RegExp regExp = RegexElement.clone(tempStr.toString());
        rootNode = RegexSeq.clone(rootNode, curNode).toNormalize();
        curNode = regExp;
        tempStr.setLength(0);

        rootNode = RegexSeq.clone(rootNode, curNode).toNormalize();
        // curNode is reset because the returned root already holds all the parsed content.
        curNode = RegexElement.EMPTY;

        return rootNode;
    }
}
