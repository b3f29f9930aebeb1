/*
 * Maps a task type string to a new search manager instance on every call. "libtasktype" gives
 * LibSearchManager, "tripletasktype" gives TripleSearchManager, and any other value, null
 * included, gives a plain SearchManagerBase.
 */
package com.huawei.support.icscbb.commonsearch.search.manager.factory;

import com.huawei.support.icscbb.commonsearch.lucene.search.service.SearchManagerBase;
import com.huawei.support.icscbb.commonsearch.search.manager.LibSearchManager;
import com.huawei.support.icscbb.commonsearch.search.manager.TripleSearchManager;

import org.apache.commons.lang3.Strings;

/**
 * Factory for searchManager.
 */
public class SearchManagerFactory {
    private SearchManagerFactory() {
    }

    /**
     * 根据任务类型获取检索类型
     *
     * @param taskType 任务类型
     * @return 检索类型对象
     */
    public static SearchManagerBase getSearchManager(String taskType) {
        SearchManagerBase searchManagerBase = new SearchManagerBase();
        // Strings.CS compares case-sensitively and null-safely, so "LibTaskType" or null falls
        // through to the base manager.
        if (Strings.CS.equals(taskType, "libtasktype")) {
            searchManagerBase = new LibSearchManager();
        }
        if (Strings.CS.equals(taskType, "tripletasktype")) {
            searchManagerBase = new TripleSearchManager();
        }
        return searchManagerBase;
    }
}
