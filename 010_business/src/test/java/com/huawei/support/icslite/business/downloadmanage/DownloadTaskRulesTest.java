/*
 * Adds download tasks through the operation handler and the controller, then reads them back
 * through the single-task handler to see which were stored and with what status. Tasks point at a
 * local support-site fixture and are kept in an embedded Derby table. The fixtures and the table
 * are set up once for the class, and the rows of every test stay in that one table, so the paging
 * test counts what is there instead of assuming exactly 25 rows. Two helpers build DTOs: one in
 * the form the handler takes and one in the form the controller takes, both with the shared
 * temporary folder as download directory.
 */
package com.huawei.support.icslite.business.downloadmanage;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icslite.business.common.SupportSiteFixture;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadSingleServiceHandler;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadPageDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadQueryDto;
import com.huawei.support.icslite.business.downloadmanage.service.impl.DownloadManageServiceHandler;
import com.huawei.support.icslite.business.downloadmanage.service.impl.DownloadOperationServiceHandler;
import com.huawei.support.icslite.controller.download.DownloadManageController;
import com.huawei.support.icslite.dto.RequestDownloadOperateDto;
import com.huawei.support.icslite.dto.RequestTaskDto;
import com.huawei.support.icslite.util.ValidList;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the download manager accepts when tasks are added, and how its list pages (no manager thread runs:
 * the tasks stay as added).
 */
class DownloadTaskRulesTest {
    /**
     * Base URL of the support-site fixture, set in start; the file and sign tasks point under it,
     * while the outside task does not.
     */
    private static String site;

    /**
     * Static, so one folder serves as the download directory of every task in the class.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        // Order matters: Derby must be up before createTb, and the site fixture must be started
        // before its port can go into site.
        DerbyFixture.start();
        site = "https://download" + SupportSiteFixture.SUFFIX + ":" + SupportSiteFixture.start().port();
        DownloadManageServiceHandler.getInstance().createTb();
    }

    /**
     * One addTasks call takes all three tasks. The outside task is still stored, with current
     * status "0" and error code "-31". The file task is stored with no error code. The task whose
     * URL carries a partNo query finds no stored task under its own id.
     */
    @Test
    void urlOutsideTheDownloadHostsIsKeptAsAFailedTaskAndSignaturesGoWithTheirFile() {
        DownloadSingleTaskDto outside = dto("https://files.elsewhere.test/a.zip");
        DownloadSingleTaskDto file = dto(site + "/download/library/b.zip");
        DownloadSingleTaskDto sign = dto(site + "/download/library/b.zip?partNo=x002");
        assertThat(DownloadOperationServiceHandler.getInstance()
                .addTasks(new ArrayList<>(List.of(outside, file, sign)))).isTrue();

        // The ids are read from the same DTOs after addTasks; the test never sets them itself.
        DownloadSingleTaskDto stored = DownloadSingleServiceHandler.getInstance().queryTask(outside.getTaskId());
        assertThat(stored.getCurrentStatus()).isEqualTo("0");
        assertThat(stored.getErrorCode()).isEqualTo("-31");
        assertThat(DownloadSingleServiceHandler.getInstance().queryTask(file.getTaskId()).getErrorCode())
                .isNullOrEmpty();
        assertThat(DownloadSingleServiceHandler.getInstance().queryTask(sign.getTaskId())).isNull();
    }

    /**
     * Both requests go through the controller, which answers with data false, and neither id finds
     * a stored task afterwards.
     */
    @Test
    void taskOutsideItsDownloadFolderOrWithoutTypeIsNotAdded() {
        DownloadManageController controller = new DownloadManageController();
        RequestTaskDto escaping = request(site + "/download/library/c.zip", "1");
        // A parent step makes the task's folder leave its download directory.
        escaping.setOriginalDownloadDir("../");
        // A null task type is the second rejected case.
        RequestTaskDto untyped = request(site + "/download/library/d.zip", null);

        assertThat(controller.addTasks(list(escaping)).getData()).isFalse();
        assertThat(controller.addTasks(list(untyped)).getData()).isFalse();
        assertThat(DownloadSingleServiceHandler.getInstance().queryTask(escaping.getTaskId())).isNull();
        assertThat(DownloadSingleServiceHandler.getInstance().queryTask(untyped.getTaskId())).isNull();
    }

    /**
     * Restart goes through the same folder check: the controller's data is false rather than
     * reporting the restart as done.
     */
    @Test
    void restartOfATaskOutsideItsDownloadFolderIsNotReportedAsDone() {
        RequestTaskDto escaping = request(site + "/download/library/e.zip", "1");
        escaping.setOriginalDownloadDir("../");
        RequestDownloadOperateDto restart = new RequestDownloadOperateDto();
        restart.setRequestTaskDtos(list(escaping));

        assertThat(new DownloadManageController().restartTask(restart).getData()).isFalse();
    }

    /**
     * Page 9 of size 10 is past the end for any total below 81. Trace: with a total of 27, the
     * page count is (27 + 9) / 10 = 3, the real page is 3, and the list holds 27 % 10 = 7 items.
     * With a total of 30 it holds 10.
     */
    @Test
    void pageNumberBeyondTheLastPageGivesTheLastPage() {
        List<DownloadSingleTaskDto> tasks = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            tasks.add(dto(site + "/download/library/p" + i + ".zip"));
        }
        DownloadOperationServiceHandler.getInstance().addTasks(tasks);
        // Category "1" matches the category that dto sets on every task.
        DownloadQueryDto query = new DownloadQueryDto().setCategory("1").setPageNo(9).setPageSize(10)
                .setStartTime("").setEndTime("");

        DownloadPageDto page = DownloadManageServiceHandler.getInstance().getDownloadListByCategory(query);
        int total = page.getTotalCount();
        assertThat(total).isGreaterThanOrEqualTo(25);
        assertThat(page.getPageCount()).isEqualTo((total + 9) / 10);
        assertThat(page.getRealPageNo()).isEqualTo(page.getPageCount());
        assertThat(page.getList()).hasSize(total % 10 == 0 ? 10 : total % 10);
    }

    /**
     * Task in the form the operation handler takes: type and category both "1".
     */
    private static DownloadSingleTaskDto dto(String url) {
        DownloadSingleTaskDto task = new DownloadSingleTaskDto();
        task.setDownloadUrl(url);
        task.setDownloadDir(dir.toString());
        task.setTaskType("1");
        task.setCategory("1");
        return task;
    }

    /**
     * Request in the form the controller takes; the type is a parameter so that a test can leave
     * it null, and no category is set.
     */
    private static RequestTaskDto request(String url, String type) {
        RequestTaskDto task = new RequestTaskDto();
        task.setDownloadUrl(url);
        task.setDownloadDir(dir.toString());
        task.setTaskType(type);
        return task;
    }

    /**
     * The controller methods take a ValidList, so one request is wrapped in it.
     */
    private static ValidList<RequestTaskDto> list(RequestTaskDto task) {
        ValidList<RequestTaskDto> list = new ValidList<>();
        list.add(task);
        return list;
    }
}
