/*
 * Loads a customized CSS resource once, when the class is initialized, and hands out that cached
 * text. ResourceFileUtils reads the file with its line breaks dropped.
 */
package com.huawei.support.icscbb.convert.util;

import com.huawei.support.icscbb.convert.constant.ConvertConstants;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Customized css util methods
 *
 */
public class CssUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(CssUtils.class);

    /**
     * Set by the static initializer, so the file is read once per loaded class. A blank result is
     * logged but still kept, and callers then receive that blank text.
     */
    private static final String CUSTOMIZED_CSS_STYLE_TEXT = initCustomizedCss();

    private CssUtils() {
    }

    private static String initCustomizedCss() {
        String customizedCssContent = ResourceFileUtils.getFileContent(ConvertConstants.CUSTOMIZED_CSS_TXT_NAME);
        if (StringUtils.isBlank(customizedCssContent)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Read customized css file but empty.");
        }
        return customizedCssContent;
    }

    /**
     * Get customized css text.
     *
     * @return customized css text.
     */
    public static String getCustomizedCss() {
        return CUSTOMIZED_CSS_STYLE_TEXT;
    }
}
