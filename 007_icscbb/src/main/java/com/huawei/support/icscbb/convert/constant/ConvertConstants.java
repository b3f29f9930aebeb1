/*
 * Shared constants for document conversion: language codes, the license file name, file suffixes,
 * path separators, result flags and task types. Values built with File.separator adapt to the
 * running platform.
 */
package com.huawei.support.icscbb.convert.constant;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface ConvertConstants {

    /**
     * 语言标识
     */
    String LANG_ZH = "zh";
    String LANG_EN = "en";

    /**
     * license文件名
     */
    String LICENSE = "Aspose.Total.Java.lic";

    /**
     * 文件后缀名
     */
    String HTML_FILE_SUFFIX_WITH_DOT = ".html";
    String HTML_FILE_SUFFIX = "html";
    String HTM_FILE_SUFFIX = "htm";
    String DOC_FILE_SUFFIX = "doc";
    String DOCX_FILE_SUFFIX = "docx";
    String PDF_FILE_SUFFIX = "pdf";
    String HTML_NODENAME_DOCTYPE = "#doctype";

    /**
     * 文件路径拼接方式
     */
    String FILE_PATH_LEFT_SPLIT_STR = "\\";
    String FILE_PATH_RIGHT_SPLIT_STR = "/";
    String FILE_PATH_RELATIVE_WITH_DOT = "../";

    /**
     * 转换过程及结果文件相关常量
     */
    String TEMP_MAIN_DIRECTORY_NAME = File.separator + "convert";
    String CUSTOMIZED_CSS_TXT_NAME = "css" + File.separator + "customized.css";
    String HTTP_START = "http://";
    /**
     * The list is unmodifiable, so add() throws. It holds mostly dotted file suffixes plus the
     * "javascript:" prefix.
     */
    List<String> EXTERNAL_RESOURCES_SUFFIX_LIST =
            Collections.unmodifiableList(Arrays.asList(".htm", ".html", ".pdf",
                    "javascript:", ".xlsx", ".xls", ".pptx", ".ppt", ".docx", ".doc", ".zip", ".rar",
                    ".hwics", ".jar", ".exe", ".bat:", ".wmv", ".qt", ".mpg", ".mpeg", ".mov", ".aiff",
                    ".ram", ".mid"));

    /**
     * 转换结果相关常亮
     */
    String CONVERT_SUCCESS_FLAG_KEY_NAME = "successFlag";
    /**
     * Result flags are strings, not numbers: "2" partial, "1" success, "0" failure.
     */
    String CONVERT_FLAG_PART_SUCCESS = "2";
    String CONVERT_FLAG_SUCCESS = "1";
    String CONVERT_FLAG_FAIL = "0";

    /**
     * 任务类型
     */
    String TASK_TYPE_CUSTOMIZE = "customize";
    String TASK_TYPE_PID = "pid";

    /**
     * 转换单个文档超时时间限制
     */
    long CONVERT_PROCESS_TIMEOUT = 180;
}
