package com.huawei.support.icslite.business.search;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.libmanage.LibraryFixture;
import com.huawei.support.icslite.business.search.dto.HdxSearchQuery;
import com.huawei.support.icslite.business.search.dto.HdxSearchTopicDto;
import com.huawei.support.icslite.business.search.dto.SearchQuery;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;
import com.huawei.support.icslite.business.search.dto.SearchTopicDto;
import com.huawei.support.icslite.business.search.serviceimpl.GlobalSearchBusinessHandler;
import com.huawei.support.icslite.business.search.serviceimpl.HdxSearchBusinessHandler;
import com.huawei.support.icslite.business.search.helper.IndexHelper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A word searched in the libraries that were loaded (and indexed by the index sub-process), as
 * SearchController calls the handlers: across all libraries and inside one HDX document.
 */
class SearchJobTest {
    private static final String DOC_ID = "HDXFIND_V1_en";

    @BeforeAll
    static void loadLibrary() throws Exception {
        LibraryFixture.load(LibraryFixture.hdx(LibraryFixture.start().resolve("libs"), "FIND", "V1", "quokkaboard"));
    }

    private static <Q extends SearchQuery> Q query(Q query, String word) {
        query.setKeyword(word);
        query.setPageindex(1);
        query.setPagesize(10);
        query.setFirstpagesize(10);
        return query;
    }

    private static SearchResultDto<SearchTopicDto> globalSearch(String word) {
        SearchQuery searchQuery = query(new SearchQuery(), word);
        return GlobalSearchBusinessHandler.getInstance()
            .getSearchResult(searchQuery, IndexHelper.getInstance().getDocIdsByType(searchQuery.getType()));
    }

    private static SearchResultDto<HdxSearchTopicDto> documentSearch(String word) {
        HdxSearchQuery searchQuery = query(new HdxSearchQuery(), word);
        searchQuery.setDocid(DOC_ID);
        return HdxSearchBusinessHandler.getInstance().getHdxSearchResult(searchQuery);
    }

    @Test
    void globalSearchFindsTheTopicOfTheLoadedLibrary() {
        assertThat(globalSearch("quokkaboard").getResultSet()).singleElement()
            .extracting(SearchTopicDto::getDocId, SearchTopicDto::getTitle).containsExactly(DOC_ID, "Install Guide");
    }

    @Test
    void searchInOneDocumentFindsItsTopic() {
        assertThat(documentSearch("quokkaboard").getResultSet()).singleElement()
            .extracting(HdxSearchTopicDto::getTopicId).isEqualTo("t1");
    }

    @Test
    void wordInNoTopicFindsNothing() {
        assertThat(globalSearch("wombatcable").getResultSet()).isEmpty();
        assertThat(documentSearch("wombatcable").getResultSet()).isEmpty();
    }
}
