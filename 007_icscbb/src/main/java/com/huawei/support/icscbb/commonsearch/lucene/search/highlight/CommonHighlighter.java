/*
 * Builds HTML search-result snippets with Lucene's Highlighter, and each instance is bound to one
 * query and one language. The constructor picks the span prefix from the language, builds a scorer
 * from the query and gets the analyzer. highlight trims the text, analyzes it and joins the
 * best-scoring fragments with an ellipsis separator. If no fragment matches or analysis fails, the
 * start of the text is used instead, and values of the t_content field are wrapped in the
 * separator on both ends. delHighLightStyle strips the span tags back out.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.highlight;

import com.huawei.support.icscbb.commonsearch.lucene.analyzer.SimpleAnalyzerFactory;
import com.huawei.support.icscbb.commonsearch.lucene.search.constant.SearchConstants;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;

/**
 * 通用高亮器
 */
public class CommonHighlighter {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CommonHighlighter.class);

    // summary显示的最大长度
    private static final int SUMMARY_SHOW_MAX_LENGTH = 100;

    // 固定后缀
    private static final String SUFFIX = "</span>";

    // 固定前缀
    private static final String PREFIX_EN = "<span class=\"h_en\">";
    private static final String PREFIX_ZH = "<span class=\"h_zh\">";

    // 片段之间分隔符起始
    private static final String FRAGMENT_SEPARATOR_START = "<b>";
    // 片段之间分隔符结尾
    private static final String FRAGMENT_SEPARATOR_END = "</b>";
    // 片段之间分隔符
    private static final String FRAGMENT_SEPARATOR = "&nbsp;" + FRAGMENT_SEPARATOR_START + "..." + FRAGMENT_SEPARATOR_END
            + "&nbsp;";

    /**
     * 高亮器
     */
    private Highlighter highlighter;

    /**
     * 分词器
     */
    private Analyzer analyzer;

    /**
     * 构造方法
     *
     * @param query 请求语句
     * @param lang  语言
     */
    public CommonHighlighter(Query query, String lang){
        String defaultPreFix;
        // Only "zh", in any case, selects the zh prefix; any other value, null included, selects
        // the en prefix.
        if ("zh".equalsIgnoreCase(lang)) {
            defaultPreFix = PREFIX_ZH;
        } else {
            defaultPreFix = PREFIX_EN;
        }
        // Each matched term is wrapped in the prefix and SUFFIX, so the term disk in English
        // becomes <span class="h_en">disk</span>.
        SimpleHTMLFormatter formatter = new SimpleHTMLFormatter(defaultPreFix, SUFFIX);

        // 建立高亮分词器
        analyzer = SimpleAnalyzerFactory.getInstance().getHighLightAnalyzer(lang);

        // 建立高亮器
        highlighter = new Highlighter(formatter, new QueryScorer(query));

        //分析的最大字符数
        highlighter.setMaxDocCharsToAnalyze(SearchConstants.MAX_DOC_CHARS_ANALYZE);
    }

    /**
     * 高亮
     * 用于先分词后匹配方式的查询
     *
     * @param fieldName      字段名
     * @param text           字段值
     * @param maxNumFragment 碎片最大个数
     * @return
     */
    public String highlight(String fieldName, String text, int maxNumFragment) {
        // Null, empty or whitespace-only text returns "" before any analysis, and the t_content
        // separators are not added in this case either.
        if (StringUtils.isBlank(text)) {
            return "";
        }
        // The trimmed string goes both to the token stream and to the highlighter, so token
        // offsets and fallback snippets line up with it.
        text = text.trim();
        return getBestFragment(fieldName, text, maxNumFragment);
    }

    /**
     * 删除高亮标签样式
     *
     * @param highlightText
     * @return
     */
    public String delHighLightStyle(String highlightText) {
        if (StringUtils.isBlank(highlightText)) {
            return highlightText;
        }
        // None of the tag strings contains a regex metacharacter, so replaceAll removes them
        // literally; blank input, null included, is returned unchanged.
        return highlightText.replaceAll(PREFIX_EN, "").replaceAll(PREFIX_ZH, "").replaceAll(SUFFIX, "");
    }

    /**
     * 设置文本高亮
     *
     * @param subText
     * @param maxNumFragment 碎片最大个数
     * @return
     */
    private String getBestFragment(String fieldName, String subText, int maxNumFragment) {
        // 带高亮标签的字段值
        String highlightText = "";

        // Try-with-resources closes the token stream and the reader after each call, including
        // when an exception is thrown.
        try (StringReader stringReader = new StringReader(subText);
             TokenStream tokenStream = analyzer.tokenStream(fieldName, stringReader)) {
            // 查询结果的的内容进行分词，判断是否包含关键词，若包含则高亮显示
            String[] highlightTexts = highlighter.getBestFragments(tokenStream, subText, maxNumFragment);

            // 关键词不存在，highlightText为空
            if (ArrayUtils.isNotEmpty(highlightTexts)) {
                // For example, fragments A and B become "A&nbsp;<b>...</b>&nbsp;B".
                highlightText = StringUtils.join(highlightTexts, FRAGMENT_SEPARATOR);
            }
        } catch (InvalidTokenOffsetsException e) {
            // On either exception highlightText stays "", so the plain-text fallback below still
            // produces a snippet.
            CodeCCUtils.INSTANCE.errorLog(LOG, "Text highlight occur InvalidTokenOffsetsException.", e);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Text highlight occur io error.", e);
        }
        if (StringUtils.isBlank(highlightText)) {
            // highlightText为空，将subText的前100个字符放入highlightText中，防止全为空
            highlightText = subText;
            // A 250-character text is cut to its first 100 characters and then trimmed, so the
            // result can be shorter than 100; text of 100 characters or fewer is kept whole.
            if (highlightText.length() > SUMMARY_SHOW_MAX_LENGTH) {
                highlightText = highlightText.substring(0, SUMMARY_SHOW_MAX_LENGTH).trim();
            }
        }
        return addSeparatorToContent(fieldName, highlightText);
    }

    /**
     * 针对于内容字段来做处理，字段之间添加分隔符
     *
     * @param fieldName
     * @param highlightText
     * @return
     */
    private String addSeparatorToContent(String fieldName, String highlightText) {
        String content = highlightText;
        // Only this exact field name is wrapped, so "A" becomes
        // "&nbsp;<b>...</b>&nbsp;A&nbsp;<b>...</b>&nbsp;"; the fallback snippet is wrapped too.
        if ("t_content".equals(fieldName)) {
            content = FRAGMENT_SEPARATOR + content + FRAGMENT_SEPARATOR;
        }
        return content;
    }

}
