/*
 * Defines the contract that turns search parameters into a Lucene Query; SearchManagerBase calls
 * create before it counts or fetches hits.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.query;

import com.huawei.support.icscbb.commonsearch.lucene.search.dto.ParamBase;

import org.apache.lucene.search.Query;

public interface QueryBase {
    Query create(ParamBase paramBase);
}
