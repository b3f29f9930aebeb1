package com.huawei.support.icslite.business.docnote.dto;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;
import com.alibaba.excel.annotation.write.style.ContentStyle;
import com.huawei.support.icslite.business.docnote.constant.DocNoteConstants;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

/**
 * 补充笔记Excel类
 */
@Getter
@Setter
@ColumnWidth(DocNoteConstants.EXCEL_COLUMN_SIZE)
@ContentStyle(dataFormat = 49)
public class LiteDocNoteExcelDto extends DocNoteExcelDto {
    /**
     * 文档ID
     */
    @ExcelProperty(index = 5)
    @Length(max = 100)
    private String docId;

    /**
     * 主项目ID
     */
    @ExcelProperty(index = 8)
    @Length(max = 200)
    private String mainPidId;

    /**
     * pidId,即文档唯一编号
     */
    @ExcelProperty(index = 9)
    @Length(max = 200)
    private String pidId;

    /**
     * 商业统一ID
     */
    @ExcelProperty(index = 12)
    @Length(max = 200)
    private String projectId;

    /**
     * 库分类
     */
    @ExcelProperty(index = 13)
    @ColumnWidth(10)
    private String libType;

    /**
     * 发布时间
     */
    @ExcelProperty(index = 18)
    @ColumnWidth(15)
    @Length(max = 20)
    private String issueDate;

    /**
     * 语言
     */
    @ExcelProperty(index = 19)
    @ColumnWidth(10)
    @NotBlank
    @Pattern(regexp = "^(zh|en)$")
    private String lang;
}
