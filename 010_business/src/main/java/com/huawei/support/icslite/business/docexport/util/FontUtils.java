/*
 * Finds the folder of the bundled export fonts for a language by looking up a classpath resource
 * and turning its URL path into a plain path string. When the resource cannot be found, the single
 * method returns an empty string, so callers must handle that case.
 */
package com.huawei.support.icslite.business.docexport.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.util.HttpUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;

import java.io.File;
import java.net.URL;

/**
 * 导出字体工具类
 *
 */
public class FontUtils {
    private static final String ZH_FONT_PATH = "fonts" + File.separator + "zh";

    private static final String EN_FONT_PATH = "fonts" + File.separator + "en";

    private static final String FILE_PATH_SEPARATOR = "/";

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(FontUtils.class);

    /**
     * 获取文档字体路径
     *
     * @param lang 语言
     * @return 文档字体路径
     */
    public static String getFontsPath(String lang) {
        String fontsPath = "";
        // Only the exact value "zh" selects the Chinese font folder. Any other language, such as
        // "en" or "fr", falls back to the English one.
        URL fontsUrl = StringUtils.equals(lang, "zh")
            ? FontUtils.class.getClassLoader().getResource(ZH_FONT_PATH)
            : FontUtils.class.getClassLoader().getResource(EN_FONT_PATH);
        if (fontsUrl == null || StringUtils.isBlank(fontsUrl.getPath())) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Export get fonts path but path is blank.");
            return fontsPath;
        }
        // The URL path may hold escaped characters, so it is decoded before it is used as a file
        // path.
        fontsPath = HttpUtils.decode(fontsUrl.getPath());
        // Linux下面file:/指该文件所在的服务器
        if (StringUtils.startsWith(fontsPath, FILE_PATH_SEPARATOR)) {
            // 获取文件地址，从/开始
            fontsPath = StringUtils.replaceOnce(fontsPath, FILE_PATH_SEPARATOR, "");
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Export get fonts path and path is {0}.", new Object[] { fontsPath });
        return fontsPath;
    }
}
