/*
 * Builds the triple lookup query. It term-matches the "head" field against the first search
 * field's name and the "relation" field against the second's, then joins the two with
 * PhraseQueryUtils.attachExtraQuery.
 */
package com.huawei.support.icscbb.commonsearch.search.query;

import com.huawei.support.icscbb.commonsearch.lucene.search.dto.ParamBase;
import com.huawei.support.icscbb.commonsearch.lucene.search.query.QueryBase;
import com.huawei.support.icscbb.commonsearch.lucene.search.util.PhraseQueryUtils;
import com.huawei.support.icscbb.commonsearch.search.entity.TripleSearchParam;

import org.apache.lucene.search.Query;

/**
 * Triple Task Create Query class.
 */
public class TripleQuery implements QueryBase {
    @Override
    public Query create(ParamBase param) {
        TripleSearchParam tripleSearchParam = null;
        if (param instanceof TripleSearchParam) {
            tripleSearchParam = (TripleSearchParam) param;
        }
        if (tripleSearchParam == null) {
            return null;
        }
        // The search field list must have at least two entries; each entry's field name is used as
        // the term value, not as the field searched.
        Query baseQuery = PhraseQueryUtils.getTermQuery("head", tripleSearchParam.getSearchFields().get(0).getFieldName());
        Query extraQuery = PhraseQueryUtils.getTermQuery("relation", tripleSearchParam.getSearchFields().get(1).getFieldName());
        return PhraseQueryUtils.attachExtraQuery(baseQuery, extraQuery);
    }
}
