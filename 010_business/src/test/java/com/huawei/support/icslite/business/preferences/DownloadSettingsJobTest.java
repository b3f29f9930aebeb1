/*
 * Drives the download settings through DownloadConfigController and the PreferencesServiceHandler
 * it calls, with the support site fixture started once for the class. One test saves the download
 * folder, parallel count, retry count, leftover-file flag and speed limit, reloads config with
 * ConfigInitHandler.init and reads each value back. Others work through the backup folder list
 * with its error codes and its limit of six, the site's speed limit from pilot/control.txt, and
 * the path rules. Config is process-wide, so settings saved in one test remain visible to the
 * others.
 */
package com.huawei.support.icslite.business.preferences;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.huawei.support.icslite.business.common.SupportSiteFixture;
import com.huawei.support.icslite.business.preferences.dto.BackupDownloadPathDto;
import com.huawei.support.icslite.business.preferences.dto.BackupDownloadResponseDto;
import com.huawei.support.icslite.business.preferences.dto.DownloadSettingDto;
import com.huawei.support.icslite.business.preferences.serviceimpl.DlLimitRateServiceHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.PreferencesServiceHandler;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.config.init.ConfigInitHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.controller.preferences.DownloadConfigController;
import com.huawei.support.icslite.dto.RequestDownloadSpeedDto;
import com.huawei.wsf.core.HWEncoder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Download settings through the controller of the settings page and the preferences handler it calls.
 */
class DownloadSettingsJobTest {
    /**
     * Created once and shared; it holds no per-test state that the tests rely on.
     */
    private static DownloadConfigController controller;

    @BeforeAll
    static void start() throws Exception {
        SupportSiteFixture.start();
        controller = new DownloadConfigController();
    }

    @Test
    void settingsAreSavedAndReadBackAfterAReload(@TempDir Path dir) throws Exception {
        // what savedldir.do does once its rule for the folder has passed
        BackupDownloadResponseDto saved = PreferencesServiceHandler.getInstance().saveDownloadDir(dir.toString());
        // A null error code means the folder was accepted.
        assertThat(saved.getErrorCode()).isNull();
        // The returned path is written to config by hand, as the save endpoint would do.
        ConfigServiceHandler.getInstance().set("download.file.savepath", saved.getPath());
        controller.saveDlNum("2");
        controller.saveMaxRetryNum("5");
        controller.saveRemainFileStatus("1");
        RequestDownloadSpeedDto speed = new RequestDownloadSpeedDto();
        speed.setSpeedType("1");
        // Speed type "1" with 512 is expected as 512 * 1024 = 524288 in the limiter's configured
        // rate.
        speed.setSpeed(512);
        controller.saveDlSpeed(speed);
        assertThat(DlLimitRateServiceHandler.getInstance().getConfigRate()).isEqualTo(512 * 1024L);

        // Reloading from disk means the values read back below must have been saved, not just held
        // in memory.
        ConfigInitHandler.getInstance().init();
        DownloadSettingDto settings = controller.getDlConfig().getData();
        // The handler stores the resolved path, so the expected value resolves links in the temp
        // folder as well.
        assertThat(settings.getPath()).isEqualTo(dir.toRealPath().toString());
        assertThat(settings).extracting("number", "speed", "speedType").containsExactly("2", "512", "1");
        // The current save folder is listed among the backup folders with type "1" and its path
        // HTML-encoded.
        assertThat(settings.getBackupDownloadDirs()).extracting(BackupDownloadPathDto::getType, BackupDownloadPathDto::getBackupPath)
                .contains(tuple("1", HWEncoder.encodeForHTML(dir.toRealPath().toString())));
        assertThat(controller.getMaxRetryNum().getData()).isEqualTo("5");
        assertThat(controller.getRemainFileStatus().getData()).isEqualTo("1");
    }

    @Test
    void backupFoldersAreCheckedLimitedAndRemovedById(@TempDir Path dir) throws Exception {
        PreferencesServiceHandler handler = PreferencesServiceHandler.getInstance();
        // A folder that does not exist answers 30002.
        assertThat(handler.saveBackupDir(dir.resolve("missing").toString(), "2", false).getErrorCode())
                .isEqualTo("30002");
        String firstId = null;
        // Earlier tests may have left backup folders, so the loop adds only enough to reach six;
        // with one already present it adds b1 to b5.
        int count = handler.getDlConfig().getBackupDownloadDirs().size();
        for (int i = count; i < 6; i++) {
            Thread.sleep(2L);
            BackupDownloadResponseDto added = handler.saveBackupDir(
                    Files.createDirectory(dir.resolve("b" + i)).toString(), "2", false);
            assertThat(added.getErrorCode()).isNull();
            // Remembers the first folder added here, which is the one deleted at the end.
            firstId = firstId == null ? added.getId() : firstId;
        }
        // b5 was added in the last pass, so adding it again answers 30005.
        assertThat(handler.saveBackupDir(dir.resolve("b5").toString(), "2", false).getErrorCode())
                .isEqualTo("30005");
        // With six folders stored, a seventh new one answers 30006.
        assertThat(handler.saveBackupDir(Files.createDirectory(dir.resolve("b6")).toString(), "2", false)
                .getErrorCode()).isEqualTo("30006");

        assertThat(controller.deleteBackupDirById(firstId).getData()).isTrue();
        // The second delete finds nothing under that id and returns false.
        assertThat(controller.deleteBackupDirById(firstId).getData()).isFalse();
        // Six minus the deleted one leaves five.
        assertThat(handler.getDlConfig().getBackupDownloadDirs()).hasSize(5)
                .extracting(BackupDownloadPathDto::getId).doesNotContain(firstId);
    }

    @Test
    void siteSpeedLimitIsTakenOnlyAtTheFirstStartAndNotOverAManualOne() throws Exception {
        SupportSiteFixture.write(SupportSiteFixture.data().resolve("pilot/control.txt"), "2048");
        // With this type at "false", no manual limit is set, so the site's value is taken.
        ConfigServiceHandler.getInstance().set("download.speed.control.type", "false");
        controller.speedControlByService();
        assertThat(ConfigServiceHandler.getInstance().get("download.control.speed")).isEqualTo("2048");
        assertThat(DlLimitRateServiceHandler.getInstance().isOpenDownloadRate()).isTrue();

        // The site now offers a different limit, which must not replace the one already taken.
        SupportSiteFixture.write(SupportSiteFixture.data().resolve("pilot/control.txt"), "4096");
        controller.speedControlByService();
        assertThat(ConfigServiceHandler.getInstance().get("download.control.speed")).isEqualTo("2048");
    }

    @Test
    void pathRulesTakeAbsolutePathsOfThisMachineAndDrivePathsOnly(@TempDir Path dir) {
        // savedldir.do answers 30001 for a folder its rule refuses, 30002 for a missing one
        String missing = dir.resolve("missing").toString();
        // Absolute paths of this machine and drive paths pass the rule and then fail as missing
        // (30002); relative and parent-relative paths fail the rule (30001).
        assertThat(Stream.of(missing, "D:\\downloads", "downloads/docs", "../downloads")
            .map(path -> controller.saveDlDir(path).getData().getErrorCode()))
            .containsExactly("30002", "30002", "30001", "30001");
        // the rule of the library storage paths
        assertThat(Stream.of(missing, "D:\\libraries", "libraries/docs", "../libraries")
            .map(path -> CommonConstants.PATH_PATTERN.matcher(path).find()))
            .containsExactly(true, true, false, false);
    }
}
