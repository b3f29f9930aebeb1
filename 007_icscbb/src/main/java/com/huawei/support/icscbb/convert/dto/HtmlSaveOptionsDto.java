package com.huawei.support.icscbb.convert.dto;

import com.aspose.words.BookmarksOutlineLevelCollection;
import com.aspose.words.SaveOptions;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * html 转换pdf时用到的参数
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HtmlSaveOptionsDto {
    /**
     * pdf参数
     */
    private SaveOptions saveOptions;

    /**
     * PdfBookmarkOptions 集合
     */
    private BookmarksOutlineLevelCollection outlineLevels;
}
