/*
 * Integration test that builds HDX zip packages in a JUnit temp directory, indexes them with
 * IndexFacade.create and queries them through SearchProcessor.searchHdxDoc. The English package is
 * indexed once in @BeforeAll and shared with the search tests through static fields. The Chinese
 * and unknown-task tests build their own inputs. A search that finds nothing yields null, and
 * several assertions rely on this.
 */
package com.huawei.support.icscbb.commonsearch;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.IndexConfigDo;
import com.huawei.support.icscbb.commonsearch.index.service.IndexFacade;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchField;
import com.huawei.support.icscbb.commonsearch.search.component.SearchProcessor;
import com.huawei.support.icscbb.commonsearch.search.entity.HdxSearchResult;
import com.huawei.support.icscbb.commonsearch.search.entity.LibSearchParam;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Indexes a small HDX package the way the index sub-process does, then searches it like the
 * search service.
 */
class HdxIndexSearchTest {
    @TempDir
    static Path tempDir;

    private static Path indexDir;

    /**
     * Result of the shared indexing run; it is stored rather than asserted in setup, and
     * indexedWordIsFoundInItsTopic checks it.
     */
    private static boolean created;

    private static HdxLibDo lib;

    private static Path pkg;

    @BeforeAll
    static void indexPackage() throws Exception {
        Map<String, String> entries = new LinkedHashMap<>();
        // Navigation tree: topic t1 holds child t2, and each points at an HTML page under
        // resources.
        entries.put("resources/navi.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><topics>"
            + "<topic id=\"t1\" txt=\"Install Guide\" url=\"zh/install.html\" libId=\"L1\" libVersion=\"V1\">"
            + "<topic id=\"t2\" txt=\"Routing\" url=\"zh/routing.html\" libId=\"L1\" libVersion=\"V1\"/>"
            + "</topic></topics>");
        // The made-up word quokkaboard appears only in t1's body, so any hit on it must come from
        // that topic.
        entries.put("resources/zh/install.html", TestPackages.html("Install Guide",
            "Mount the quokkaboard on the rack before power on."));
        entries.put("resources/zh/routing.html", TestPackages.html("Routing", "Static routes are configured here."));
        pkg = TestPackages.zip(tempDir.resolve("lib.hdx"), entries);
        indexDir = tempDir.resolve("index");

        lib = new HdxLibDo();
        lib.setDocId("D1").setLibId("L1").setLibV("V1").setLibName("Guide").setPath(pkg.toString())
            .setIndexDir(indexDir.toString()).setIndexLang("en").setLanguage("en")
            .setIndexConfigDo(new IndexConfigDo());
        lib.setTaskType("create");
        created = IndexFacade.create(lib, "hdxtask");
    }

    private static HdxSearchResult search(String text) throws Exception {
        return search(text, null);
    }

    private static HdxSearchResult search(String text, String docPath) throws Exception {
        return search(text, docPath, "en", indexDir);
    }

    /**
     * Each search asks for page 1 with 10 hits over the t_title and t_content fields of the index
     * in dir.
     */
    private static HdxSearchResult search(String text, String docPath, String lang, Path dir) throws Exception {
        LibSearchParam param = new LibSearchParam();
        param.setDocPath(docPath);
        param.setLang(lang);
        param.setPageIndex(1);
        param.setPageSize(10);
        param.setFirstPageSize(10);
        param.setSearchText(text);
        param.setSearchFields(List.of(new SearchField("t_title", 10, true), new SearchField("t_content", 1, true)));
        return SearchProcessor.searchHdxDoc(param, Collections.singletonList(dir.toString()), "libtasktype");
    }

    @Test
    void indexedWordIsFoundInItsTopic() throws Exception {
        assertThat(created).isTrue();
        HdxSearchResult result = search("quokkaboard");
        // Exactly one hit: t1 contains the word and its child t2 does not.
        assertThat(result.getHdxPageInfo().getTotal()).isEqualTo(1);
        assertThat(result.getResultSet().get(0).getTopicId()).isEqualTo("t1");
    }

    @Test
    void wordInNoTopicFindsNothing() throws Exception {
        // No match yields null rather than an empty result.
        assertThat(search("wombatcable")).isNull();
    }

    @Test
    void searchWithPackagePathUsesTheSynonymDictionary() throws Exception {
        // "setup" is only a synonym of "install" in EnglishSynonymDictionary.txt.
        assertThat(search("setup")).isNull();
        // The same query succeeds once the package path is given.
        HdxSearchResult result = search("setup", pkg.toString());
        assertThat(result).isNotNull();
        assertThat(result.getResultSet()).extracting("topicId").contains("t1");
    }

    @Test
    void indexingAgainSkipsTopicsAlreadyIndexed() throws Exception {
        // Running create again on the same index still reports success and leaves the hit count at
        // 1, so the topic was not added twice.
        assertThat(IndexFacade.create(lib, "hdxtask")).isTrue();
        assertThat(search("quokkaboard").getHdxPageInfo().getTotal()).isEqualTo(1);
    }

    @Test
    void chineseTopicIsSegmentedIntoWords() throws Exception {
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put("resources/navi.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><topics>"
            + "<topic id=\"c1\" txt=\"安装指南\" url=\"zh/c1.html\" libId=\"L2\" libVersion=\"V1\"/></topics>");
        entries.put("resources/zh/c1.html", TestPackages.html("安装指南", "请先检查电源模块，然后连接网线。"));
        Path zhPkg = TestPackages.zip(tempDir.resolve("zh.hdx"), entries);
        Path zhIndex = tempDir.resolve("zhindex");
        HdxLibDo zhLib = new HdxLibDo();
        zhLib.setDocId("D2").setLibId("L2").setLibV("V1").setPath(zhPkg.toString())
            .setIndexDir(zhIndex.toString()).setIndexLang("zh").setLanguage("zh");
        assertThat(IndexFacade.create(zhLib, "hdxtask")).isTrue();
        // The query 电源 sits inside the longer run 电源模块 in the body and must return exactly topic
        // c1.
        assertThat(search("电源", null, "zh", zhIndex).getResultSet()).extracting("topicId").containsExactly("c1");
        // 火车 appears nowhere in the package, so the search returns null.
        assertThat(search("火车", null, "zh", zhIndex)).isNull();
    }

    @Test
    void unknownTaskTypeIndexesNothing() {
        HdxLibDo lib = new HdxLibDo();
        lib.setIndexDir(tempDir.resolve("other").toString());
        // An unknown task type returns false before anything is written, so the index directory is
        // never created.
        assertThat(IndexFacade.create(lib, "othertask")).isFalse();
        assertThat(tempDir.resolve("other")).doesNotExist();
    }
}
