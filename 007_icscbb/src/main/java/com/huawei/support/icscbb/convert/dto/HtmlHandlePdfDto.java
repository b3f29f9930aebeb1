package com.huawei.support.icscbb.convert.dto;

import com.aspose.words.BookmarksOutlineLevelCollection;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * html 另存为PDF参数
 *
 */
@NoArgsConstructor
@AllArgsConstructor
public class HtmlHandlePdfDto extends HtmlHandleBaseDto{
    /**
     * PdfBookmarkOptions 集合
     */
    @Setter
    @Getter
    private BookmarksOutlineLevelCollection outlineLevelCollection;
}
