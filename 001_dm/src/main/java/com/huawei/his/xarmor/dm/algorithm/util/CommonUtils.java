/*
 * Small helpers that build fixed string sets, read a setting from a system property or an
 * environment variable, and flatten line breaks and tabs in text to spaces.
 */
package com.huawei.his.xarmor.dm.algorithm.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CommonUtils {

    private static final String DEFAULT_SPLIT_SYMBOL = "\r\n";

    public static Set<String> getUnmodifiableSet(String... elements) {
        // Duplicate elements collapse into one entry, and the returned set rejects any later
        // change.
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(elements)));
    }

    public static String fetchCfgParamValueAndEnv(String paramName, String defaultValue) {
        // The looked-up value comes back with CRLF in front of it.
        return DEFAULT_SPLIT_SYMBOL + getSystemPropertyOrEnvVar(paramName, defaultValue);
    }

    public static String getSystemPropertyOrEnvVar(final String systemPropertyName, String defaultValue) {
        return getSystemPropertyOrEnvVar(systemPropertyName, systemPropertyName, defaultValue);
    }

    private static String getSystemPropertyOrEnvVar(final String systemPropertyName,
        final String envVarName, String defaultValue) {
        // A system property wins. A null, empty or whitespace-only result falls through to the
        // environment variable of the same name, and then to the default.
        String answer = System.getProperty(systemPropertyName);
        if (StringUtils.isNotBlank(answer)) {
            return answer;
        }

        answer = System.getenv(envVarName);
        if (StringUtils.isNotBlank(answer)) {
            return answer;
        }
        return defaultValue;
    }

    public static String removeEscapedCRLF(String message) {
        // The two-character escaped sequences and the real control characters each become one
        // space, so the text backslash-r backslash-n turns into two spaces. A null message gives
        // null.
        return StringUtils.replaceEach(message, new String[]{"\\r", "\\n", "\r", "\n", "\t", "\\t"},
            new String[]{" ", " ", " ", " ", " ", " "});
    }
}
