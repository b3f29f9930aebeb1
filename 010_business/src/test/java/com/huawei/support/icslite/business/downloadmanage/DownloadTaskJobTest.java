/*
 * Drives download tasks end to end through DownloadManageController and DownloadConfigController,
 * while the background task manager thread fetches files from the support site fixture into one
 * shared temp directory. Task state is read back through DownloadSingleServiceHandler. Because
 * downloads run on that thread, each check after an action goes through await, which polls for up
 * to 60 s. The first test takes one task through add, list, pause under a speed limit, resume,
 * opening its folder and the two-step delete; the second points a task at a file the site does not
 * have.
 */
package com.huawei.support.icslite.business.downloadmanage;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icslite.business.common.SupportSiteFixture;
import com.huawei.support.icslite.business.download.service.impl.DownloadSingleServiceHandler;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadResponseDto;
import com.huawei.support.icslite.business.downloadmanage.service.impl.DownloadManageServiceHandler;
import com.huawei.support.icslite.business.downloadmanage.thread.DownloadTaskManageThread;
import com.huawei.support.icslite.controller.download.DownloadManageController;
import com.huawei.support.icslite.controller.preferences.DownloadConfigController;
import com.huawei.support.icslite.dto.RequestDownloadOperateDto;
import com.huawei.support.icslite.dto.RequestDownloadSpeedDto;
import com.huawei.support.icslite.dto.RequestTaskDto;
import com.huawei.support.icslite.util.ValidList;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Download tasks through the download manager's controller, fetched from the outside-hosts stand-in:
 * created, listed, paused (held by a speed limit long enough to be paused), resumed, its folder opened and
 * removed; and a task whose file the site lacks.
 */
class DownloadTaskJobTest {
    /**
     * The fixture port, used in the URLs of both tests.
     */
    private static int port;

    /**
     * Static so that one directory outlives a single test; every task downloads into it.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        // Derby starts before the task table is created, and the table exists before the manager
        // thread begins.
        DerbyFixture.start();
        port = SupportSiteFixture.start().port();
        DownloadManageServiceHandler.getInstance().createTb();
        // the task manager thread, as the program's start runs it; the CPU monitor it also starts stays off here:
        // it holds every download while the machine's load is above 70 %, which a busy build machine keeps up
        DownloadTaskManageThread.getInstance().start();
    }

    @Test
    void taskIsCreatedListedPausedAndRemoved() throws Exception {
        byte[] content = new byte[64 * 1024];
        new Random(7).nextBytes(content);
        Path served = Files.write(SupportSiteFixture.data().resolve("libraries/tools.bin"), content);
        DownloadManageController controller = new DownloadManageController();
        DownloadConfigController config = new DownloadConfigController();
        // Turns on a speed limit (type "1", value 4) before the task exists, so the 64 KiB file is
        // still downloading when it is paused.
        config.saveDlSpeed(speed("1", 4));

        RequestTaskDto task = task("https://download" + SupportSiteFixture.SUFFIX + ":" + port
                + "/download/library/tools.bin");
        // addTasks sets the new task id on the request object, which is read back on the next
        // line.
        assertThat(controller.addTasks(list(task)).getData()).isTrue();
        String taskId = task.getTaskId();
        Map<String, Object> page = controller.getTaskList("1", 1, "10", "", "").getData();
        assertThat((List<DownloadResponseDto>) page.get("list")).extracting(DownloadResponseDto::getTaskId)
                .contains(taskId);
        assertThat(controller.queryTask(taskId).getData().getFileName()).isEqualTo("tools.bin");

        // Waits for status "1" before pausing and then for "0"; while the task is paused, the
        // category "2" list is still empty.
        await(() -> "1".equals(status(taskId)));
        controller.pauseTask(operate(taskId, "1"));
        await(() -> "0".equals(status(taskId)));
        assertThat(controller.getTaskList("2", 1, "10", "", "").getData().get("totalCount")).isEqualTo(0);

        // Type "0" clears the limit so the resumed task finishes; it then appears in category "2",
        // and the file matches the served one.
        config.saveDlSpeed(speed("0", 0));
        controller.startTask(operate(taskId, "1"));
        await(() -> controller.getTaskList("2", 1, "10", "", "").getData().get("totalCount").equals(1));
        assertThat(dir.resolve("tools.bin")).hasSameBinaryContentAs(served);
        // its folder is shown through Windows' shell (the stand-ins of stubs/native and explorer.exe)
        assertThat(controller.openDir(taskId, "0").getData()).isTrue();

        // The first delete moves the task into the category "3" list; only deleteBaskByTrashBox
        // removes it, after which queryTask returns null.
        controller.deleteDataTask(operate(taskId, "2"));
        assertThat(controller.getTaskList("3", 1, "10", "", "").getData().get("totalCount")).isEqualTo(1);
        controller.deleteBaskByTrashBox(List.of(taskId));
        assertThat(controller.queryTask(taskId).getData()).isNull();
        assertThat(controller.getTaskList("3", 1, "10", "", "").getData().get("totalCount")).isEqualTo(0);
    }

    @Test
    void fileTheSiteLacksEndsAsAFailedTask() throws Exception {
        RequestTaskDto task = task("https://download" + SupportSiteFixture.SUFFIX + ":" + port
                + "/download/library/gone.bin");
        assertThat(new DownloadManageController().addTasks(list(task)).getData()).isTrue();

        // The failure shows as a non-blank error code; the task's status is then "0", and no file
        // is left in the directory.
        await(() -> StringUtils.isNotBlank(DownloadSingleServiceHandler.getInstance().queryTask(task.getTaskId())
                .getErrorCode()));
        assertThat(status(task.getTaskId())).isEqualTo("0");
        assertThat(dir.resolve("gone.bin")).doesNotExist();
    }

    private static String status(String taskId) {
        return DownloadSingleServiceHandler.getInstance().queryTask(taskId).getCurrentStatus();
    }

    private static RequestDownloadSpeedDto speed(String type, int kb) {
        RequestDownloadSpeedDto speed = new RequestDownloadSpeedDto();
        speed.setSpeedType(type);
        speed.setSpeed(kb);
        return speed;
    }

    /**
     * Checks the condition every 100 ms and fails the test once it has been false 600 times.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertThat(i).as("waited 60 s").isLessThan(600);
            Thread.sleep(100L);
        }
    }

    /**
     * Each task downloads into the shared directory with task type "1".
     */
    private static RequestTaskDto task(String url) {
        RequestTaskDto task = new RequestTaskDto();
        task.setDownloadUrl(url);
        task.setDownloadDir(dir.toString());
        task.setTaskType("1");
        return task;
    }

    /**
     * The controller takes a ValidList, so the tasks are copied into one.
     */
    private static ValidList<RequestTaskDto> list(RequestTaskDto... tasks) {
        ValidList<RequestTaskDto> list = new ValidList<>();
        list.addAll(List.of(tasks));
        return list;
    }

    /**
     * The same request of task ids plus a category drives pause, start and delete.
     */
    private static RequestDownloadOperateDto operate(String taskId, String category) {
        RequestDownloadOperateDto operate = new RequestDownloadOperateDto();
        operate.setTaskIds(new ArrayList<>(List.of(taskId)));
        operate.setCategory(category);
        return operate;
    }
}
