/*
 * Loads one ICS package once for the class and keeps its doc id. The tests then open its
 * navigation, a topic and its source, search it and ask for suggestions. The setup checks that a
 * single load result came back and that the first library listed for the home page carries the
 * package's name. The assertions look for the package's markers: "flamingo", "Intro", pid1 and t1.
 */
package com.huawei.support.icslite.business.ics;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.ics.navi.dto.IcsTopicDto;
import com.huawei.support.icslite.business.ics.navi.dto.query.IcsTopicQuery;
import com.huawei.support.icslite.business.ics.navi.service.impl.IcsNaviBusinessHandler;
import com.huawei.support.icslite.business.libmanage.LibraryFixture;
import com.huawei.support.icslite.business.libmanage.dto.LibLoadDto;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;
import com.huawei.support.icslite.business.libmanage.serviceimpl.LibManageServiceHandler;
import com.huawei.support.icslite.business.search.dto.IcsSearchQuery;
import com.huawei.support.icslite.business.search.dto.IcsSearchTopicDto;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;
import com.huawei.support.icslite.business.search.serviceimpl.IcsSearchBusinessHandler;
import com.huawei.support.icslite.business.search.serviceimpl.IcsSearchSuggestBusinessHandler;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A loaded ICS package: listed on the home page, its navigation tree and a topic as
 * IcsNaviViewController and IcsTopicViewController call IcsNaviBusinessHandler; a word searched inside it
 * and its suggestions as SearchController calls IcsSearchBusinessHandler and IcsSearchSuggestBusinessHandler.
 */
class IcsReadJobTest {
    /**
     * Set in loadLibrary from the listed library; every test reads it, so all of them rely on the
     * setup having passed.
     */
    private static String docId;

    @BeforeAll
    static void loadLibrary() throws Exception {
        // containsExactly with one value asserts that exactly one load result came back, with
        // status "0-2".
        assertThat(LibraryFixture.load(LibraryFixture.ics(LibraryFixture.start().resolve("libs"), "PRJ1", "flamingo")))
            .extracting(LibLoadDto::getLibLoadStatus).containsExactly("0-2");
        // The first listed entry is taken as the loaded package, and the name check below confirms
        // it.
        LibResponseDto lib = LibManageServiceHandler.getInstance().getAllLibForBuilderIcsRelation("", "").get(0);
        assertThat(lib.getLibName()).isEqualTo("Router Docs");
        docId = lib.getDocId();
    }

    @Test
    void navigationTreeAndTopicOfThePidOpen() throws Exception {
        // Navigation is asked for per pid, and the tree text must hold the topic name.
        IcsTopicQuery query = new IcsTopicQuery().setDocId(docId).setPidId("pid1");
        assertThat(IcsNaviBusinessHandler.getInstance().getAll(query)).contains("Intro");
        // The topic is looked up by its URL without the resources prefix and maps back to topic t1
        // under pid1.
        assertThat(IcsNaviBusinessHandler.getInstance().getTopicFromNavi(
            new IcsTopicQuery().setDocId(docId).setTopicUrl("en/intro.html")))
            .extracting(IcsTopicDto::getTopicId, IcsTopicDto::getPidId).containsExactly("t1", "pid1");

        // The source path adds resources/ to the same en/intro.html that the navigation lookup
        // used.
        try (InputStream topic = IcsNaviBusinessHandler.getInstance().topicSourceView(docId, "resources/en/intro.html")) {
            assertThat(new String(topic.readAllBytes(), StandardCharsets.UTF_8)).contains("flamingo");
        }
    }

    /**
     * Asks for page 1, with both the page size and the first page size at 10, which is room enough
     * for the single hit expected.
     */
    private static SearchResultDto<IcsSearchTopicDto> search(String word) {
        IcsSearchQuery query = new IcsSearchQuery();
        query.setDocid(docId);
        query.setKeyword(word);
        query.setPageindex(1);
        query.setPagesize(10);
        query.setFirstpagesize(10);
        return IcsSearchBusinessHandler.getInstance().getSearchResult(query);
    }

    /**
     * The fourth argument is empty here. The next test passes pid1 there, and the same two words
     * come back in reverse order.
     */
    @Test
    void firstSuggestCallWithoutACachedListFindsTheWordsOfThePackage() {
        assertThat(IcsSearchSuggestBusinessHandler.getInstance().getSearchSuggestWords(docId, "", "flam", ""))
            .containsExactly("flamingo cable", "flamingo bracket");
    }

    @Test
    void firstSuggestCallInAChapterPutsTheChapterWordsFirst() {
        assertThat(IcsSearchSuggestBusinessHandler.getInstance().getSearchSuggestWords(docId, "", "flam", "pid1"))
            .containsExactly("flamingo bracket", "flamingo cable");
    }

    /**
     * The one topic comes back with its topic id t1 and plugin id pid1; "wombatcable" finds
     * nothing.
     */
    @Test
    void searchInTheDocumentFindsItsTopic() {
        assertThat(search("flamingo").getResultSet()).singleElement()
            .extracting(IcsSearchTopicDto::getTopicId, IcsSearchTopicDto::getPluginId).containsExactly("t1", "pid1");
        assertThat(search("wombatcable").getResultSet()).isEmpty();
    }
}
