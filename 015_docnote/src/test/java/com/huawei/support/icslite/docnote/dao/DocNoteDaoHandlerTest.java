/*
 * Runs DocNoteDaoHandler against a fresh Derby database made once for the class. One test follows
 * a set of notes on one library through the whole flow. The notes are added, queried by library
 * and by topic, and edited. They are then searched from the home page, flagged as deleted,
 * imported over, and removed. The other test checks that createTb can run again and that unknown
 * remark ids change nothing. The first test ends by deleting every note it made, leaving the table
 * empty.
 */
package com.huawei.support.icslite.docnote.dao;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.groups.Tuple.tuple;

import com.huawei.support.icscbb.util.db.SqlSessionFactorySingleton;
import com.huawei.support.icslite.docnote.dto.DocNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryHdxNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryHomeNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryIcsNoteDo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Document notes in Derby through DocNoteDaoHandler: a note is added, found on its topic, edited,
 * listed on the home page, flagged when its library goes, imported over and deleted.
 */
class DocNoteDaoHandlerTest {
    @BeforeAll
    static void createDatabase() throws Exception {
        Path root = Files.createTempDirectory("docnote-db");
        System.setProperty("derby.stream.error.file", root.resolve("derby.log").toString());
        SqlSessionFactorySingleton.INSTANCE.buildSqlSessionFactory("spring/mybatis_config.xml", "", "", "",
            root + File.separator);
        DocNoteDaoHandler.getInstance().createTb();
    }

    @Test
    void noteIsAddedListedEditedAndDeleted() {
        DocNoteDaoHandler dao = DocNoteDaoHandler.getInstance();
        // add returns the number of rows inserted.
        assertThat(dao.add(icsNote("r1", "topic-1", "2026-01-02 10:00:00"))).isEqualTo(1);
        assertThat(dao.add(icsNote("r2", "topic-2", "2026-01-03 10:00:00"))).isEqualTo(1);

        QueryIcsNoteDo query = new QueryIcsNoteDo();
        query.setProjectId("P1");
        query.setIssueDate("2025-12");
        query.setLang("en");
        // The library version is an empty string, the same as in icsNote, and it is part of the
        // match.
        query.setLibV("");
        // getIcsNote matches notes by project, issue date, language and library version, so both
        // notes are found.
        assertThat(dao.getIcsNote(query)).hasSize(2);
        query.setTopicId("topic-1");
        // Adding a topic id narrows the result to r1.
        assertThat(dao.getIcsTopicNote(query)).extracting(DocNoteDo::getRemarkId).containsExactly("r1");

        assertThat(dao.update(new DocNoteDo().setRemarkId("r1").setContent("edited")
            .setLastModifyTime("2026-01-04 10:00:00"))).isEqualTo(1);
        QueryHomeNoteDo home = new QueryHomeNoteDo();
        home.setProductName("Router");
        // The search key is passed with its own % wildcards, so the caller builds the LIKE
        // pattern.
        home.setSearchNoteKey("%edit%");
        home.setPageSize(10);
        assertThat(dao.getHomeNoteSize(home)).isEqualTo(1);
        assertThat(dao.getHomeNotes(home)).extracting(DocNoteDo::getContent).containsExactly("edited");
        // Both notes have product version V1 but it is listed once, so getProduct gives distinct
        // values.
        assertThat(dao.getProduct()).extracting(DocNoteDo::getProductV).containsExactly("V1");

        // updateIcsFlag sets the delete flag on every note of the library, here 2.
        assertThat(dao.updateIcsFlag(new DocNoteDo().setProjectId("P1").setIssueDate("2025-12").setLang("en")
            .setLibV("").setDeleteFlag("1"))).isEqualTo(2);
        // r2 already exists and is updated, and r3 is new and is inserted.
        dao.insertOrUpdateDocNotes(Arrays.asList(icsNote("r2", "topic-2", "2026-01-05 10:00:00").setTitle("again"),
            icsNote("r3", "topic-3", "2026-01-06 10:00:00")));
        // The list runs newest first: r3, then r2, then r1.
        assertThat(dao.getAllDocNotes()).extracting(DocNoteDo::getRemarkId).containsExactly("r3", "r2", "r1");
        assertThat(dao.getDocNotesByRemarkIds(Collections.singletonList("r2")))
            .extracting(DocNoteDo::getTitle, DocNoteDo::getDeleteFlag).containsExactly(tuple("again", "0"));

        assertThat(dao.del("r1")).isEqualTo(1);
        // delBatch returns the number of rows deleted.
        assertThat(dao.delBatch(Arrays.asList("r2", "r3"))).isEqualTo(2);
        assertThat(dao.getAllDocNotes()).isEmpty();
    }

    @Test
    void repeatedTableCreationAndUnknownNotesChangeNothing() {
        DocNoteDaoHandler dao = DocNoteDaoHandler.getInstance();
        // A repeated createTb on an existing table must not throw.
        dao.createTb();

        assertThat(dao.del("missing")).isZero();
        // Updating or deleting an unknown remark id reports 0 rows.
        assertThat(dao.update(new DocNoteDo().setRemarkId("missing").setContent("x"))).isZero();
        QueryHdxNoteDo hdx = new QueryHdxNoteDo();
        hdx.setLibId("L1");
        hdx.setLang("en");
        assertThat(dao.getHdxTopicNote(hdx)).isEmpty();
    }

    private static DocNoteDo icsNote(String remarkId, String topicId, String time) {
        // Builds an ICS note for project P1, issue 2025-12, English, with an empty library
        // version. Creation and last-modified times share the given time, and the delete flag
        // starts at "0".
        return new DocNoteDo().setRemarkId(remarkId).setDocId("ICS_P1").setLibType("ICS").setProjectId("P1")
            .setIssueDate("2025-12").setLang("en").setLibV("").setTopicId(topicId).setTitle("title " + remarkId)
            .setContent("content " + remarkId).setProductName("Router").setProductV("V1").setCreateTime(time)
            .setLastModifyTime(time).setDeleteFlag("0");
    }
}
