/*
 * Exercises loading, listing, lookup and deletion of libraries against the shared fixture, which
 * is started once for the class. Each test builds its own HDX package under the libs folder and
 * loads it through LibraryFixture.load, which blocks until the batch has finished. It then checks
 * what the handler singleton lists or returns. All tests share one database, so each uses a
 * distinct library id, and every test that loads a valid package deletes it by doc id. This keeps
 * the empty listing in packagesWithoutACompleteProfileAreRefused true.
 */
package com.huawei.support.icslite.business.libmanage;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.commonsearch.TestPackages;
import com.huawei.support.icslite.business.libmanage.dto.LibLoadDto;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;
import com.huawei.support.icslite.business.libmanage.serviceimpl.LibManageServiceHandler;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Loading, listing and deleting libraries through LibManageServiceHandler as HomePageController
 * calls it (selectlibs.do, getlibsloadstatus.do, getlibbody.do, dellib.do, batchdellibs.do).
 */
class LibLoadJobTest {
    /**
     * Folder under the started app root where every package of this class is written.
     */
    private static Path dir;

    @BeforeAll
    static void start() throws Exception {
        // LibraryFixture.start only does its work on the first call, so this class shares one
        // started root with any other class in the same JVM.
        dir = LibraryFixture.start().resolve("libs");
    }

    /**
     * Queries all libraries with two empty filters and keeps the first page of 20, starting at
     * offset 0, mapped to doc ids; a 21st library would not show up here.
     */
    private static List<String> listedDocIds() {
        LibManageServiceHandler handler = LibManageServiceHandler.getInstance();
        List<LibResponseDto> all = handler.getAllLibForBuilderIcsRelation("", "");
        return handler.getPaginationData(all, 0, 20).stream().map(LibResponseDto::getDocId).toList();
    }

    @Test
    void loadedPackageIsListedAndDeleted() throws Exception {
        // With lib id LOAD, version V1 and language en in the profile, the expected doc id is
        // "HDXLOAD_V1_en", and hdx names the file LOAD_V1.hdx.
        Path pkg = LibraryFixture.hdx(dir, "LOAD", "V1", "quokkaboard");

        // One package per batch, so exactly one status entry comes back.
        assertThat(LibraryFixture.load(pkg)).extracting(LibLoadDto::getLibLoadStatus).containsExactly("0-2");
        assertThat(listedDocIds()).containsExactly("HDXLOAD_V1_en");
        assertThat(LibManageServiceHandler.getInstance().getFileName("HDXLOAD_V1_en")).isEqualTo("LOAD_V1.hdx");

        assertThat(LibManageServiceHandler.getInstance().delLib("HDXLOAD_V1_en")).isTrue();
        assertThat(listedDocIds()).doesNotContain("HDXLOAD_V1_en");
    }

    @Test
    void deletedPickedPackageStaysDeletedAfterARescan() throws Exception {
        Path pkg = LibraryFixture.hdx(dir, "PICKED", "V1", "word");
        LibraryFixture.load(pkg);
        // Once loaded, the picked file is kept for the next scans.
        String path = LibraryFixture.canonical(pkg);
        LibManageServiceHandler handler = LibManageServiceHandler.getInstance();
        // Polls for up to 60 s until the canonical path, the same form load() sent, appears in the
        // handler's kept path list.
        LibraryFixture.waitFor(() -> handler.getLibFilesMultiPath().contains(path), 60);

        // An empty result from delByDocIds is what these tests treat as no failure.
        assertThat(handler.delByDocIds(List.of("HDXPICKED_V1_en"))).isEmpty();
        // The rescan runs as a task; waiting until it is no longer in use makes sure the lookup
        // below sees the rescanned state and not the state before it.
        handler.reInit();
        LibraryFixture.waitFor(() -> !handler.isLibManageTaskUsing(), 60);

        assertThat(handler.getFileName("HDXPICKED_V1_en")).isEmpty();
    }

    @Test
    void secondLoadOfTheSamePackageAddsNothing() throws Exception {
        Path pkg = LibraryFixture.hdx(dir, "TWICE", "V1", "word");
        LibraryFixture.load(pkg);

        LibraryFixture.load(pkg);
        // A copy of the same library under another name is refused as a duplicate.
        Path copy = java.nio.file.Files.copy(pkg, dir.resolve("copy.hdx"));
        assertThat(LibraryFixture.load(copy)).extracting(LibLoadDto::getLibLoadStatus).containsExactly("-3");

        // Three loads of one library must leave a single listed entry.
        assertThat(listedDocIds()).filteredOn("HDXTWICE_V1_en"::equals).hasSize(1);
        LibManageServiceHandler.getInstance().delLib("HDXTWICE_V1_en");
    }

    @Test
    void packagesWithoutACompleteProfileAreRefused() throws Exception {
        // A null lib id leaves profile.xml out; the file becomes null_V1.hdx and the navigation
        // attributes carry "null".
        Path noProfile = LibraryFixture.hdx(dir.resolve("bad"), null, "V1", "word");
        // The profile lacks the product name.
        Path incomplete = TestPackages.zip(dir.resolve("bad/incomplete.hdx"), Map.of("profile.xml",
            "<profile><libId>BAD</libId><libVersion>V1</libVersion><libName>Bad</libName><productVersion>V1"
                + "</productVersion><issueDate>2024-03-01</issueDate><language>en</language><libType>0</libType>"
                + "</profile>"));

        // Statuses come back in the order the paths were passed: the package without a profile
        // first, then the incomplete one.
        assertThat(LibraryFixture.load(noProfile, incomplete)).extracting(LibLoadDto::getLibLoadStatus)
            .containsExactly("-1", "-2");
        // Holds only because the other tests delete what they load.
        assertThat(listedDocIds()).isEmpty();
    }

    @Test
    void deletingAnUnknownLibraryReportsNoFailure() {
        // Nothing is left to delete, so dellib.do answers without an "error" entry.
        assertThat(LibManageServiceHandler.getInstance().getFileName("HDXNONE_V1_en")).isEmpty();
        // Both delete calls must succeed for an id that was never loaded.
        assertThat(LibManageServiceHandler.getInstance().delLib("HDXNONE_V1_en")).isTrue();
        assertThat(LibManageServiceHandler.getInstance().delByDocIds(List.of("HDXNONE_V1_en"))).isEmpty();
    }
}
