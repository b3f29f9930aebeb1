/*
 * Builds small HWICS zip packages in a temporary folder with TestPackages, indexes them with
 * IndexFacade.create under the task type "hwicstask", then counts hits in the resulting index
 * through SearchProcessor. The folder searched is the library's index root followed by the
 * sub-folder IndexDirHelper derives from the doc id, soft version and task type, so those three
 * values must match the ones given to the library. The first test checks which topics of a pid
 * reach the index and that a second run adds no duplicates. The second checks the navigation path
 * stored for a pid listed in docnav.xml.
 */
package com.huawei.support.icscbb.commonsearch;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.IndexConfigDo;
import com.huawei.support.icscbb.commonsearch.index.service.IndexFacade;
import com.huawei.support.icscbb.commonsearch.index.util.IndexDirHelper;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchField;
import com.huawei.support.icscbb.commonsearch.search.component.SearchProcessor;
import com.huawei.support.icscbb.commonsearch.search.entity.LibSearchParam;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Indexes a small HWICS package pid by pid, the way the ICS index sub-process does.
 */
class IcsIndexTest {
    /**
     * Prefix for the package's metadata and pid maps; the content urls in topic_meta.xml
     * (en/intro.html) match page entries stored under resources/.
     */
    private static final String INFO = "resources/infocenter_service/";

    @TempDir
    Path tempDir;

    /**
     * Defaults to the t_content field, which holds the page text the first test searches for.
     */
    private int count(String indexDir, String text) throws Exception {
        return count(indexDir, "t_content", text);
    }

    /**
     * Builds an English search for the text in one field over a single index folder and returns
     * the total hit count; one page of ten rows is enough because every expected count here is 0
     * or 1.
     */
    private int count(String indexDir, String field, String text) throws Exception {
        LibSearchParam param = new LibSearchParam();
        param.setLang("en");
        param.setPageIndex(1);
        param.setPageSize(10);
        param.setSearchText(text);
        param.setSearchFields(List.of(new SearchField(field, 1, true)));
        return SearchProcessor.getResultCount(param, Collections.singletonList(indexDir), "libtasktype");
    }

    @Test
    void onlyTopicsWithTopicMetadataAreIndexed() throws Exception {
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put(INFO + "metadata/pid_meta.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><pids>"
            + "<pid id=\"pid1\" name=\"Router Manual\"><property key=\"Model\" value=\"R1\"/></pid></pids>");
        entries.put(INFO + "metadata/topic_meta.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><topics>"
            + "<topic id=\"t1\" name=\"Intro\"><content url=\"en/intro.html\"/></topic></topics>");
        // t2 is in the pid map but has no topic metadata, so nothing tells where its page is.
        entries.put(INFO + "map/pid1.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><topics>"
            + "<topic id=\"t1\" name=\"Intro\"/><topic id=\"t2\" name=\"Orphan\"/></topics>");
        entries.put("resources/en/intro.html", TestPackages.html("Intro", "Attach the flamingo bracket."));
        entries.put("resources/en/orphan.html", TestPackages.html("Orphan", "Attach the flamingo hook."));
        Path pkg = TestPackages.zip(tempDir.resolve("a.hwics"), entries);
        Path root = tempDir.resolve("ics");

        // Only pid1 is indexed, and the task type "create" and the empty soft version are the
        // values used again at 66 to find the index folder.
        HwIcsLibDo lib = new HwIcsLibDo().setPids(List.of("pid1")).setTaskType("create").setSoftVersion("");
        lib.setDocId("D1").setLibId("P1").setLibV("V1").setPath(pkg.toString()).setIndexDir(root.toString())
            .setIndexLang("en").setLanguage("en").setIndexConfigDo(new IndexConfigDo());

        assertThat(IndexFacade.create(lib, "hwicstask")).isTrue();
        // Same doc id, empty soft version and task type as the library above, so this is the
        // folder the create call just filled.
        String indexDir = root + IndexDirHelper.getSubIndexDir("D1", "", "create");
        // Both pages contain "flamingo", so a count of 1 shows that only one topic was indexed;
        // "bracket" appears only in t1's page and "hook" only in t2's, which identifies it.
        assertThat(count(indexDir, "flamingo")).isEqualTo(1);
        assertThat(count(indexDir, "bracket")).isEqualTo(1);
        assertThat(count(indexDir, "hook")).isZero();
        // A second run finds t1 in the old index and does not add it again.
        assertThat(IndexFacade.create(lib, "hwicstask")).isTrue();
        assertThat(count(indexDir, "flamingo")).isEqualTo(1);
    }

    @Test
    void pidNavigationPathKeepsTheDocNavLevelAfterFilterElements() throws Exception {
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put(INFO + "metadata/pid_meta.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><pids>"
            + "<pid id=\"pid1\" name=\"Router Manual\"/></pids>");
        // The filter elements have no handler, so their end tags must not remove the "Product" level.
        entries.put(INFO + "metadata/docnav.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><docNav "
            + "type=\"Product\"><filters><filter name=\"Model\"/></filters><navItem value=\"Manuals\">"
            + "<doc id=\"pid1\"/></navItem></docNav>");
        Path pkg = TestPackages.zip(tempDir.resolve("n.hwics"), entries);
        Path root = tempDir.resolve("nav");

        // No pids are listed; the test still expects one document carrying the navigation path
        // built from docnav.xml.
        HwIcsLibDo lib = new HwIcsLibDo().setPids(List.of()).setTaskType("create").setSoftVersion("");
        lib.setDocId("D2").setLibId("P2").setLibV("V1").setPath(pkg.toString()).setIndexDir(root.toString())
            .setIndexLang("en").setLanguage("en").setIndexConfigDo(new IndexConfigDo());

        assertThat(IndexFacade.create(lib, "hwicstask")).isTrue();
        String indexDir = root + IndexDirHelper.getSubIndexDir("D2", "", "create");
        // Both the navItem value and the docNav type are expected in the path, and each is matched
        // by its lowercase form.
        assertThat(count(indexDir, "t_topicpath", "manuals")).isEqualTo(1);
        assertThat(count(indexDir, "t_topicpath", "product")).isEqualTo(1);
    }
}
