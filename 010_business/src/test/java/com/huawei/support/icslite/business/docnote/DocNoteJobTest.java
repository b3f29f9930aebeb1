/*
 * Exercises the note business handler on a Derby database that holds one library row, HDXL1_V1_en,
 * set up once for all tests. Notes are written through addNote or an Excel import and read back
 * per topic, through a home-page search or as a flat export list; the remark id ties these views
 * together and is the key for edit and delete. The tests share the tables, so each one uses its
 * own topic id (t1, t2, t3), and the first two delete the notes they add. Imports accept both the
 * program's own export header and a variant header with three renamed columns.
 */
package com.huawei.support.icslite.business.docnote;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.groups.Tuple.tuple;

import com.alibaba.excel.EasyExcel;
import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icslite.business.docnote.dto.DocNoteDto;
import com.huawei.support.icslite.business.docnote.dto.LiteDocNoteExcelDto;
import com.huawei.support.icslite.business.docnote.dto.QueryHomeNoteDto;
import com.huawei.support.icslite.business.docnote.excel.ExcelHeadListener;
import com.huawei.support.icslite.business.docnote.service.impl.DocNoteBusinessHandler;
import com.huawei.support.icslite.dto.ExcelExportParamDto;
import com.huawei.support.icslite.util.ExcelUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Document notes through DocNoteBusinessHandler as DocNoteController calls it, on an HDX library row
 * in Derby: add, list on the topic and the home page, edit, delete, and the Excel export and import.
 */
class DocNoteJobTest {
    private static final String HDX_ID = "HDXL1_V1_en";

    /**
     * The twenty column headers of the program's own note export, in the order the importer reads
     * them; the third test renames three of them to build the variant sheet.
     */
    private static final List<String> IMPORT_HEAD = Arrays.asList("Remark ID", "Title", "Content", "Created",
        "Modified", "Document ID", "Library ID", "Library Version", "Main Document ID", "Sub-document ID",
        "Topic ID", "Topic URL", "Project ID", "Library Type", "Library Name", "Product Name", "Product Version",
        "Note Position", "Issue Date", "Language");

    private final DocNoteBusinessHandler handler = DocNoteBusinessHandler.getInstance();

    /**
     * The content table must exist before the library row is added, and the note table before any
     * note is written.
     */
    @BeforeAll
    static void createTables() throws Exception {
        DerbyFixture.start();
        HdxContentPoolServiceHandler.getInstance().createTb();
        DocNoteBusinessHandler.getInstance().createTb();
        HdxContentDo hdx = new HdxContentDo();
        hdx.setDocId(HDX_ID);
        hdx.setLibId("L1");
        hdx.setLibV("V1");
        hdx.setLang("en");
        hdx.setLibType("1");
        hdx.setProductName("Router");
        hdx.setProductV("V1");
        hdx.setLibName("Router Guide");
        hdx.setPath("/lib/router.hdx");
        assertThat(HdxContentPoolServiceHandler.getInstance().add(hdx)).isTrue();
    }

    /**
     * The same id serves as both document id and table-of-contents id; null content turns the DTO
     * into a query key for getTopicNote.
     */
    private static DocNoteDto note(String tocDocId, String topicId, String content) {
        return new DocNoteDto().setDocId(tocDocId).setTocDocId(tocDocId).setLibType("HDX").setTopicId(topicId)
            .setTitle("Intro").setContent(content);
    }

    /**
     * A home-page query with a search key and a page size of 10.
     */
    private static QueryHomeNoteDto home(String key) {
        QueryHomeNoteDto query = new QueryHomeNoteDto();
        query.setSearchNoteKey(key);
        query.setPageSize(10);
        return query;
    }

    @Test
    void noteIsAddedListedEditedAndDeleted() {
        // addNote returns the inserted row count, which is 1 here.
        assertThat(handler.addNote(note(HDX_ID, "t1", "check <b>cables</b>"))).isEqualTo(1);

        List<DocNoteDto> onTopic = handler.getTopicNote(note(HDX_ID, "t1", null));
        assertThat(onTopic).singleElement().satisfies(n -> {
            // Content is stored HTML-escaped: "<" and ">" become entities and "/" becomes
            // "&#x2f;".
            assertThat(n.getContent()).isEqualTo("check &lt;b&gt;cables&lt;&#x2f;b&gt;");
            assertThat(n.getTocDocId()).isEqualTo(HDX_ID);
            // A 36-character remark id is generated on insert.
            assertThat(n.getRemarkId()).hasSize(36);
        });
        // Topics that have notes are listed as document id, underscore, topic id.
        assertThat(handler.getNoteTopicId("HDX")).contains(HDX_ID + "_t1");
        assertThat(handler.isContainNotes(HDX_ID)).isTrue();
        // Product names map to their versions, taken from the library row that the note belongs
        // to.
        assertThat(handler.getProduct()).containsEntry("Router", List.of("V1"));

        String remarkId = onTopic.get(0).getRemarkId();
        // An edit goes by remark id alone and returns the updated row count.
        assertThat(handler.update(new DocNoteDto().setRemarkId(remarkId).setContent("check fans")
            .setLastModifyTime("2026-01-01 10:00:00"))).isEqualTo(1);
        // The search on "fans" can find the note only through its edited content.
        assertThat(handler.getHomeNoteSize(home("fans"))).isEqualTo(1);
        assertThat(handler.getHomeNotes(home("fans"))).extracting(DocNoteDto::getContent)
            .containsExactly("check fans");

        assertThat(handler.del(remarkId)).isEqualTo(1);
        assertThat(handler.getTopicNote(note(HDX_ID, "t1", null))).isEmpty();
    }

