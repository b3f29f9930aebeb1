/*
 * Static helpers for a Lucene search. They rewrite user query words into Lucene syntax, stem
 * English terms into prefix queries, group scored tokens from highlighting into Token items, and
 * check an index directory. handleTempQueryKey relies on handleSearchSign, regReplace and
 * replacePlusMultiChar. validateAndAddToken uses the scorer built by getFragmentScorer and creates
 * items with getToken.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.helper;

import com.huawei.support.icscbb.commonsearch.lucene.search.constant.SearchConstants;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.Token;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.TokenGroup;
import com.huawei.support.icscbb.commonsearch.lucene.search.util.SearchUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.TextFragment;
import org.tartarus.snowball.ext.PorterStemmer;

/**
 * QueryKey格式转换功能.
 *
 */
public class SearchUtilsHelper {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SearchUtils.class);

    /** 判断是否是英文内容的正则表达式. */
    private static final Pattern ENGLISHPATTERN = Pattern.compile("[a-zA-Z]+");

    /**
     * 将用户输入的关键字转换为lucene能识别的字符串.
     *
     * @param tempQueryKey 搜索的关键字
     *
     * @return 转换后的搜索关键字
     */
    public static String handleTempQueryKey(String tempQueryKey) {
        // Splits on runs of whitespace and rewrites only the words that SearchConstants.AND_OR
        // contains, checked in lower case. The words are then rejoined with single spaces, and the
        // whole result is lowercased.
        return Arrays.stream(tempQueryKey.split("\\s+")).
            map(query ->
                SearchConstants.AND_OR.contains(query.toLowerCase(Locale.ENGLISH)) ? handleSearchSign(query) : query).
            collect(Collectors.joining(" ")).toLowerCase(Locale.ENGLISH);
    }

    private static String handleSearchSign(String queryKey) {
        String query = queryKey;

        // A trial strip removes the signs - + * ? ~ : " and backslashes. If only blanks remain, as
        // for "+" or "~~", the empty result is returned.
        query = regReplace(query, "[\\-\\+\\*\\?\\~:\"]");
        if (StringUtils.isBlank(query)) {
            return query;
        }

        // Otherwise work restarts from the unstripped word, because its leading and trailing signs
        // decide the rewrite below.
        query = queryKey;

        // 进行一下单独处理，如果输入为多个+连接，则将多个加号的连接进行规范处理
        String newQuery = replacePlusMultiChar(query).trim();
        // A leading plus is put back before every part: "+a+b" becomes "a b", then "a +b", then
        // "+a +b". The minus and trailing-tilde branches work the same way, and more than one of
        // them may apply.
        if (Strings.CS.startsWith(query, "+")) {
            // 处理为标准的搜索表达式
            newQuery = newQuery.replaceAll("\\s{1,}", " +").trim();
            newQuery = "+" + newQuery;
        }

        if (Strings.CS.startsWith(query, "-")) {
            // 处理为标准的搜索表达式
            newQuery = newQuery.replaceAll("\\s{1,}", " -").trim();
            newQuery = "-" + newQuery;
        }

        if (Strings.CS.endsWith(query, "~")) {
            // 处理为标准的搜索表达式
            newQuery = newQuery.replaceAll("\\s{1,}", "~ ").trim();
            newQuery = newQuery + "~";
        }

        return newQuery;
    }

    /**
     * 将匹配正则的字符替换为空格.
     * @param queryKey 查询关键字
     * @param reg 正则表达式
     * @return 替换后的关键字
     */
    public static String regReplace(String queryKey, String reg) {
        String tempQueryKey = queryKey;
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(tempQueryKey);

        tempQueryKey = matcher.replaceAll(" ");

        // 去除反斜杠
        return tempQueryKey.replaceAll("\\\\", "").trim();
    }

    /**
     * Turns every plus, minus and tilde into a space and collapses runs of spaces, so "a++b"
     * becomes "a b".
     */
    private static String replacePlusMultiChar(String query) {
        return query.replaceAll("\\+", " ").
            replaceAll("-", " ").
            replaceAll("~", " ").
            replaceAll("\\s{1,}", " ").trim();
    }

    /**
     * 校验并新增Token.
     *
     * @param offsetAtt        偏移量
     * @param value            正文内容
     * @param tt               token 分组
     * @param tokenItems       token 集合
     * @param fragScorer       评分
     */
    public static void validateAndAddToken(OffsetAttribute offsetAtt,
                                           String value,
                                           TokenGroup tt,
                                           List<Token> tokenItems,
                                           QueryScorer fragScorer) {
        // A token is skipped when its offsets run past the text, or when it starts at or beyond
        // the analysed character limit.
        boolean isOffsetInvalid = offsetAtt.endOffset() > value.length()
            || offsetAtt.startOffset() > value.length()
            || offsetAtt.startOffset() >= SearchConstants.MAX_CHARS_GET_TOKENS;

        if (isOffsetInvalid) {
            return;
        }

        // While the group is empty or isDistinct() is false, the token's score is added to the
        // current group.
        boolean shouldAddToTokenGroup = tt.getNumTokens() <= 0 || !tt.isDistinct();
        if (shouldAddToTokenGroup) {
            tt.addToken(fragScorer.getTokenScore());
            return;
        }

        // Otherwise the current group is closed. It becomes a Token only if its total score is
        // positive. The group is then cleared and restarted with this token's score.
        boolean hasPositiveScore = Float.compare(tt.getTotalScore(), 0) > 0;
        if (hasPositiveScore) {
            tokenItems.add(getToken(tt, value));
        }

        tt.clear();
        tt.addToken(fragScorer.getTokenScore());
    }

    /**
     * A leading - or + is set aside, and only words of two or more ASCII letters are stemmed. If
     * the stem equals the word or is a prefix of it, the result is a prefix query with the sign
     * kept: "+running" gives "+run*". When stemming changes the ending, as "happy" to "happi", the
     * content is returned unchanged.
     */
    public static String getTermWithPoster(PorterStemmer porterStemmer, String content) {
        String startSign = "";
        String tempItem = content;
        if (Strings.CS.startsWithAny(tempItem, "-", "+")) {
            startSign = tempItem.substring(0, 1);
            tempItem = tempItem.substring(1);
        }

        if (isEnglish(tempItem) && tempItem.length() > 1) {
            porterStemmer.setCurrent(tempItem);
            porterStemmer.stem();
            String poster = porterStemmer.getCurrent();
            if (Strings.CS.equals(tempItem, poster) || tempItem.startsWith(poster)) {
                return startSign + poster + "*";
            } else {
                return content;
            }
        } else {
            return content;
        }
    }

    public static boolean isEnglish(String text) {
        // matches() needs the whole text to be letters, so empty text and words with digits or
        // hyphens do not count as English here.
        Matcher matcher = ENGLISHPATTERN.matcher(text);
        return matcher.matches();
    }

    /**
     * 根据Token的范围，从文件正文中获取单个的Token值.
     *
     * @param tt       分组信息
     * @param value    解析的正文
     * @return          从正文中获取到的完整Token ITEM
     */
    public static Token getToken(TokenGroup tt, String value) {
        String subValue = value.substring(tt.getStartOffset(), tt.getEndOffset()).
            toLowerCase(Locale.ENGLISH);
        return new Token (subValue, tt.getStartOffset(), tt.getEndOffset());
    }

    public static QueryScorer getFragmentScorer(final Query query) {
        QueryScorer fragmentScorer = new QueryScorer(query);

        // 设置分析摘要数据的最大的字符数
        fragmentScorer.setMaxDocCharsToAnalyze(SearchConstants.MAX_CHARS_GET_TOKENS);

        StringBuilder newText = new StringBuilder();
        TextFragment currentFrag = new TextFragment(newText, newText.length(), 0);
        // The scorer starts a fragment over empty text before it is returned, so callers can pass
        // it tokens at once.
        fragmentScorer.startFragment(currentFrag);
        ArrayList<TextFragment> docFrags = new ArrayList<>();
        docFrags.add(currentFrag);

        return fragmentScorer;
    }

    public static String getPath(String path) {
        if (StringUtils.isBlank(path)) {
            return StringUtils.EMPTY;
        }

        // Only a directory holding Lucene's write.lock file counts as an index. Otherwise, as for
        // a blank path, the empty string is returned.
        File file = FileUtils.getFile(path + File.separator + "write.lock");
        if (!file.exists()) {
            return StringUtils.EMPTY;
        }

        try {
            return FileUtils.getFile(path).getCanonicalPath();
        } catch (IOException e) {
            // A failure to resolve the canonical path is logged with the lock file's name and also
            // yields the empty string.
            CodeCCUtils.INSTANCE.errorLog(LOG, "Valid illegal index path error:{0}", e, file.getName());
        }

        return StringUtils.EMPTY;
    }
}
