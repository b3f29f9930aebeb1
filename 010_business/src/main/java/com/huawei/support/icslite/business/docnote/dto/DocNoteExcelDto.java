package com.huawei.support.icslite.business.docnote.dto;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;
import com.alibaba.excel.annotation.write.style.ContentStyle;
import com.huawei.support.icslite.business.common.dto.ExcelExportMark;
import com.huawei.support.icslite.business.docnote.constant.DocNoteConstants;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

/**
 * 通用的文档补充笔记Excel类
 */
@Getter
@Setter
@ColumnWidth(DocNoteConstants.EXCEL_COLUMN_SIZE)
@ContentStyle(dataFormat = 49)
public class DocNoteExcelDto implements ExcelExportMark {
    /**
     * 备注id
     */
    @ExcelProperty(index = 0)
    private String remarkId;

    /**
     * 文档补充笔记标题
     */
    @ExcelProperty(index = 1)
    @NotBlank
    @Length(max = 100)
    @Pattern(regexp = "^[^|`<>\\\\\"\']+$")
    private String title;

    /**
     * 文档补充笔记内容
     */
    @ExcelProperty(index = 2)
    @Length(max = 1000)
    private String content;

    /**
     * 创建时间
     */
    @ExcelProperty(index = 3)
    @Length(max = 20)
    private String createTime;

    /**
     * 最新修改时间
     */
    @ExcelProperty(index = 4)
    @Length(max = 20)
    private String lastModifyTime;

    /**
     * 库ID
     */
    @ExcelProperty(index = 6)
    @Length(max = 200)
    private String libId;

    /**
     * 库版本
     */
    @ExcelProperty(index = 7)
    @ColumnWidth(10)
    @Length(max = 100)
    private String libV;

    /**
     * topicId
     */
    @ExcelProperty(index = 10)
    @Length(max = 200)
    private String topicId;

    /**
     * topic链接
     */
    @ExcelProperty(index = 11)
    @Length(max = 300)
    private String topicUrl;

    /**
     * 库名
     */
    @ExcelProperty(index = 14)
    @Length(max = 1000)
    private String libName;

    /**
     * 产品名称
     */
    @ExcelProperty(index = 15)
    @NotBlank
    @Length(max = 100)
    private String productName;

    /**
     * 产品版本
     */
    @ExcelProperty(index = 16)
    @NotBlank
    @Length(max = 100)
    private String productV;

    /**
     * 笔记的位置
     */
    @ExcelProperty(index = 17)
    @Length(max = 1500)
    private String remarkPosition;
}
