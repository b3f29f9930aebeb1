/*
 * Builds a MyBatis session factory over Derby in a fresh temporary folder, creates the table once,
 * and drives LibLoadProcessDaoHandler through adds, step updates, queries, deletes and its cache
 * by path. The first test is one sequence in which each step relies on the rows left by the steps
 * before it. All tests share the table and the cache, and each uses paths of its own.
 */
package com.huawei.support.icslite.business.libloadprocess.dao;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.huawei.support.icscbb.util.db.SqlSessionFactorySingleton;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Library load progress rows in Derby through LibLoadProcessDaoHandler, which keeps a cache by path
 * beside the table.
 */
class LibLoadProcessDaoHandlerTest {
    @BeforeAll
    static void createDatabase() throws Exception {
        // A new folder on each run means Derby starts on an empty database; Derby's log goes there
        // rather than into the working directory.
        Path root = Files.createTempDirectory("libload-db");
        System.setProperty("derby.stream.error.file", root.resolve("derby.log").toString());
        // The middle arguments are empty strings, and the last one is the folder with a trailing
        // separator.
        SqlSessionFactorySingleton.INSTANCE.buildSqlSessionFactory("spring/mybatis_config.xml", "", "", "",
            root + File.separator);
        // The table is made once, before any test calls the handler.
        LibLoadProcessDaoHandler.getInstance().createTb();
    }

    @Test
    void loadProgressIsAddedUpdatedByStepAndRemoved() {
        LibLoadProcessDaoHandler dao = LibLoadProcessDaoHandler.getInstance();
        // add counts 1 row; batchAdd counts 2, for two rows that share task2 and ICS1 but differ
        // in type (ICS and HDX).
        assertThat(dao.add(process("task1", "DOC1", "/lib/a.hdx", "HDX"))).isEqualTo(1);
        assertThat(dao.batchAdd(Arrays.asList(process("task2", "ICS1", "/lib/b.hwics", "ICS"),
            process("task2", "ICS1", "/lib/b.hwics", "HDX")))).isEqualTo(2);

        // The step update finds its row by path and lib type, and only the index fields are set.
        LibLoadProcessDo index = new LibLoadProcessDo();
        index.setPath("/lib/a.hdx");
        index.setLibType("HDX");
        index.setIndexStatus("2");
        index.setIndexProgress("50");
        assertThat(dao.updateIndexProcess(index)).isEqualTo(1);
        // A separate object carries only the navi status, so the index progress written before is
        // not touched.
        LibLoadProcessDo navi = new LibLoadProcessDo();
        navi.setPath("/lib/a.hdx");
        navi.setLibType("HDX");
        navi.setNaviStatus("3");
        assertThat(dao.updateNaviProcess(navi)).isEqualTo(1);

        // The row holds both step updates and keeps manage status "1" from process; the cache for
        // a.hdx holds one record with the same progress.
        LibLoadProcessDo stored = dao.getProcessDoByPath("/lib/a.hdx", "HDX");
        assertThat(stored).extracting(LibLoadProcessDo::getIndexProgress, LibLoadProcessDo::getNaviStatus,
            LibLoadProcessDo::getLibManageStatus).containsExactly("50", "3", "1");
        assertThat(dao.getLibLoadProcessCache("/lib/a.hdx")).singleElement()
            .extracting(LibLoadProcessDo::getIndexProgress).isEqualTo("50");
        // Each of the three rows so far has load type "0", which process sets.
        assertThat(dao.getProcessDoByLoadType("0")).hasSize(3);
        // One doc id comes back per row of task2, duplicates kept, so its two rows give "ICS1"
        // twice.
        assertThat(dao.getDocIdsByTaskIds(Collections.singletonList("task2"))).containsExactly("ICS1", "ICS1");

        // Deleting by doc id and type removes only the ICS row of ICS1, and its HDX row stays.
        assertThat(dao.delProcessDoByDocId("ICS1", "ICS")).isEqualTo(1);
        assertThat(dao.getProcessDoByDocId("ICS1", "HDX")).hasSize(1);
        // After delAll the table is empty, and the next row added gets id 1.
        dao.delAll();
        assertThat(dao.getAllProcessDos()).isEmpty();
        assertThat(dao.addBatch(Collections.singletonList(process("task3", "DOC3", "/lib/c.hdx", "HDX"))))
            .isEqualTo(1);
        assertThat(dao.getAllProcessDos()).singleElement().extracting(LibLoadProcessDo::getId).isEqualTo(1);
    }

    @Test
    void stepUpdatesOfAnUnknownPathChangeNothing() {
        // A second createTb on the existing table is expected to go through without failing.
        LibLoadProcessDaoHandler.getInstance().createTb();
        LibLoadProcessDo index = new LibLoadProcessDo();
        index.setPath("/lib/none.hdx");
        index.setLibType("HDX");
        index.setIndexStatus("2");

        // No row has that path, so the update counts 0 rows and creates none.
        assertThat(LibLoadProcessDaoHandler.getInstance().updateIndexProcess(index)).isZero();
        assertThat(LibLoadProcessDaoHandler.getInstance().getProcessDoByPath("/lib/none.hdx", "HDX")).isNull();
    }

    /**
     * Three records share one path: ICS and HDX for task4, then HDX for task5. The cache keeps one
     * record per type in first-added order, and the later HDX record takes the place of the
     * earlier one.
     */
    @Test
    void aRecordReplacesTheCachedOneOfItsTypeWhenTwoTypesAreCached() {
        LibLoadProcessDaoHandler dao = LibLoadProcessDaoHandler.getInstance();
        dao.addLibLoadProcessCache(process("task4", "ICS4", "/lib/d.hwics", "ICS"));
        dao.addLibLoadProcessCache(process("task4", "ICS4", "/lib/d.hwics", "HDX"));
        dao.addLibLoadProcessCache(process("task5", "ICS4", "/lib/d.hwics", "HDX"));

        assertThat(dao.getLibLoadProcessCache("/lib/d.hwics")).extracting(LibLoadProcessDo::getLibType,
            LibLoadProcessDo::getLibLoadTaskId).containsExactly(tuple("ICS", "task4"), tuple("HDX", "task5"));
    }

    /**
     * Every row gets load type "0" and manage status "1", which the first test's queries and
     * checks count on.
     */
    private static LibLoadProcessDo process(String taskId, String docId, String path, String libType) {
        LibLoadProcessDo processDo = new LibLoadProcessDo();
        processDo.setLibLoadTaskId(taskId);
        processDo.setDocId(docId);
        processDo.setPath(path);
        processDo.setLibType(libType);
        processDo.setLibLoadType("0");
        processDo.setLibManageStatus("1");
        return processDo;
    }
}
