/*
 * Turns one parser output line into its text and line range. If the line ends with a LINE_TAG
 * suffix holding two comma-separated numbers, the suffix is cut off and the numbers become
 * startLine and endLine. Otherwise the whole line becomes the text and the range is left as it
 * was, so a reused instance needs reset before each buildFromText.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import com.huawei.his.xarmor.dm.sdk.constants.Constant;

import lombok.Getter;

/**
 * 一行解析后的代码：去掉行号附加信息（LINE:起始行,结束行）后的文本及其行号范围
 */
@Getter
public class DataLineEntity {
    private String text;

    /**
     * -1 表示没有行号信息
     */
    private int startLine = -1;

    private int endLine = -1;

    /**
     * 清空上一行的内容
     */
    public void reset() {
        this.text = null;
        this.startLine = -1;
        this.endLine = -1;
    }

    /**
     * 从带行号附加信息的文本中取出行号，text 为去掉附加信息后的内容
     *
     * @param lineText 解析器输出的一行
     */
    public void buildFromText(String lineText) {
        this.text = lineText;
        if (lineText == null || lineText.length() < Constant.LINE_TAG_LEN) {
            return;
        }
        int tagIndex = lineText.length() - Constant.LINE_TAG_LEN;
        if (!lineText.startsWith(Constant.LINE_TAG, tagIndex)) {
            return;
        }
        String[] lines = lineText.substring(tagIndex + Constant.LINE_TAG.length()).split(",");
        try {
            int start = Integer.parseInt(lines[0]);
            int end = Integer.parseInt(lines[1]);
            // Both numbers are assigned only after both parse, so a bad second number leaves no
            // half-updated range.
            this.startLine = start;
            this.endLine = end;
            this.text = lineText.substring(0, tagIndex);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException exception) {
            this.text = lineText;
        }
    }
}