    @Test
    void notesExportedToExcelAreImportedAgain() throws Exception {
        // Topic t2 keeps this note apart from the notes of the other tests.
        handler.addNote(note(HDX_ID, "t2", "torque 5 Nm"));
        String remarkId = handler.getTopicNote(note(HDX_ID, "t2", null)).get(0).getRemarkId();
        MockHttpServletResponse response = new MockHttpServletResponse();
        ExcelExportParamDto<LiteDocNoteExcelDto> export = new ExcelExportParamDto<>();
        // Exported with IMPORT_HEAD as its header row, so the importer recognises the file; the
        // xlsx bytes land in the mock response.
        export.setClazz(LiteDocNoteExcelDto.class).setDataList(handler.queryDocNotesByRemarkIds(List.of(remarkId)))
            .setFileName("notes").setResponse(response).setHeadList(IMPORT_HEAD);
        ExcelUtils.export(export);
        // The note is deleted first, so the import has to recreate it, and it keeps the same
        // remark id.
        assertThat(handler.delBatch(List.of(remarkId))).isEqualTo(1);

        MockMultipartFile file = new MockMultipartFile("file", "notes.xlsx", null, response.getContentAsByteArray());
        // getExcelInfo reads the header row, and its list is passed back to importDocNotes.
        ExcelHeadListener head = handler.getExcelInfo(file);
        assertThat(head.getHeadList()).startsWith("Remark ID", "Title", "Content");
        assertThat(handler.importDocNotes(file, head.getHeadList())).isTrue();

        assertThat(handler.getTopicNote(note(HDX_ID, "t2", null))).singleElement()
            .satisfies(n -> assertThat(n.getRemarkId()).isEqualTo(remarkId))
            .satisfies(n -> assertThat(n.getContent()).isEqualTo("torque 5 Nm"));
        assertThat(handler.queryAllDocNotes()).extracting(LiteDocNoteExcelDto::getRemarkId).contains(remarkId);
        // Removed so that later queries find no leftover t2 note.
        handler.del(remarkId);
    }

    @Test
    void hedexSheetImportsNotesOfLoadedLibrariesAndFlagsTheRest() throws Exception {
        // Renames columns 0, 2 and 19 to the variant names; the other columns keep the IMPORT_HEAD
        // names.
        List<List<String>> head = new ArrayList<>();
        IMPORT_HEAD.forEach(name -> head.add(List.of(name)));
        head.set(0, List.of("Remarks No."));
        head.set(2, List.of("Contents"));
        head.set(19, List.of("User Group"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first row names library L1 with a version that carries a bracketed suffix, yet it
        // still lands on topic t3 of HDX_ID; the second row names a library absent from the table.
        EasyExcel.write(out).head(head).sheet("sheet").doWrite(List.of(hedexRow("hedex note", "L1", "V1(2025-12)"),
            hedexRow("gone note", "L9", "V9")));
        MockMultipartFile file = new MockMultipartFile("file", "hedex.xls", null, out.toByteArray());

        assertThat(handler.importDocNotes(file, handler.getExcelInfo(file).getHeadList())).isTrue();

        assertThat(handler.getTopicNote(note(HDX_ID, "t3", null))).extracting(DocNoteDto::getContent)
            .containsExactly("hedex note");
        // The note of the absent library is still stored, with its version V9 and no language.
        assertThat(handler.queryAllDocNotes()).filteredOn(n -> "gone note".equals(n.getContent()))
            .extracting(LiteDocNoteExcelDto::getLibV, LiteDocNoteExcelDto::getLang).containsExactly(tuple("V9", null));
    }

    /**
     * Fills a twenty-cell row: cell 1 is the title, 2 the content, 6 and 7 the library id and
     * version, 10 the topic id, 15 and 16 the product name and version, and 19 the user group; the
     * rest, including the remark id, stay empty.
     */
    private static List<String> hedexRow(String content, String libId, String libV) {
        List<String> row = new ArrayList<>(Collections.nCopies(20, ""));
        row.set(1, "Intro");
        row.set(2, content);
        row.set(6, libId);
        row.set(7, libV);
        row.set(10, "t3");
        row.set(15, "Router");
        row.set(16, "V1");
        row.set(19, "team");
        return row;
    }

    @Test
    void wrongHeadersUnknownLibrariesAndTypesAreRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A three-column sheet whose first header is "Note ID" instead of "Remark ID".
        EasyExcel.write(out).head(Arrays.asList(List.of("Note ID"), List.of("Title"), List.of("Content")))
            .sheet("sheet").doWrite(List.of(List.of("a", "b", "c")));
        MockMultipartFile file = new MockMultipartFile("file", "n.xlsx", null, out.toByteArray());

        assertThat(handler.importDocNotes(file, handler.getExcelInfo(file).getHeadList())).isFalse();
        // A head list whose first entry is not "Remark ID" is refused even when passed in
        // directly.
        assertThat(handler.importDocNotes(file, List.of("标题", "Title", "Content"))).isFalse();
        // A note on a document with no library row inserts nothing.
        assertThat(handler.addNote(note("HDXnone_V1_en", "t1", "x"))).isZero();
        assertThat(handler.isContainNotes("HDXnone_V1_en")).isFalse();
        // The "PDF" type is rejected with an exception, while "HDX" worked in the first test.
        assertThatThrownBy(() -> handler.getNoteTopicId("PDF")).isInstanceOf(IllegalArgumentException.class);
    }
}
