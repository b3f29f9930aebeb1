package com.huawei.security.validator.util;

/**
 * log utils
 */
public final class LogUtils {
    private static final int SUB_STRING_INDEX = 3;

    private LogUtils() {}

    /**
     * clean exist '\r','\n' to avoid dirty data in log, not for other process
     *
     * @param message input for replace
     * @return replace result
     */
    public static String cleanLog(String message) {
        // Only line breaks are replaced, each with "_"; null yields "".
        return message != null ? message.replace('\n', '_').replace('\r', '_') : "";
    }

    /**
     * check is contain xml entity
     *
     * @param xml xml
     * @return true: contain; false: not contain
     */
    public static boolean isContainXmlEntity(String xml) {
        if (EmptyUtils.isEmpty(xml)) {
            return false;
        }
        // CDATA sections are cut out first, so entity text inside them is not counted.
        String cleanXml = removeXmlStr(xml, "<![CDATA[");

        return cleanXml.contains("<!DOCTYPE") || cleanXml.contains("<!ENTITY");
    }

    // strips every section starting with doctypeContent up to its closing "]]>"
    private static String removeXmlStr(String xml, String doctypeContent) {
        String xmlStr = xml;
        while (xmlStr.contains(doctypeContent)) {
            String firstPart = xmlStr.substring(0, xmlStr.indexOf(doctypeContent));
            String secondPart = xmlStr.substring(xmlStr.indexOf(doctypeContent) + doctypeContent.length());
            // The +3 skips the "]]>" marker itself.
            int endIndex = secondPart.indexOf("]]>");
            secondPart = endIndex < 0 ? secondPart : secondPart.substring(endIndex + 3);
            xmlStr = firstPart + secondPart;
        }
        return xmlStr;
    }
}
