/*
 * Rewrites a search string so that an OR between two parts becomes two parenthesised groups, and
 * lowercases NOT when AND also appears. handleField runs three steps in order: the " OR " split,
 * then the "||" split on that result, then the NOT rewrite. Text that starts or ends with a double
 * quote or a parenthesis is left unsplit. A string already split at OR ends with ")", so it is not
 * split again at "||".
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.convert;

/**
 * mapping字段的一些表示
 */
public class SearchConvert {
    protected static final String AND_TAG = " and ";

    protected static final String NOT_TAG = " not ";

    protected static final String OR_TAG = " or ";

    protected static final String SEARCH_AND_TAG = " AND ";

    protected static final String SEARCH_NOT_TAG = " NOT ";

    protected static final String SEARCH_OR_TAG = " OR ";

    protected static final String STANDARD_OR_TAG = "OR";

    protected static final String UN_STANDARD_OR_TAG = "||";

    protected static final String LEFT_QUOTE = "(";

    protected static final String RIGHT_QUOTE = ")";

    protected static final String DOUBLE_QUOTATION_MARKS = "\"";

    /**
     * Length of a two-character operator ("OR" or "||"). getString adds it to the operator's first
     * index to step past it.
     */
    private static final int SECOND_SEARCHCHAR_POS = 2;

    /**
     * 处理代码对字段的一些特殊字符，方便后续处理字段时候可以统一处理
     *
     * @param queryString 页面输入的字段
     *
     * @return 处理后的字段
     */
    public static String handleField(String queryString) {
        String result = queryString;
        // The check is > 0, not >= 0, so an operator at the very first position does not trigger a
        // split.
        if (result.indexOf(SEARCH_OR_TAG) > 0) {
            result = handleStandardField(result);
        }

        if (result.indexOf(UN_STANDARD_OR_TAG) > 0) {
            result = handleUnStandardField(result);
        }

        if (result.indexOf(SEARCH_AND_TAG) > 0 && result.indexOf(SEARCH_NOT_TAG) > 0) {
            result = result.replaceAll(SEARCH_NOT_TAG, NOT_TAG);
        }

        return result;
    }

    /**
     * 处理标准or字段
     *
     * @param queryString 页面输入的字段
     *
     * @return 处理后的字段
     */
    public static String handleStandardField(String queryString) {

        if (!queryString.startsWith(DOUBLE_QUOTATION_MARKS)
            && !queryString.endsWith(DOUBLE_QUOTATION_MARKS)
            && !queryString.startsWith(LEFT_QUOTE)
            && !queryString.endsWith(RIGHT_QUOTE)) {
            return getString(queryString, STANDARD_OR_TAG, SEARCH_OR_TAG);
        }

        return queryString;
    }

    private static String getString(String result, String standardOrTag, String orType) {
        String temp = result;
        // Plus signs are dropped before any index is taken, so every offset below refers to the
        // text without them.
        temp = temp.replaceAll("\\+", "");

        // id is the operator's first character. For "java OR lucene", " OR " is at 4, so id is 5.
        // The left part is "java" and the right part starts at 5 + 2 = 7, giving "(java) OR
        // (lucene)". Only the first operator splits; the rest stays in the right group. If neither
        // form occurs, id is -1 and substring throws, so callers check for the operator first.
        int id = temp.indexOf(orType) >= 0 ? temp.indexOf(orType) + 1 : temp.indexOf(standardOrTag);
        StringBuilder strBuffer = new StringBuilder();
        strBuffer.append(LEFT_QUOTE);

        strBuffer.append(temp.substring(0, id).trim());
        strBuffer.append(RIGHT_QUOTE);

        strBuffer.append(orType);

        strBuffer.append(LEFT_QUOTE);
        strBuffer.append(temp.substring(id + SECOND_SEARCHCHAR_POS).trim());
        strBuffer.append(RIGHT_QUOTE);

        return strBuffer.toString();
    }

    /**
     * 处理非标准or字段
     *
     * @param queryString 页面输入的字段
     *
     * @return 处理后的字段
     */
    public static String handleUnStandardField(String queryString) {
        if (!queryString.startsWith(DOUBLE_QUOTATION_MARKS)
            && !queryString.endsWith(DOUBLE_QUOTATION_MARKS)
            && !queryString.startsWith(LEFT_QUOTE)
            && !queryString.endsWith(RIGHT_QUOTE)) {
            return getString(queryString, UN_STANDARD_OR_TAG, " || ");
        }

        return queryString;
    }
}
