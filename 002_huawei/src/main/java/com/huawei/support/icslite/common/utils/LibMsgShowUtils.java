package com.huawei.support.icslite.common.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Knowledge Base Version Information
 */
public class LibMsgShowUtils {
    private LibMsgShowUtils() {}

    /**
     * get Title of Library
     *
     * @param productVer productVer
     * @param libVersion libVersion
     * @param issueDate issueDate
     * @return Library safeTitle
     */
    public static String getPageVersionInformation(String productVer, String libVersion, String issueDate) {
        // ("V1", "L2", "2011-05-06") gives "V1_L2 (2011-05-06)". A null part appears as "null".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(productVer);
        stringBuilder.append("_");
        stringBuilder.append(libVersion);
        stringBuilder.append(" ");
        stringBuilder.append("(");
        stringBuilder.append(issueDate);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * Strip the time part from the issue date,
     * e.g. 2011-05-06 00:00:0.0 gives 2011-05-06.
     *
     * @param issueDate issueDate
     * @return formatIssueDate
     */
    public static String getFormatIssueDate(String issueDate) {
        if (StringUtils.isBlank(issueDate)) {
            // Null or blank input is returned unchanged, whitespace included.
            return issueDate;
        }
        // Trimming first stops leading spaces from making the first piece empty. Input without a
        // space comes back trimmed but otherwise whole.
        return issueDate.trim().split(" ")[0];
    }
}
