package com.huawei.support.icscbb.convert.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 段落dto
 *
 */
@Getter
@Setter
@Accessors(chain = true)
public class ParagraphDto {
    /**
     * 文字
     */
    private String text;
    /**
     * 左边距
     */
    private double leftIndent;

    /**
     * 右边距
     */
    private double rightIndent;

    /**
     * before 行距
     */
    private double spaceBefore;

    /**
     * after 行距
     */
    private double spaceAfter;

    /**
     * 行间距
     */
    private double lineSpacing;

    /**
     * 字体大小
     */
    private double fontSize;

    /**
     * 字体加粗
     */
    private boolean isBold;

}
