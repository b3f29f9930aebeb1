/*
 * Runs five download DAO handlers against one fresh Derby database: download tasks, failed
 * verifications, software manager folders, files and types. All five tables are created once
 * before the tests. One test handles tasks: insert, update, time-filtered counts and pages, then
 * delete. Another links a folder, a file and a type row by their generated ids, and checks the
 * file's type value through a join. A third tracks a failed verification until it is reported. The
 * last checks the empty results for empty or unknown input.
 */
package com.huawei.support.icslite.download.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.util.db.SqlSessionFactorySingleton;
import com.huawei.support.icslite.download.dto.SoftTypeDo;
import com.huawei.support.icslite.download.dto.SoftwareManageDirDo;
import com.huawei.support.icslite.download.dto.SoftwareManageFileDo;
import com.huawei.support.icslite.download.dto.TaskDo;
import com.huawei.support.icslite.download.dto.VerifyErrorTaskDo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Download tasks, the software manager folders, files and types, and failed signature checks in
 * Derby through their DAO handlers.
 */
class DownloadDaoHandlersTest {
    @BeforeAll
    static void createDatabase() throws Exception {
        Path root = Files.createTempDirectory("download-db");
        System.setProperty("derby.stream.error.file", root.resolve("derby.log").toString());
        SqlSessionFactorySingleton.INSTANCE.buildSqlSessionFactory("spring/mybatis_config.xml", "", "", "",
            root + File.separator);
        // All five tables are created up front, since the type value read through the file handler
        // needs the type table to exist.
        DownloadDaoHandler.INSTANCE.createDownloadTb();
        DownloadVerifyErrDaoHandler.INSTANCE.createTb();
        SoftwareManageDirDaoHandler.INSTANCE.createTb();
        SoftwareManageFileDaoHandler.INSTANCE.createTb();
        SoftManagerTypeDaoHandler.INSTANCE.createTb();
    }

    @Test
    void downloadTaskIsInsertedUpdatedAndReadBack() {
        DownloadDaoHandler dao = DownloadDaoHandler.INSTANCE;
        // addTasks returns true once the rows are stored.
        assertThat(dao.addTasks(Arrays.asList(task("t1", "1", 100L), task("t2", "2", 200L), task("t3", "2", 300L))))
            .isTrue();

        TaskDo task = dao.queryTask("t1");
        task.setCategory("2");
        task.setDownloadSize(4096L);
        task.setTaskEndTime(150L);
        // Besides saving the changed fields, this call stamps an operate time, which must then be
        // above zero.
        dao.updateTaskAndRecordOperate(task);
        TaskDo stored = dao.queryTask("t1");
        assertThat(stored.getDownloadSize()).isEqualTo(4096L);
        assertThat(stored.getOperateTime()).isPositive();

        // Empty bounds mean no time filter, so all three tasks count.
        assertThat(dao.getCompletedListCount("", "")).isEqualTo(3);
        // Bounds 200 and 300 catch t2 and t3 at 200 and 300, so both ends are inclusive; t1 now
        // ends at 150 and is left out.
        assertThat(dao.getCompletedListCount("200", "300")).isEqualTo(2);
        // Page 1 of size 2, newest first, gives t3 then t2.
        assertThat(dao.getCompletedList(1, 2, "", "")).extracting(TaskDo::getTaskId).containsExactly("t3", "t2");
        // Worked case: category "2" now holds t1 (end 150), t2 (200) and t3 (300). With upper
        // bound 160 only t1 is deleted, leaving t2 and t3.
        dao.deleteAllTasksByCategory("2", "", "160");
        assertThat(dao.queryAllTask()).extracting(TaskDo::getTaskId).containsExactlyInAnyOrder("t2", "t3");
        dao.deleteTask("t2");
        dao.deleteAll();
        assertThat(dao.queryAllTask()).isEmpty();
    }

