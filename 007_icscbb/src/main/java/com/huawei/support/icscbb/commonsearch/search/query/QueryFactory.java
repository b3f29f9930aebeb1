/*
 * Picks the query builder for a task type. "tripletasktype" gets a new TripleQuery, and every
 * other value, null and "libtasktype" included, gets a new LibQuery.
 */
package com.huawei.support.icscbb.commonsearch.search.query;

import com.huawei.support.icscbb.commonsearch.lucene.search.query.QueryBase;

import org.apache.commons.lang3.Strings;

/**
 * Factory for QueryBase.
 */
public class QueryFactory {
    private QueryFactory() {
    }

    /**
     * 根据任务类型获取query实现类
     *
     * @param taskType 任务类型
     * @return query实现类
     */
    public static QueryBase buildQuery(String taskType) {
        QueryBase queryBase = new LibQuery();
        if (Strings.CS.equals(taskType, "tripletasktype")) {
            queryBase = new TripleQuery();
        }
        return queryBase;
    }
}
