package com.huawei.support.icslite.upgrade.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.config.AppRootFixture;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Offline version checks: the client against upgrade/upgradeJson.json and the upgrader against
 * upgrade/liteUpgraderBak.json.
 */
class UpgradeVersionCheckTest {
    private Path upgrade;

    @BeforeEach
    void setUp() throws Exception {
        Path root = AppRootFixture.appRoot();
        FileUtils.deleteDirectory(root.resolve("upgrade").toFile());
        upgrade = Files.createDirectories(root.resolve("upgrade"));
        Files.createDirectories(root.resolve("conf"));
        write(root.resolve("conf/softwareVersion.xml"),
            "<Softwares><software name=\"ICS Lite\" version=\"23.1\" publishTime=\"2023-01-01\"/></Softwares>");
    }

    @Test
    void clientVersionIsComparedWithTheDownloadedDefinition() throws IOException {
        UpgradeFileServiceHandler handler = UpgradeFileServiceHandler.getInstance();
        assertThat(handler.icsliteIsChanged("23.1")).isEmpty();

        write(upgrade.resolve("upgradeJson.json"), "{\"clientVersion\":\"23.2\"}");
        Map<String, Object> changed = handler.icsliteIsChanged("22.0,23.1");
        assertThat(changed).containsEntry("isChanged", true).containsEntry("isLowVersion", true)
            .containsEntry("appVersion", "23.1").containsEntry("seedVersion", "23.2");
        assertThat(handler.icsliteIsChanged("22.0")).doesNotContainKey("isLowVersion");

        write(upgrade.resolve("upgradeJson.json"), "{\"clientVersion\":\"23.1\"}");
        assertThat(handler.icsliteIsChanged("23.1")).containsEntry("isChanged", false);
    }

    @Test
    void upgraderChangesWhenTheServerVersionDiffers() throws IOException {
        UpgradeServiceHandler handler = UpgradeServiceHandler.getInstance();
        Path bak = upgrade.resolve("liteUpgraderBak.json");
        write(bak, "{\"upgraderVersion\":\"2.0\"}");
        assertThat(handler.isUpgraderChange()).isTrue();

        write(upgrade.resolve("liteUpgrader.json"), "{\"upgraderVersion\":\"2.0\"}");
        assertThat(handler.isUpgraderChange()).isFalse();
        assertThat(UpgradeFileServiceHandler.getInstance().getLocalJsonData("/upgrade/liteUpgraderBak.json"))
            .containsEntry("upgraderVersion", "2.0");

        write(bak, "{\"upgraderVersion\":\"2.1\"}");
        assertThat(handler.isUpgraderChange()).isTrue();

        write(bak, "{}");
        assertThat(handler.isUpgraderChange()).isFalse();
        assertThat(bak).doesNotExist();
    }

    private static void write(Path file, String content) throws IOException {
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }
}
