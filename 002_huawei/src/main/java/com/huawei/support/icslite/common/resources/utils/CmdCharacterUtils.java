package com.huawei.support.icslite.common.resources.utils;

import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import org.apache.commons.lang3.StringUtils;

/**
 * Special character processing for the cmd command line
 *
 */
public class CmdCharacterUtils {
    private CmdCharacterUtils() {
    }

    /**
     * Conversion path: in CMD, spaces, equal signs and left brackets in a path are enclosed
     * in double quotation marks.
     *
     * @param initialPath initialPath
     * @return String
     */
    public static String pathHandler(String initialPath) {
        // Null and whitespace-only paths both give "".
        if (StringUtils.isBlank(initialPath)) {
            return "";
        }
        // Each space, "=" and "(" is closed off by quotes on both sides, e.g. "a b=c(d" becomes a"
        // "b"="c"("d. In the third replacement "\(" yields a literal "(". No replacement adds a
        // character that a later pattern matches, so the order does not matter.
        return initialPath.replaceAll(CommonConstants.SPACE_REGEX, CommonConstants.DOUBLE_QUOTES_WITH_SPACES)
            .replaceAll(CommonConstants.EQUALS_REGEX, CommonConstants.DOUBLE_QUOTES_WITH_EQUALS)
            .replaceAll(CommonConstants.LEFT_BRACKET_REGEX, CommonConstants.DOUBLE_QUOTES_WITH_LEFT_BRACKET);
    }

    /**
     * Builds the self-startup command line: the escaped and quoted Startup.exe path,
     * followed by a space and the auto-start parameter.
     *
     * @return String
     */
    public static String getAutoRunPath() {
        // For "C:\a\Startup.exe" this gives \"C:\a\Startup.exe\" ICSLiteAutoStart.
        return getIcsLiteStartPath(IcsCommonServiceHandler.getInstance().getStartupExePath())
            .append(" ").append(CommonConstants.AUTU_RUN_SIGN).toString();
    }

    /**
     * Wraps the Startup.exe path in escaped double quotation marks for the registry.
     *
     * @param param param
     * @return StringBuilder
     */
    public static StringBuilder getIcsLiteStartPath(String param) {
        // Each quote is preceded by a literal backslash. A null param is appended as "null".
        return new StringBuilder().append("\\").append("\"").append(param).append("\\").append("\"");
    }
}