    @Test
    void softwareFolderFileAndTypeRowsStayLinkedByTheirIds() {
        SoftwareManageDirDo dir = new SoftwareManageDirDo();
        dir.setName("tools");
        dir.setTimes(1);
        dir.setPath("/d/tools");
        assertThat(SoftwareManageDirDaoHandler.INSTANCE.addDir(dir)).isEqualTo(1);
        // The folder id is generated on insert, so it is read back by path before it is used to
        // link rows.
        int dirId = SoftwareManageDirDaoHandler.INSTANCE.getDirByPath("/d/tools").getId();
        assertThat(SoftwareManageDirDaoHandler.INSTANCE.getTimesByName("tools")).isEqualTo(1);
        assertThat(SoftwareManageDirDaoHandler.INSTANCE.getPathById(dirId)).isEqualTo("/d/tools");

        SoftwareManageFileDaoHandler files = SoftwareManageFileDaoHandler.INSTANCE;
        assertThat(files.insertFile(new SoftwareManageFileDo().setDirId(dirId).setPath("/d/tools/a.zip")
            .setName("a.zip").setStatus(1))).isTrue();
        // The file id is also generated and is read back by folder id and path.
        int fileId = files.getIdByPath(dirId, "/d/tools/a.zip");
        assertThat(files.updateFile(new SoftwareManageFileDo().setId(fileId).setStatus(3).setVerifyTime("t")))
            .isTrue();
        assertThat(files.getFileById(fileId)).extracting(SoftwareManageFileDo::getName,
            SoftwareManageFileDo::getStatus, SoftwareManageFileDo::getVerifyTime).containsExactly("a.zip", 3, "t");
        // A status list selects files whose status is any listed value; status 3 matches.
        assertThat(files.getFileIdsByStatus(Arrays.asList(2, 3))).containsExactly(fileId);

        SoftTypeDo type = new SoftTypeDo();
        type.setTaskId("t9");
        type.setTypeKey("os");
        type.setDirId(dirId);
        type.setFileId(fileId);
        assertThat(SoftManagerTypeDaoHandler.INSTANCE.addSoftType(type)).isEqualTo(1);
        type.setTypeValue("linux");
        assertThat(SoftManagerTypeDaoHandler.INSTANCE.updateSoftType(type)).isEqualTo(1);
        assertThat(SoftManagerTypeDaoHandler.INSTANCE.getSoftTypeByTaskId("t9").getTypeValue()).isEqualTo("linux");
        // The file row's type value comes from the type row that has the same file id.
        assertThat(files.getFilesByDirId(dirId)).singleElement().extracting(SoftwareManageFileDo::getTypeValue)
            .isEqualTo("linux");

        // Deleting by folder id removes the files but not their type rows, which delTypesByDirIds
        // then removes and counts as 1.
        SoftwareManageDirDaoHandler.INSTANCE.deleteFileByDirId(Collections.singletonList(dirId));
        assertThat(files.getFilesByDirId(dirId)).isEmpty();
        assertThat(SoftManagerTypeDaoHandler.INSTANCE.delTypesByDirIds(Collections.singletonList(dirId)))
            .isEqualTo(1);
        SoftwareManageDirDaoHandler.INSTANCE.deleteAll();
        assertThat(SoftwareManageDirDaoHandler.INSTANCE.addBatch(Collections.singletonList(dir))).isEqualTo(1);
        // After deleteAll, the folder added again through addBatch reads back with id 1.
        assertThat(SoftwareManageDirDaoHandler.INSTANCE.getDirs()).singleElement()
            .extracting(SoftwareManageDirDo::getId).isEqualTo(1);
    }

    @Test
    void failedVerificationIsKeptUntilReported() {
        DownloadVerifyErrDaoHandler dao = DownloadVerifyErrDaoHandler.INSTANCE;
        // No report status is set, yet the row is found under "0" below, so new rows start
        // unreported.
        assertThat(dao.addTask(new VerifyErrorTaskDo().setTaskId("v1").setDownloadUrl("u"))).isEqualTo(1);
        // queryId returns the id of the row just added, which must equal the id read back by task
        // id.
        int id = dao.queryId();
        assertThat(dao.queryTaskIds("0")).containsExactly("v1");

        VerifyErrorTaskDo stored = dao.queryTask("v1");
        assertThat(stored.getId()).isEqualTo(id);
        // Setting report status "1" removes the task from the unreported list.
        assertThat(dao.updateTask(stored.setReportStatus("1"))).isEqualTo(1);
        assertThat(dao.queryTaskIds("0")).isEmpty();
    }

    @Test
    void emptyAndUnknownInputsGiveEmptyResults() {
        // An empty list stores nothing and gives false.
        assertThat(DownloadDaoHandler.INSTANCE.addTasks(Collections.emptyList())).isFalse();
        assertThat(DownloadDaoHandler.INSTANCE.queryTask("none")).isNull();
        assertThat(SoftwareManageDirDaoHandler.INSTANCE.getTimesByName("none")).isZero();
        // An unknown folder and path give id 0, not null.
        assertThat(SoftwareManageFileDaoHandler.INSTANCE.getIdByPath(0, "none")).isZero();
        assertThat(SoftwareManageFileDaoHandler.INSTANCE.delFilesByDirId(-1)).isFalse();
    }

    private static TaskDo task(String id, String category, long endTime) {
        TaskDo taskDo = new TaskDo();
        taskDo.setTaskId(id);
        taskDo.setCategory(category);
        // Creation time equals end time, so either field orders these tasks the same way.
        taskDo.setCreateTime(endTime);
        taskDo.setTaskEndTime(endTime);
        taskDo.setFileName(id + ".zip");
        taskDo.setDownloadUrl("https://host/" + id);
        return taskDo;
    }
}
