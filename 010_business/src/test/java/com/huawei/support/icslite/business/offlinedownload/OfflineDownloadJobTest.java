/*
 * Drives OfflineDownloadController against the local support-site fixture, which serves the queued
 * task list from a JSON file in its data folder. The first test writes three tasks and checks that
 * only the two on the site's download host are listed and counted. It then answers with one
 * selected and one unselected task and checks what reaches DownloadSingleServiceHandler. The
 * second test turns the network switch off and expects an error code with the stored count
 * unchanged, then switches the network back on. Both tests share the Derby tables created once for
 * the class.
 */
package com.huawei.support.icslite.business.offlinedownload;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icslite.business.common.SupportSiteFixture;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadSingleServiceHandler;
import com.huawei.support.icslite.business.downloadmanage.service.impl.DownloadManageServiceHandler;
import com.huawei.support.icslite.business.offlinedownload.dto.OfflineDownloadUrlDto;
import com.huawei.support.icslite.business.offlinedownload.service.impl.OfflineDownloadSingleServiceHandler;
import com.huawei.support.icslite.controller.download.OfflineDownloadController;
import com.huawei.support.icslite.dto.RequestSupportDownloadDto;
import com.huawei.support.icslite.util.ValidList;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.util.HtmlUtils;

/**
 * Download tasks queued on the support website ("offline download") through their controller: fetched,
 * kept only for the site's hosts, then handed to the download manager or dropped.
 */
class OfflineDownloadJobTest {
    /**
     * Base URL built from the fixture's host suffix and the port its start returns.
     */
    private static String site;

    @BeforeAll
    static void start() throws Exception {
        // Derby comes up before the two tables are created.
        DerbyFixture.start();
        site = "https://download" + SupportSiteFixture.SUFFIX + ":" + SupportSiteFixture.start().port();
        DownloadManageServiceHandler.getInstance().createTb();
        OfflineDownloadSingleServiceHandler.getInstance().createTb();
    }

    @Test
    void queuedTasksAreFetchedAndAddedOrDropped(@TempDir Path dir) throws Exception {
        // c.zip points at another host and is the task expected to be filtered out.
        SupportSiteFixture.write(SupportSiteFixture.data().resolve("offline/tasks.json"), "["
                + "{\"fileName\":\"a.zip\",\"downloadUrl\":\"" + site + "/download/software/a.zip\"},"
                + "{\"fileName\":\"b.zip\",\"downloadUrl\":\"" + site + "/download/software/b.zip\"},"
                + "{\"fileName\":\"c.zip\",\"downloadUrl\":\"https://files.elsewhere.test/c.zip\"}]");
        OfflineDownloadController controller = new OfflineDownloadController();

        List<OfflineDownloadUrlDto> queued = controller.getSupportDownloadTasks().getData();
        assertThat(queued).extracting(OfflineDownloadUrlDto::getFileName).containsExactlyInAnyOrder("a.zip", "b.zip");
        // Called with a null argument; the count must match the two listed tasks.
        assertThat(controller.getSupportDownloadTasksNum(null).getData()).isEqualTo(2);

        OfflineDownloadUrlDto chosen = queued.get(0);
        ValidList<RequestSupportDownloadDto> answer = new ValidList<>();
        answer.add(request(chosen, true, dir));
        answer.add(request(queued.get(1), false, dir));
        // Only the selected task counts as a success, and the unselected one is not counted as a
        // failure.
        assertThat(controller.addSupportDownloadTasks(answer).getData())
                .containsEntry("successNum", 1).containsEntry("failNum", 0);
        // The stored URL equals the unescaped one the page sent back.
        assertThat(DownloadSingleServiceHandler.getInstance().queryTask(chosen.getTaskId()).getDownloadUrl())
                .isEqualTo(HtmlUtils.htmlUnescape(chosen.getDownloadUrl())).startsWith(site);
        // The unselected task gets no download task.
        assertThat(DownloadSingleServiceHandler.getInstance().queryTask(queued.get(1).getTaskId())).isNull();
        // After the answer, both tasks are gone from the count, whether added or dropped.
        assertThat(controller.getSupportDownloadTasksNum(null).getData()).isZero();
    }

    @Test
    void closedNetworkGivesAnErrorAndKeepsTheStoredTasks() {
        OfflineDownloadController controller = new OfflineDownloadController();
        // Read before the switch goes off, so it can be compared afterwards.
        int stored = controller.getSupportDownloadTasksNum(null).getData();
        NetworkConnServiceHandler.getInstance().updateNetworkSwitchStatus("0");
        try {
            assertThat(controller.getSupportDownloadTasks().getCode()).isNotZero();
            assertThat(controller.getSupportDownloadTasksNum(null).getData()).isEqualTo(stored);
        } finally {
            NetworkConnServiceHandler.getInstance().updateNetworkSwitchStatus("1");
        }
    }

    private static RequestSupportDownloadDto request(OfflineDownloadUrlDto task, boolean selected, Path dir) {
        RequestSupportDownloadDto request = new RequestSupportDownloadDto();
        request.setTaskId(task.getTaskId());
        // the page shows the HTML-encoded values and sends back what it shows
        request.setFileName(HtmlUtils.htmlUnescape(task.getFileName()));
        request.setDownloadUrl(HtmlUtils.htmlUnescape(task.getDownloadUrl()));
        request.setDownloadType("4");
        // JUnit's per-test temp folder is the download target.
        request.setDownloadDir(dir.toString());
        request.setHasSelected(selected);
        return request;
    }
}
