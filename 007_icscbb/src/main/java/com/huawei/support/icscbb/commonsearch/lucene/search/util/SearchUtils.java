package com.huawei.support.icscbb.commonsearch.lucene.search.util;

import com.huawei.support.icscbb.commonsearch.lucene.analyzer.SimpleAnalyzerFactory;
import com.huawei.support.icscbb.commonsearch.lucene.search.constant.SearchConstants;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchField;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.Token;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.TokenGroup;
import com.huawei.support.icscbb.commonsearch.lucene.search.helper.SearchUtilsHelper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.QueryScorer;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.tartarus.snowball.ext.PorterStemmer;

public class SearchUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SearchUtils.class);

    private static final Pattern WILDCARDPATTERN = Pattern.compile("[~?*]");

    private static final Pattern CONNECTPATTERN = Pattern.compile("[._%]");

    private static final Pattern PARSEPATTERN = Pattern.compile("[!^{}\\[\\]/()]");

    private static final Pattern FIELDPATTERN = Pattern.compile("[:]");

    private static final Pattern TERMPATTERN = Pattern.compile("[\"]");

    private SearchUtils() {
    }

    /**
     * 解析搜索关键字里的搜索域，比如：老化搜索title:时钟；
     * 解析出来，老化为搜索关键字，title为搜索域
     *
     * @param searchFieldList 搜索域列表
     * @param queryString 搜索关键字
     * @return 匹配到的搜索域名称，未匹配时返回空串
     */
    public static String preHandleSearchField(List<SearchField> searchFieldList, String queryString) {
        Optional<String> optional = searchFieldList.stream()
                .map(SearchField::getFieldName)
                .filter(fieldName -> queryString.indexOf(fieldName + ":") != -1)
                .findFirst();
        if (optional.isPresent()) {
            String finalFieldName = optional.get();
            searchFieldList.forEach(field -> field.setUsed(
                    Strings.CS.equals(field.getFieldName(), finalFieldName)));
            return finalFieldName;
        }
        return "";
    }

    /**
     * 全角转半角
     *
     * @param sbc 原始字符串
     * @return 全角转半角的结果
     */
    public static String sbcToDbc(String sbc) {
        // sbc表示全角字符串的变量名，dbc表示半角字符串的变量名
        return sbc.chars()
                .map(c -> {
                    // 如果字符是全角空格，则将其转换为半角空格
                    if (c == SearchConstants.SBC_SPACE) {
                        return SearchConstants.DBC_CHAR_START;
                    }
                    // 如果字符是非全角空格的其他全角字符，则将其转换为相应的半角字符
                    if (c > SearchConstants.SBC_CHAR_START && c < SearchConstants.SBC_CHAR_END) {
                        return c - SearchConstants.CONVERT_STEP;
                    }
                    // 如果字符是其他半角字符，则保持不变
                    return c;
                })
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString();
    }

    /**
     * new handle special character.
     *
     * @param queryKey query Key
     * @return handle result
     */
    public static String newHandleSpecial(String queryKey) {
        String tempQueryKey = queryKey.trim();
        tempQueryKey = StringEscapeUtils.unescapeXml(tempQueryKey);
        return SearchUtilsHelper.handleTempQueryKey(tempQueryKey);
    }

    /**
     * 替换全部特殊字符并去除空格
     *
     * @param keyword 要处理的字符串
     * @return 处理后的字符串
     */
    public static String getReplaceAllSpecialChar(String keyword) {
        // regReplace方法按正则表达式替换特殊字符。
        // 正则表达式[`!@:#$%_\^&=|{}';'\[\]<>/！@#￥……&()（）|【】≥‘；："”“’,，+·.。《》、~*?？\u0001]用于匹配特殊字符。
        // replaceAll方法去除结果中的空格。
        return SearchUtilsHelper.regReplace(keyword,
            "[`!@:#$%_\\^&=|{}';'\\[\\]<>/！@#￥……&()（）|【】≥‘；：\"”“’,，+·.。《》、~*?？\u0001]").replaceAll(" ", "");
    }

    /**
     * lucene搜索的前置处理
     *
     * @param queryKey 搜索参数
     * @return 处理后的搜索参数
     */
    public static String ignoreSpecialChar(String queryKey) {
        String tempQueryKey = StringUtils.stripToEmpty(queryKey);
        tempQueryKey = Strings.CS.removeEnd(tempQueryKey, ".");
        if (tempQueryKey.startsWith("\u201c") && tempQueryKey.endsWith("\u201d")) {
            tempQueryKey = tempQueryKey.replaceAll("\u201c", "\"");
            tempQueryKey = tempQueryKey.replaceAll("\u201d", "\"");
        }

        if (isTermQuery(tempQueryKey)) {
            return tempQueryKey;
        }
        tempQueryKey = StringEscapeUtils.unescapeXml(tempQueryKey);

        tempQueryKey = SearchUtilsHelper.regReplace(tempQueryKey,
            "[`!@:#$%_\\^&=|{}';'\\[\\]<>/！@#￥……&()（）|【】≥‘；：\"”“’,，+·.。《》、~*?？\u0001]");

        return SearchUtilsHelper.handleTempQueryKey(tempQueryKey);
    }

    /**
     * isTermQuery.
     *
     * @param searchKey key
     * @return boolean
     */
    public static boolean isTermQuery(String searchKey) {
        boolean isEnTerm = Strings.CS.startsWith(searchKey, "\"") && Strings.CS.endsWith(searchKey, "\"");

        boolean isZhTerm = Strings.CS.startsWith(searchKey, "\u201c") && Strings.CS.endsWith(searchKey,
            "\u201d");

        return isEnTerm || isZhTerm;
    }

    /**
     * key word替换临时字符
     */
    public static String getTempChar(String lang) {
        return Strings.CS.equals("zh", lang) ? "," : " ";
    }

    /**
     * 支持通配符*、?
     *
     * @param terms 通配符列表
     * @param lang  语言
     * @return 结果
     */
    public static String supportWildcard(List<String> terms, String lang) {
        PorterStemmer porterStemmer = new PorterStemmer();
        SimpleAnalyzerFactory factory = SimpleAnalyzerFactory.getInstance();
        try (Analyzer analyzer = factory.getAnalyzer(lang)) {
            return terms.stream().filter(Objects::nonNull).map(term -> {
                boolean isValid = factory.isStopWord(analyzer, term)
                    || StringUtils.endsWithAny(term, "*", "?", "~")
                    || SearchConstants.AND_OR_NOT.contains(term);
                return isValid ? term : SearchUtilsHelper.getTermWithPoster(porterStemmer, term);
            }).collect(Collectors.joining());
        }
    }

    /**
     * 三个字段的转换
     */
    public static String fieldConvert(String searchKey) {
        return searchKey.replaceFirst("title:", "t_title:")
            .replaceFirst("contents:", "t_content:")
            .replaceFirst("keyword:", "tp_keywords:");
    }

    /**
     * 获取token的相关属性值
     *
     * @param query 原始查询语句
     * @param lang  查询语言
     * @return 查询结果
     */
    public static Set<String> getTokens(Query query, String lang, String field, String keywords) {
        QueryScorer fragmentScorer = SearchUtilsHelper.getFragmentScorer(query);
        List<Token> tokenItems = new ArrayList<>();
        SimpleAnalyzerFactory factory = SimpleAnalyzerFactory.getInstance();
        try (Analyzer analyzer = factory.getHighLightAnalyzer(lang);
            TokenStream tokenStream = analyzer.tokenStream(field, keywords);
            TokenStream newStream = fragmentScorer.init(tokenStream)) {
            if (newStream == null) {
                return SetUtils.emptySet();
            }
            TokenGroup tokenGroup = new TokenGroup(newStream);
            newStream.reset();
            OffsetAttribute offsetAtt = newStream.addAttribute(OffsetAttribute.class);
            while (newStream.incrementToken()) {
                SearchUtilsHelper.validateAndAddToken(offsetAtt, keywords, tokenGroup, tokenItems, fragmentScorer);
            }
            boolean isTokenGroupValid = tokenGroup.getNumTokens() > 0
                && Float.compare(tokenGroup.getTotalScore(), 0) > 0;
            if (isTokenGroupValid) {
                tokenItems.add(SearchUtilsHelper.getToken(tokenGroup, keywords));
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "get tokens error.", e);
        }
        if (CollectionUtils.isEmpty(tokenItems)) {
            return new HashSet<>();
        }
        return tokenItems.stream().map(Token::getValue).collect(Collectors.toSet());
    }

    /**
     * 是否为英文
     *
     * @param str 字符串
     * @return 是否字母结果
     */
    public static boolean isEnglish(String str) {
        return SearchUtilsHelper.isEnglish(str);
    }

    /**
     * 关键词处理
     *
     * @param keyword 源字符串
     * @param repStr  替换字符
     * @return 处理后的字符串
     */
    public static String keyWordReplace(String keyword, String repStr) {
        Matcher matcher = WILDCARDPATTERN.matcher(keyword);
        return matcher.replaceAll(repStr);
    }

    /**
     * 连接符替换为空格
     *
     * @param keyword 源字符串
     * @return 替换后的字符串
     */
    public static String connectCharReplace(String keyword) {
        Matcher matcher = CONNECTPATTERN.matcher(keyword);
        return matcher.replaceAll(" ");
    }

    /**
     * 查询字符中去除query的特殊字符。
     *
     * @param keyword 原字符串
     * @param lang    语言
     * @return 处理结果
     */
    public static String excludeSpecialChar(String keyword, String lang) {
        if (StringUtils.isAnyBlank(keyword, lang)) {
            return "";
        }
        String result = keyword;
        Matcher matcher = PARSEPATTERN.matcher(result);
        result = matcher.replaceAll(getTempChar(lang));
        return result.replaceAll("\\\\", getTempChar(lang));
    }

    /**
     * 冒号":"去掉
     *
     * @param keyword 源字符串
     * @param lang    语言
     * @return 处理后的字符串
     */
    public static String handleFieldChar(String keyword, String lang) {
        Matcher matcher = FIELDPATTERN.matcher(keyword);
        return matcher.replaceAll(getTempChar(lang));
    }

    /**
     * 引号替换
     *
     * @param keyword 源字符串
     * @param lang    语言
     * @return 处理结果
     */
    public static String handleTermChar(String keyword, String lang) {
        Matcher matcher = TERMPATTERN.matcher(keyword);
        return matcher.replaceAll(getTempChar(lang));
    }

    /**
     * 获取highlightText
     */
    public static Set<String> getKeywords(String highlightText) {
        Document document = Jsoup.parse(highlightText);
        Elements elements = document.select("span");
        Set<String> keywords = new HashSet<>();
        elements.stream()
            .map(element -> element.ownText().toLowerCase(Locale.ENGLISH))
            .forEach(keywords::add);
        return keywords;
    }

    /**
     * get all index dirs
     *
     * @param path index dir
     * @return all sub dir of index dir
     */
    public static List<String> getIndexDirs(String path, int cpuNums) {
        Set<String> subIndexDirs = new HashSet<>();
        IntStream.range(0, cpuNums)
            .mapToObj(i -> SearchUtilsHelper.getPath(path + File.separator + "index" + i))
            .filter(StringUtils::isNotBlank)
            .forEach(subIndexDirs::add);
        boolean isIdxValid = CollectionUtils.isEmpty(subIndexDirs)
            && StringUtils.isNotBlank(SearchUtilsHelper.getPath(path));
        if (isIdxValid) {
            subIndexDirs.add(SearchUtilsHelper.getPath(path));
        }
        return new ArrayList<>(subIndexDirs);
    }
}
