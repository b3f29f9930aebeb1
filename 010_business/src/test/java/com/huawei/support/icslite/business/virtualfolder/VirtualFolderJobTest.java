/*
 * Exercises virtual folders in Derby under a shipped app root. createTables sets the save path and
 * creates the virtual-folder and custom-sort tables. It then writes a "manuals" folder holding
 * HTML, a nested HTM page, a real docx and a one-page PDF. The first test adds that folder, finds
 * its generated id through getAllVfs, and checks the listings, navigation, file count, served
 * HTML, the Office preview cache and deletion. The second test registers a sibling folder and
 * checks the answers to bad paths, duplicates, path traversal and ids that were never added.
 */
package com.huawei.support.icslite.business.virtualfolder;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icslite.business.customsort.service.impl.CustomSortBusinessHandler;
import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderBusinessHandler;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderNaviBusinessHandler;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderOfficeCacheBusinessHandler;
import com.huawei.support.icslite.business.virtualfolder.util.VirtualFolderUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.resources.ShippedAppRoot;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Virtual folders through the handlers VirtualFolderController calls, in Derby: a folder of
 * Office/PDF/HTML files is added, listed with its navigation, its files are served (Office files
 * through the preview cache, which needs a licence) and it is deleted.
 */
class VirtualFolderJobTest {
    private static Path folder;

    private final VirtualFolderBusinessHandler handler = VirtualFolderBusinessHandler.getInstance();

    @BeforeAll
    static void createTables() throws Exception {
        Path root = ShippedAppRoot.start();
        DerbyFixture.start();
        // set returns true once the save path, otherdoc under the app root, is stored.
        assertThat(ConfigServiceHandler.getInstance().set("vf.file.savepath", root.resolve("otherdoc").toString()))
            .isTrue();
        VirtualFolderBusinessHandler.getInstance().createTb();
        CustomSortBusinessHandler.getInstance().createTb();
        CustomSortBusinessHandler.getInstance().createRootDo();
        folder = Files.createDirectories(root.resolve("manuals"));
        Files.writeString(folder.resolve("intro.html"), "<html><body>Fit the bracket.</body></html>");
        Files.createDirectories(folder.resolve("sub"));
        Files.writeString(folder.resolve("sub/notes.htm"), "<p>notes</p>");
        // The docx and PDF are written with POI and PDFBox, so they are real Office and PDF files
        // rather than text under those extensions.
        try (XWPFDocument docx = new XWPFDocument()) {
            docx.createParagraph().createRun().setText("Guide");
            try (var out = Files.newOutputStream(folder.resolve("guide.docx"))) {
                docx.write(out);
            }
        }
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage());
            pdf.save(folder.resolve("spec.pdf").toFile());
        }
    }

    /**
     * The id is found by path among all folders; null when no folder has that path.
     */
    private String addedDocId(String path) {
        return handler.getAllVfs().stream().filter(vf -> vf.getPath().equals(path)).findFirst()
            .map(VirtualFolderDto::getDocId).orElse(null);
    }

    @Test
    void folderIsAddedListedServedAndDeleted() throws Exception {
        assertThat(handler.addToDb(folder.toString(), 2)).containsEntry("vfCode", "0");
        String docId = addedDocId(folder.toString());
        // Generated ids are "VF" followed by thirteen digits.
        assertThat(docId).matches("VF\\d{13}");
        assertThat(handler.getVfs(0, 20)).extracting(VirtualFolderDto::getPath).contains(folder.toString());
        assertThat(CustomSortBusinessHandler.getInstance().getDocList("1")).extracting(d -> d.getDocId())
            .contains(docId);

        String navi = VirtualFolderNaviBusinessHandler.getInstance().getInitNavis(docId, "");
        assertThat(navi).contains("intro.html", "guide.docx", "spec.pdf", "sub");
        assertThat(VirtualFolderNaviBusinessHandler.getInstance().getFilesSumNum(docId)).isEqualTo(4);

        VirtualFolderOfficeCacheBusinessHandler cache = VirtualFolderOfficeCacheBusinessHandler.getInstance();
        // HTML is read straight from the folder through the same call that serves Office files.
        try (InputStream html = cache.getTopicSourceView(docId, "/intro.html")) {
            assertThat(new String(html.readAllBytes(), StandardCharsets.UTF_8)).contains("Fit the bracket.");
        }
        String topicId = VirtualFolderUtils.getVfTopicId("/guide.docx");
        // Office files go through the cache: the flag is updated and the cache built, then the
        // first read gives a stream and the second gives null, so the view is served once.
        assertThat(cache.updateCacheFlag(docId, topicId, 1, 0)).isTrue();
        cache.createCache(docId, topicId, "/guide.docx");
        try (InputStream office = cache.getTopicSourceView(docId, "/guide.docx")) {
            assertThat(office).isNotNull();
        }
        assertThat(cache.getTopicSourceView(docId, "/guide.docx")).isNull();

        assertThat(handler.delete(new ArrayList<>(List.of(docId)))).isTrue();
        // After deletion the folder record is gone and getVfByDocId gives null.
        assertThat(handler.getVfByDocId(docId)).isNull();
        // the cache record outlives its folder: the status says the file is gone
        assertThat(cache.getOfficeCacheStatus(docId, topicId, "/guide.docx")).isEqualTo(105);
    }

    @Test
    void unsafePathsAndForeignIdsAreRefused() throws Exception {
        Path other = Files.createDirectories(folder.resolveSibling("other"));
        Files.writeString(other.resolve("a.html"), "a");
        // A UNC share path gives -2, a name made too long gives -3, the first add gives 0 and a
        // repeat of the same path gives -5.
        assertThat(handler.addToDb("\\\\host\\share", 2)).containsEntry("vfCode", "-2");
        // 150 extra characters make the path too long while its parent folder exists.
        assertThat(handler.addToDb(other + "/" + "x".repeat(150), 2)).containsEntry("vfCode", "-3");
        assertThat(handler.addToDb(other.toString(), 2)).containsEntry("vfCode", "0");
        assertThat(handler.addToDb(other.toString(), 2)).containsEntry("vfCode", "-5");
        String docId = addedDocId(other.toString());

        Files.writeString(folder.resolveSibling("secret.txt"), "secret");
        // "/../secret.txt" would leave the folder for the file beside it; openSourceFile returns
        // false for it, as for a missing file and an id that was never added.
        assertThat(handler.openSourceFile(docId, "/../secret.txt")).isFalse();
        assertThat(handler.openSourceFile(docId, "/missing.pdf")).isFalse();
        // This id has the VF-and-thirteen-digits form but was never registered.
        assertThat(handler.openSourceFile("VF0000000000000", "/a.pdf")).isFalse();
        assertThat(VirtualFolderOfficeCacheBusinessHandler.getInstance().getTopicSourceView(docId,
            "/../secret.txt")).isNull();
        // HDX and ICS ids are not virtual folders, and delete returns false for a list of them;
        // the sibling folder's own id is then deleted successfully.
        assertThat(handler.delete(new ArrayList<>(List.of("HDX1", "ICS2")))).isFalse();
        assertThat(handler.delete(new ArrayList<>(List.of(docId)))).isTrue();
    }
}
