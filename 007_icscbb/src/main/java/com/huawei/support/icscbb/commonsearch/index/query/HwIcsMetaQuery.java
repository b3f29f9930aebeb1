/*
 * Builds a Lucene query for a search request. It combines a common query over the search text with
 * an extra query built from the request's extra conditions. The extra conditions are analysed with
 * the analyzer chosen for the request language. A parse failure is logged and the method returns
 * null instead of a query.
 */
package com.huawei.support.icscbb.commonsearch.index.query;

import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsQueryDto;
import com.huawei.support.icscbb.commonsearch.lucene.analyzer.SimpleAnalyzerFactory;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.ParamBase;
import com.huawei.support.icscbb.commonsearch.lucene.search.query.QueryBase;
import com.huawei.support.icscbb.commonsearch.lucene.search.util.PhraseQueryUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.Query;

public class HwIcsMetaQuery implements QueryBase {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HwIcsMetaQuery.class);

    @Override
    public Query create(ParamBase paramBase) {
        Query query = null;
        try {
            // The parameter must actually be an HwIcsQueryDto; any other ParamBase throws
            // ClassCastException, which is not caught here.
            HwIcsQueryDto queryDto = (HwIcsQueryDto) paramBase;
            Analyzer analyzer = SimpleAnalyzerFactory.getInstance().getAnalyzer(queryDto.getLang());
            Query baseQuery = PhraseQueryUtils.getCommonQuery(queryDto, queryDto.getSearchText());
            Query extraQuery = PhraseQueryUtils.buildExtraQuery(queryDto.getExtraConditions(), analyzer,
                    paramBase.getType());
            query = PhraseQueryUtils.attachExtraQuery(baseQuery, extraQuery);
        } catch (ParseException e) {
            // Either the base or the extra query builder can throw ParseException, and in both
            // cases no partial query is returned.
            CodeCCUtils.INSTANCE.errorLog(LOG, "Create query fail.", e);
        }
        return query;
    }
}
