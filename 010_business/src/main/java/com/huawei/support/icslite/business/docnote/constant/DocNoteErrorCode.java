package com.huawei.support.icslite.business.docnote.constant;

/**
 * 文档相关的错误码
 */
public interface DocNoteErrorCode {
    /**
     * 导入文件后缀名错误
     */
    int SUFFIX_ERROR = 1001;

    /**
     * 导入文件大小错误
     */
    int FILE_SIZE_ERROR = 1002;

    /**
     * 导入文件文件错误
     */
    int IMPORT_FILE_ERROR = 1003;

    /**
     * 导入文件超过最大行数
     */
    int IMPORT_EXCEED_MAX_ROWS = 1004;
}
