/*
 * Singleton that assembles advanced-search ranges, taking content lists from IndexHelper and sort
 * lists from SearchFilterDaoHandler, either for the whole scope or for one document.
 */
package com.huawei.support.icslite.business.search.serviceimpl;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.search.dao.SearchFilterDaoHandler;
import com.huawei.support.icslite.business.search.dto.AdvSearchRangeDto;
import com.huawei.support.icslite.business.search.helper.IndexHelper;
import com.huawei.support.icslite.business.search.service.AdvSearchBusiness;

import java.util.ArrayList;
import java.util.Collections;

public class AdvSearchBusinessHandler implements AdvSearchBusiness {
    private AdvSearchBusinessHandler() {
    }

    private static class AdvSearchBusinessHandlerHolder {
        private static final AdvSearchBusinessHandler INSTANCE = new AdvSearchBusinessHandler();
    }

    public static AdvSearchBusinessHandler getInstance() {
        return AdvSearchBusinessHandlerHolder.INSTANCE;
    }

    @Override
    public AdvSearchRangeDto getSearchRange(String rangeString) {
        // The sort list is left empty for the "vf" scope; every other type, including blank, gets
        // the global sort list.
        return new AdvSearchRangeDto(IndexHelper.getInstance().getSearchList(rangeString),
            StringUtils.equals(rangeString, "vf") ? Collections.emptyList() : SearchFilterDaoHandler.INSTANCE.getGlobalSortList());
    }

    @Override
    public AdvSearchRangeDto getSingleSearchRange(String samDocId, String resType) {
        // Single-document ranges carry no content entries. "hdx" is passed through as the sort
        // type; otherwise the type is worked out from the document's marker file.
        return new AdvSearchRangeDto(new ArrayList<>(),
            SearchFilterDaoHandler.INSTANCE.getSorts(samDocId, StringUtils.equals(resType, "hdx") ? resType
                : IcsSearchBusinessHandler.getInstance().getResTypeByMarkerFile(samDocId)));
    }
}
