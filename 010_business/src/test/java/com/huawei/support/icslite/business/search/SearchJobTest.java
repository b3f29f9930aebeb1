/*
 * Runs keyword searches against two libraries that are loaded once for the class: an HDX library
 * whose topic holds "quokkaboard" and an ICS library holding "platypusport". Two helpers build the
 * queries, one searching all document ids of the query's type and one searching inside a single
 * HDX document. The tests compare the hits each returns. One test also writes a filter page and
 * checks that small-type counts still come back while another filter request is blocked on the
 * GlobalSearchBusinessDaoHandler monitor.
 */
package com.huawei.support.icslite.business.search;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.libmanage.LibraryFixture;
import com.huawei.support.icslite.business.search.dao.GlobalSearchBusinessDaoHandler;
import com.huawei.support.icslite.business.search.dto.HdxSearchQuery;
import com.huawei.support.icslite.business.search.dto.HdxSearchTopicDto;
import com.huawei.support.icslite.business.search.dto.SearchFilterQuery;
import com.huawei.support.icslite.business.search.dto.SearchQuery;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;
import com.huawei.support.icslite.business.search.dto.SearchTopicDto;
import com.huawei.support.icslite.business.search.serviceimpl.GlobalSearchBusinessHandler;
import com.huawei.support.icslite.business.search.serviceimpl.HdxSearchBusinessHandler;
import com.huawei.support.icslite.business.search.helper.IndexHelper;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A word searched in the libraries that were loaded (and indexed by the index sub-process), as
 * SearchController calls the handlers: across all libraries, with the counts of the filter, and inside one
 * HDX document.
 */
class SearchJobTest {
    /**
     * Expected id of the HDX library loaded in loadLibrary; documentSearch restricts its query to
     * it, and the global search expects it on its one hit.
     */
    private static final String DOC_ID = "HDXFIND_V1_en";

    @BeforeAll
    static void loadLibrary() throws Exception {
        // The fixture's root gets a "libs" folder, and both library packages are placed there
        // before load takes them in. Loading once for the class means every test searches the same
        // two libraries.
        Path libs = LibraryFixture.start().resolve("libs");
        LibraryFixture.load(LibraryFixture.hdx(libs, "FIND", "V1", "quokkaboard"),
            LibraryFixture.ics(libs, "FILTER", "platypusport"));
    }

    /**
     * Fills the fields every search needs: the keyword, page one, and a size of ten for the first
     * and later pages. The generic return keeps the subclass, so callers can go on setting fields
     * such as HdxSearchQuery's docid.
     */
    private static <Q extends SearchQuery> Q query(Q query, String word) {
        query.setKeyword(word);
        query.setPageindex(1);
        query.setPagesize(10);
        query.setFirstpagesize(10);
        return query;
    }

    private static SearchResultDto<SearchTopicDto> globalSearch(String word) {
        SearchQuery searchQuery = query(new SearchQuery(), word);
        // The document ids to search come from IndexHelper by the query's type, so the global
        // search covers only indexed documents of that type.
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
        // singleElement would fail if the word also hit the ICS library, so the hit must be the
        // HDX topic alone.
        assertThat(globalSearch("quokkaboard").getResultSet()).singleElement()
            .extracting(SearchTopicDto::getDocId, SearchTopicDto::getTitle).containsExactly(DOC_ID, "Install Guide");
    }

    @Test
    void searchInOneDocumentFindsItsTopic() {
        assertThat(documentSearch("quokkaboard").getResultSet()).singleElement()
            .extracting(HdxSearchTopicDto::getTopicId).isEqualTo("t1");
    }

    @Test
    void smallTypesOfABigTypeAreCountedWhileAFilterRequestWaits() throws Exception {
        Path filterFile = Paths.get(IcsCommonServiceHandler.getInstance().getAppRootDir(),
            "resource/global_filter.html");
        // The page declares one big type tt_m1 with one small type v1 named R1; the count test
        // below expects the node text built on R1.
        Files.writeString(filterFile, "<ul id='tt_m1' name='Model' childNum='1'><li id='v1' name='R1'></li></ul>");
        SearchFilterQuery filterQuery = new SearchFilterQuery();
        filterQuery.setKeyword("platypusport");
        filterQuery.setBigTypeId("tt_m1");
        List<String> docIds = IndexHelper.getInstance().getDocIdsByType(filterQuery.getType());
        GlobalSearchBusinessHandler handler = GlobalSearchBusinessHandler.getInstance();
        // The filter request runs on its own thread so it can block on the monitor taken below
        // while the test thread carries on.
        Thread filterRequest = new Thread(() -> handler.getFilterHtml(filterQuery, docIds));
        // the lock held here stands for a filter request still running, the new one waits for it
        synchronized (GlobalSearchBusinessDaoHandler.getInstance()) {
            filterRequest.start();
            // Waiting until the thread is BLOCKED and JMX names this thread as the lock owner
            // shows the filter request really is waiting before the counts are requested. Without
            // this wait, the counts could run before the other thread had started.
            LibraryFixture.waitFor(() -> filterRequest.getState() == Thread.State.BLOCKED
                && ManagementFactory.getThreadMXBean().getThreadInfo(filterRequest.getId()).getLockOwnerId()
                == Thread.currentThread().getId(), 10);
            assertThat(handler.getSmallTypeList(filterQuery, docIds)).contains("nodetext='R1(1)'");
        }
        // Once the monitor is released the filter request can finish; join keeps its thread from
        // outliving the test.
        filterRequest.join();
    }

    @Test
    void wordInNoTopicFindsNothing() {
        // A word in neither library gives an empty result set from both searches, not null.
        assertThat(globalSearch("wombatcable").getResultSet()).isEmpty();
        assertThat(documentSearch("wombatcable").getResultSet()).isEmpty();
    }
}
