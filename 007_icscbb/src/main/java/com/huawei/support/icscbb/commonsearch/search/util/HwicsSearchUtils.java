/*
 * Prepares a user's search text on a LibSearchParam before it is searched. It defaults the
 * language, strips any search-field prefix, and then sends the key down one of three paths:
 * advanced keys split on "&&&" and joined with AND, a term query rewrapped in ASCII double quotes,
 * or an ordinary key cleaned through SearchUtils and StandardConvert. The result is written back
 * as the search text. An empty result means the input held only special characters or stop words.
 * The stop-word list is filled once in the static initializer and is only read afterwards.
 */
package com.huawei.support.icscbb.commonsearch.search.util;

import com.huawei.support.icscbb.commonsearch.lucene.search.convert.StandardConvert;
import com.huawei.support.icscbb.commonsearch.lucene.search.util.SearchUtils;
import com.huawei.support.icscbb.commonsearch.search.entity.LibSearchParam;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;

/**
 * 预处理用户输入的文本
 */
public class HwicsSearchUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HwicsSearchUtils.class);


    /**
     * '&' has no special meaning in a Java regex, so split matches this separator literally; for
     * example, foo&&&"bar" splits into foo and "bar".
     */
    private static final String ADVANCED_SEARCH_KEYWORD_SEPARATOR = "&&&";

    /**
     * An ArrayList, so contains is a linear scan. It is filled only in the static block below, and
     * isOrAllStopword compares lower-cased tokens against it.
     */
    private static final List<String> stopwords = new ArrayList<>();

    static {
        // 设置英文停用词
        stopwords.addAll(Arrays.asList("a", "an", "and", "are", "as", "at", "be", "but", "by", "for", "if", "in", "into", "is", "it", "no",
            "not", "of", "on", "or", "such", "that", "the", "their", "then", "there", "these", "they", "this", "to", "was", "will", "with"));
        // 将中文停用词放到停用词集合
        SmartChineseAnalyzer.getDefaultStopSet().forEach(e -> stopwords.add(e.toString()));
    }

    private static final String DOUBLEQUOTES = "\"";

    private HwicsSearchUtils() {
    }

    /**
     * 对要检索的关键字进行预处理
     *
     * @param libSearchParam libSearchParam
     */
    public static void preHandleSearchKey(LibSearchParam libSearchParam) {
        // A null parameter is left untouched, with no default language applied.
        if (libSearchParam == null) {
            return;
        }
        // 语种
        String lang = libSearchParam.getLang();
        // The default is written back to the parameter and is also the local lang that gets
        // passed on below.
        if (StringUtils.isBlank(lang)) {
            lang = "zh";
            libSearchParam.setLang(lang);
        }
        // 只做了一次对特殊字段字符去除，先不考虑用户设置字段多次输入的情况
        String searchKey = preHandleSearchField(libSearchParam);
        // Returning here skips setSearchText, so the parameter keeps its original,
        // unprefixed-or-not text rather than an empty string.
        if (StringUtils.isBlank(searchKey)) {
            return;
        }
        // The separator check comes before the term-query check, so a quoted key that contains &&&
        // is still split into parts.
        if (Strings.CS.contains(searchKey, ADVANCED_SEARCH_KEYWORD_SEPARATOR)) {
            // 高级检索关键字
            searchKey = getAdvancedSearchKeyword(searchKey, lang);
        } else {
            // A term query returns early and skips all special-character and stop-word handling.
            if (SearchUtils.isTermQuery(searchKey)) {
                // 精确检索关键字
                searchKey = getAccurateSearchKeyOnlyIncludeEnQuot(searchKey);
                libSearchParam.setSearchText(searchKey);
                return;
            }
            // 普通检索关键字
            searchKey = preHandleSearchKey(searchKey, lang);
        }

        // This can store "" when every part of an advanced query, or the whole ordinary key, was
        // reduced to nothing.
        libSearchParam.setSearchText(searchKey);
    }

    /**
     * 去除检索字段前缀后，返回去除首尾空格的检索关键字
     *
     * @param libSearchParam 检索参数
     * @return 检索关键字
     */
    private static String preHandleSearchField(LibSearchParam libSearchParam) {
        String searchKey = libSearchParam.getSearchText();
        // 预处理全角
        searchKey = SearchUtils.sbcToDbc(searchKey);
        // 预处理中文冒号
        searchKey = SearchUtils.fieldConvert(searchKey);
        String searchField = SearchUtils.preHandleSearchField(libSearchParam.getAllSearchFields(), searchKey);
        if (StringUtils.isNotBlank(searchField)) {
            // Assumes the key begins with the returned field name plus exactly one separator
            // character, which is dropped with it; for example, field title and key title:abc
            // leave abc.
            searchKey = searchKey.substring(searchField.length() + 1);
        }

        // StringUtils.trim passes null through as null instead of throwing.
        return StringUtils.trim(searchKey);
    }

    /**
     * 高级检索预处理
     *
     * @param searchKey 检索关键字
     * @param lang 语种
     * @return 以 AND 连接的检索关键字
     */
    private static String getAdvancedSearchKeyword(String searchKey, String lang) {

        // Trailing empty parts are dropped by String.split; every other part is processed on its
        // own.
        String[] keywords = searchKey.split(ADVANCED_SEARCH_KEYWORD_SEPARATOR);
        List<String> resultList = Arrays.stream(keywords).map(keyword -> {
            // 精确检索
            String newKeyword = SearchUtils.isTermQuery(keyword) ? getAccurateSearchKeyOnlyIncludeEnQuot(keyword) : preHandleSearchKey(keyword, lang);
            // Parentheses keep each part's own operators grouped once the parts are joined with
            // AND; for example, foo and "bar" become (…foo…) AND ("bar").
            return StringUtils.isBlank(newKeyword) ? "" : "(" + newKeyword + ")";
        }).filter(StringUtils::isNotBlank).collect(Collectors.toList());

        // If every part was filtered out, the whole advanced query becomes "".
        return CollectionUtils.isEmpty(resultList) ? "" : String.join(" AND ", resultList);
    }

    /**
     * A private overload of the public method above, used for ordinary keys and for each non-term
     * part of an advanced key. It rejects input that is all special characters, then applies the
     * language-aware term and special-character steps, then the stop-word check, and finally
     * preHandleNotTerm.
     */
    private static String preHandleSearchKey(String keyword, String lang) {
        String searchTemp = keyword;
        // replaceKeyword serves only as a test; processing continues on the unreplaced keyword.
        String replaceKeyword = SearchUtils.getReplaceAllSpecialChar(searchTemp);
        if (StringUtils.isBlank(replaceKeyword)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "keyword is all special char.");
            return "";
        }
        searchTemp = SearchUtils.handleTermChar(searchTemp, lang);
        searchTemp = SearchUtils.excludeSpecialChar(searchTemp, lang);
        // Returning early here keeps a stop-word-only key from reaching the converter.
        if (StringUtils.isBlank(searchTemp) || isOrAllStopword(searchTemp)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Search Text only contain stop word.");
            return "";
        }
        return preHandleNotTerm(searchTemp, lang);
    }

    /**
     * 对非精确检索的关键字进行预处理
     *
     * @param query 检索关键字
     * @param lang 语种
     * @return 处理后的检索关键字
     */
    public static String preHandleNotTerm(String query, String lang) {
        // This method is public and can be called directly, so it repeats the blank and stop-word
        // checks after its own field-character step rather than relying on the caller's checks.
        String searchTemp = query;
        // 只保留所需的字符，特殊字符都去掉,替换为空格
        searchTemp = SearchUtils.handleFieldChar(searchTemp, lang);
        // 搜索框中输入的内容为停用词时，直接返回空
        if (StringUtils.isBlank(searchTemp) || isOrAllStopword(searchTemp)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Search Text is empty after preHandle.");
            return "";
        }
        // 特殊字符处理
        searchTemp = SearchUtils.newHandleSpecial(searchTemp);
        if (StringUtils.isBlank(searchTemp)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Search Text is empty after preHandle.");
            return "";
        }
        // A new StandardConvert is created on each call, and its output is trimmed.
        return new StandardConvert().preProcessField(searchTemp).trim();
    }

    /**
     * 如果子分词全是停用词就返回true
     *
     * @param searchText 检索输入
     * @return true表示全部为停用词
     */
    private static boolean isOrAllStopword(String searchText) {
        // The text is split on spaces only, and empty tokens are dropped; tabs stay inside tokens.
        // An empty array returns true. For example, "The A" gives the and a, both stop words, so
        // the result is true; "the cat" returns false at cat.
        String[] splits = StringUtils.split(StringUtils.trim(searchText), " ");
        // 要判断文本全部都是停用词,子句之间是并的关系，所以只要有一个不是停用词就不会全部都是停用词
        for (String item : splits) {
            String split = item.toLowerCase(Locale.ENGLISH);
            if (!stopwords.contains(split)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 精确检索关键字：去掉首尾字符后用英文双引号包裹
     *
     * @param searchKey 检索关键字
     * @return 精确检索关键字
     */
    private static String getAccurateSearchKeyOnlyIncludeEnQuot(String searchKey) {
        String keyword = searchKey;
        // Needs at least two characters, or substring throws. The first and last characters are
        // removed whatever they are, and ASCII quotes are added; for example, “abc” becomes "abc".
        int firstIndex = 1;
        return DOUBLEQUOTES + keyword.substring(firstIndex, keyword.length() - 1) + DOUBLEQUOTES;
    }
}
