/*
 * Builds Lucene queries for the search layer: filter queries from QueryCondition lists,
 * field-weighted keyword queries, a multi-field parser and single-term queries. buildExtraQuery
 * produces a filter that attachExtraQuery joins to a base query with AND. getCommonQuery parses
 * the query string once for each configured search field, using a language-dependent analyzer, and
 * combines the boosted results as optional clauses.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.util;

import com.huawei.support.icscbb.commonsearch.lucene.analyzer.SimpleAnalyzerFactory;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.ParamBase;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchField;
import com.huawei.support.icscbb.commonsearch.lucene.search.query.QueryCondition;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.queryparser.classic.QueryParser.Operator;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermInSetQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.BytesRef;

public class PhraseQueryUtils {

    /**
     * Wraps each filter value so that the parser treats it as a single phrase.
     */
    private static final String QUOT_MARKS = "\"";

    private PhraseQueryUtils() {
    }

    /**
     * 封装扩展过滤条件
     *
     * @param extraConditions 扩展过滤条件
     * @return 通用的扩展条件
     */
    public static Query buildExtraQuery(List<QueryCondition> extraConditions, Analyzer analyzer, String searchType) throws ParseException {

        // A null or empty list gives a null query, meaning no filter; attachExtraQuery then
        // returns the base query unchanged.
        Query query = null;
        if (CollectionUtils.isEmpty(extraConditions)) {
            return query;
        }

        BooleanQuery.Builder builder = new BooleanQuery.Builder();

        // Each condition becomes a required clause, and each field key inside it is an optional
        // clause. A document must therefore match at least one key of every condition. A condition
        // with no keys adds an empty sub-query, which matches nothing.
        for (QueryCondition condition : extraConditions) {
            BooleanQuery.Builder subBuilder = new BooleanQuery.Builder();
            for (Entry<String, Set<String>> it : condition.entrySet()) {
                // Field keys are lowercased with the root locale before they are used as index
                // field names.
                subBuilder.add(
                        buildMultiQuery(StringUtils.toRootLowerCase(it.getKey()), it.getValue(), analyzer, searchType),
                        Occur.SHOULD);
            }
            builder.add(subBuilder.build(), Occur.MUST);
        }

        return builder.build();
    }

    private static Query buildMultiQuery(String field, Set<String> values, Analyzer analyzer, String searchType)
            throws ParseException {

        // For "topicidstring" in a "search-type-navi" search, values are matched as exact terms
        // with no analysis; blank values are dropped.
        if (Strings.CS.equals(field, "topicidstring")
                && Strings.CS.equals(searchType, "search-type-navi")) {
            return new TermInSetQuery(field,
                    values.stream().filter(StringUtils::isNotBlank).map(BytesRef::new).collect(Collectors.toList()));
        }

        BooleanQuery.Builder builder = new BooleanQuery.Builder();

        QueryParser queryParser = new QueryParser(field, analyzer);

        queryParser.setDefaultOperator(Operator.AND);
        for (String value : values) {
            if (StringUtils.isBlank(value)) {
                continue;
            }
            // Escaping before quoting makes query syntax characters literal, and the analyzed
            // tokens must appear as a phrase. For example, the value a-b is parsed as "a\-b". Any
            // one value's phrase is enough to match.
            builder.add(queryParser.parse(QUOT_MARKS + QueryParser.escape(value) + QUOT_MARKS), Occur.SHOULD);
        }

        return builder.build();
    }

    /**
     * Both queries become required clauses, so a hit must satisfy the base query and the filter.
     */
    public static Query attachExtraQuery(Query baseQuery, Query extraQuery) {
        if (extraQuery == null) {
            return baseQuery;
        }
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        builder.add(baseQuery, Occur.MUST);
        builder.add(extraQuery, Occur.MUST);
        return builder.build();
    }

    /**
     * Weights are keyed by field name, so a repeated field keeps its last weight. Each field's
     * parsed query is wrapped in a BoostQuery with that weight and added as an optional clause. A
     * field whose parse returns null is skipped.
     */
    public static BooleanQuery getCommonQuery(ParamBase paramBase, String queryString) throws ParseException {
        List<SearchField> highLightFields = paramBase.getSearchFields();
        Map<String, Float> searchBoost = new HashMap<>();
        highLightFields.forEach(searchField -> searchBoost.put(searchField.getFieldName(), searchField.getWeight()));
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        for (Entry<String, Float> it : searchBoost.entrySet()) {
            Query query = getQuery(it.getKey(), queryString, paramBase.getLang(),paramBase.getDocPath());
            if (query == null) {
                continue;
            }
            builder.add(new BoostQuery(query, it.getValue().floatValue()), Occur.SHOULD);
        }
        return builder.build();
    }

    /**
     * Field names are deduplicated, so the field order follows HashSet iteration. Each field's
     * weight is passed to the parser as its boost.
     */
    public static MultiFieldQueryParser getMultiFieldQueryParser(ParamBase paramBase, Analyzer analyzer) {
        List<SearchField> highLightFields = paramBase.getSearchFields();
        Map<String, Float> searchBoost = new HashMap<>();
        Set<String> fieldsSet = new HashSet<>();
        highLightFields.forEach(searchField -> {
            fieldsSet.add(searchField.getFieldName());
            searchBoost.put(searchField.getFieldName(), searchField.getWeight());
        });
        String[] fields = fieldsSet.toArray(new String[0]);
        return new MultiFieldQueryParser(fields, analyzer, searchBoost);
    }

    /**
     * All terms are required. Leading wildcards are allowed, input is split on whitespace, and
     * phrase slop 0 requires exact adjacency. When one chunk analyzes into several tokens, "en"
     * turns them into a phrase while "zh" keeps them as separate required terms; other languages
     * keep the parser's default.
     */
    public static Query getQuery(String field, String value, String lang,String docPath) throws ParseException {
        Analyzer analyzer = SimpleAnalyzerFactory.getInstance().getAnalyzer(lang,docPath);
        QueryParser queryParser = new QueryParser(field, analyzer);
        queryParser.setDefaultOperator(Operator.AND);
        queryParser.setAllowLeadingWildcard(true);
        queryParser.setSplitOnWhitespace(true);
        if ("zh".equals(lang)) {
            queryParser.setAutoGeneratePhraseQueries(false);
        }
        if ("en".equals(lang)) {
            queryParser.setAutoGeneratePhraseQueries(true);
        }
        queryParser.setPhraseSlop(0);
        return queryParser.parse(value);
    }

    /**
     * Returns null when either argument is blank. Otherwise it matches the exact indexed term,
     * with no analysis.
     */
    public static Query getTermQuery(String field, String value) {
        Query query = null;
        if (StringUtils.isAnyBlank(field, value)) {
            return query;
        }
        return new TermQuery(new Term(field, value));
    }
}
