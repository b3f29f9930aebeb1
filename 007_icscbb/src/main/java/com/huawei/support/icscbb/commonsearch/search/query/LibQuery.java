/*
 * Builds the Lucene query for library searches. For non-English requests it first rewrites the
 * search text in place on the param. It then combines the common phrase query from
 * PhraseQueryUtils with a query for the request's extra conditions, analyzed by the language's
 * analyzer. Blank text, a param that is not a LibSearchParam, or a parse failure yields null.
 */
package com.huawei.support.icscbb.commonsearch.search.query;

import com.huawei.support.icscbb.commonsearch.lucene.analyzer.SimpleAnalyzerFactory;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.ParamBase;
import com.huawei.support.icscbb.commonsearch.lucene.search.query.QueryBase;
import com.huawei.support.icscbb.commonsearch.lucene.search.util.PhraseQueryUtils;
import com.huawei.support.icscbb.commonsearch.search.entity.LibSearchParam;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.Query;

/**
 * lib检索条件构造类.
 */
public class LibQuery implements QueryBase {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LibQuery.class);
    /**
     * Used with matches(), so the whole text must be ASCII letters, digits, ? or *, with no spaces
     * or other symbols.
     */
    private static final Pattern DIGITS_OR_LETTERS = Pattern.compile("[?*0-9a-zA-Z]+");

    @Override
    public Query create(ParamBase param) {
        LibSearchParam libSearchParam = null;
        if (param instanceof LibSearchParam) {
            libSearchParam = (LibSearchParam) param;
        }
        if (libSearchParam == null || StringUtils.isBlank(libSearchParam.getSearchText())) {
            return null;
        }
        // 当查询表达式由数字和字母组成时，给query对象加上双引号
        preprocessSearchText(libSearchParam);
        Analyzer analyzer = SimpleAnalyzerFactory.getInstance().getAnalyzer(libSearchParam.getLang());
        Query query = null;
        try {
            Query baseQuery = PhraseQueryUtils.getCommonQuery(libSearchParam, libSearchParam.getSearchText());
            Query extraQuery = PhraseQueryUtils.buildExtraQuery(libSearchParam.getExtraConditions(), analyzer,
                    param.getType());
            query = PhraseQueryUtils.attachExtraQuery(baseQuery, extraQuery);
        } catch (ParseException e) {
            // A parse failure is only logged, and the method returns null just as it does for
            // blank input.
            CodeCCUtils.INSTANCE.errorLog(LOG, "Create query fail.", e);
        }
        return query;
    }

    /**
     * Changes the param's search text itself, so later readers of getSearchText see the rewritten
     * form. Repeating it has no further effect, because the added quotes or spaces no longer match
     * the pattern.
     */
    private void preprocessSearchText(LibSearchParam libSearchParam) {
        String searchText = libSearchParam.getSearchText();
        if ("en".equals(libSearchParam.getLang())) {
            return;
        }
        if (!DIGITS_OR_LETTERS.matcher(searchText).matches()) {
            return;
        }
        // Without wildcards the token becomes one exact phrase, for example ab12 becomes "ab12".
        if (StringUtils.containsNone(searchText, '?', '*')) {
            libSearchParam.setSearchText("\"" + searchText + "\"");
            return;
        }
        // With wildcards, a space is inserted at each letter/digit boundary, while ? and * count
        // as neither, for example ab12* becomes ab 12*.
        StringBuilder searchTextBuilder = new StringBuilder();
        int len = searchText.length();
        for (int i = 0; i < len; i++) {
            searchTextBuilder.append(searchText.charAt(i));
            if ((i + 1) < len) {
                char currentChar = searchText.charAt(i);
                char nextChar = searchText.charAt(i + 1);
                if (Character.isDigit(currentChar) && Character.isLetter(nextChar)) {
                    searchTextBuilder.append(" ");
                }
                if (Character.isLetter(currentChar) && Character.isDigit(nextChar)) {
                    searchTextBuilder.append(" ");
                }
            }
        }
        libSearchParam.setSearchText(searchTextBuilder.toString());
    }
}
