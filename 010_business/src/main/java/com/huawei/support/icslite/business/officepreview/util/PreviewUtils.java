/*
 * Builds the output paths for converted previews and classifies files by extension; getAsposePath
 * serves both path getters, and isOffice relies on getDocType.
 */
package com.huawei.support.icslite.business.officepreview.util;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.officepreview.constant.PreviewConstants;

import java.io.File;

/**
 * 预览工具类
 */
public class PreviewUtils {
    /**
     * 获取aspose转码路径
     *
     * @param resourcePath 预览存放根路径
     * @param docId        文档id
     * @param filePath     文件路径
     * @return 路径
     */
    public static String getAsposeDestPath(String resourcePath, String docId, String filePath) {
        return getAsposePath(resourcePath, docId, filePath, ".html");
    }

    /**
     * 获取aspose最终存放路径
     *
     * @param resourcePath 预览存放根路径
     * @param docId        文档id
     * @param filePath     文件路径
     * @return 路径
     */
    public static String getAsposeFinalDestPath(String resourcePath, String docId, String filePath) {
        return getAsposePath(resourcePath, docId, filePath, "_final.html");
    }

    /**
     * Example with "/" as separator: resourcePath "/r", docId "42" and filePath "docs/a.docx" give
     * "/r/42/aspose/docs/a.html", or "a_final.html" for the final path, when "docx" is in the
     * office list; a non-office path keeps its own extension, e.g. ".../aspose/docs/a.pdf".
     */
    private static String getAsposePath(String resourcePath, String docId, String filePath, String suffix) {
        // 替换分割路径
        String tmpFilePath = StringUtils.replace(filePath, "/", File.separator);
        if (isOffice(filePath)) {
            // Everything from the last dot on is replaced by the suffix.
            tmpFilePath = StringUtils.substring(tmpFilePath, 0, StringUtils.lastIndexOf(tmpFilePath, ".")) + suffix;
        }

        // 拼接路径
        return resourcePath + File.separator + docId + File.separator + "aspose" + File.separator + tmpFilePath;
    }

    /**
     * 获取文档格式
     *
     * @param filePath 文件全路径
     * @return 文档格式
     */
    public static String getDocType(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            return StringUtils.EMPTY;
        }
        // Only the last dot counts, so "a.tar.gz" yields "gz"; a trailing dot yields an empty
        // type.
        int index = StringUtils.lastIndexOf(filePath, ".");
        if (index == PreviewConstants.INDEX_OVER) {
            return StringUtils.EMPTY;
        }

        return StringUtils.substring(filePath, index + 1);
    }

    /**
     * 是否支持office预览
     *
     * @param filePath 文件全路径
     * @return true：支持，false：不支持
     */
    public static boolean isOffice(String filePath) {
        // The type is lowercased first, so "A.DOCX" and "a.docx" are treated alike; a blank path
        // or one without a dot yields an empty type.
        return PreviewConstants.OFFICE_DOC_FORMAT_LIST.contains(StringUtils.toRootLowerCase(getDocType(filePath)));
    }

}
