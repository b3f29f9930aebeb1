/*
 * Exercises ConfigInitHandler.init and the ConfigServiceHandler it fills, using real files under
 * the shared temporary app root. Each test writes some mix of user, backup, default and scene
 * property files. It then runs init and checks both the values in memory and the files left on
 * disk. The tests cover merge priority, refusal of bad keys and values, backup writing, and
 * start-up when the user file is missing.
 */
package com.huawei.support.icslite.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.config.init.ConfigInitHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Config start-up: defaults and scene merged into the user config, value checks, backup and restore.
 */
class ConfigInitHandlerTest {
    /**
     * A value containing an HTML script tag, used to show that such values are dropped from
     * defaults and refused by set.
     */
    private static final String SCRIPT = "<script>alert(1)</script>";

    private Path userConfig;

    private Path backupConfig;

    private Path defaultConfig;

    private Path sceneConfig;

    @BeforeEach
    void setUp() throws Exception {
        Path root = AppRootFixture.appRoot();
        // The root is shared by the whole run, so conf and userdata are wiped and recreated before
        // each test. Otherwise files from one test would feed the next init.
        FileUtils.deleteDirectory(root.resolve("conf").toFile());
        FileUtils.deleteDirectory(root.resolve("userdata").toFile());
        Files.createDirectories(root.resolve("conf"));
        Files.createDirectories(root.resolve("userdata"));
        userConfig = root.resolve("userdata/icsLiteConfig.properties");
        backupConfig = root.resolve("userdata/icsLiteConfig.properties.backup");
        defaultConfig = root.resolve("conf/icsLiteDefaultConfig.properties");
        sceneConfig = root.resolve("userdata/liteScene.properties");
    }

    @Test
    void defaultsAndSceneMergeWithoutOverwritingUserValues() throws IOException {
        // Worked priority: system.lang is zh in the user file, en in defaults and fr in scene, and
        // the user's zh must win.
        write(userConfig, "system.lang=zh\n");
        write(defaultConfig, "system.lang=en\ndownload.max.concurrency.number=5\n");
        // download.max.concurrency.number is 5 in defaults and 9 in scene, and the default 5 wins.
        // system.ics.scene exists only in the scene file, so it is added.
        write(sceneConfig, "system.lang=fr\ndownload.max.concurrency.number=9\nsystem.ics.scene=supporte\n");

        ConfigInitHandler.getInstance().init();

        ConfigServiceHandler config = ConfigServiceHandler.getInstance();
        assertThat(config.get("system.lang")).isEqualTo("zh");
        assertThat(config.get("download.max.concurrency.number")).isEqualTo("5");
        assertThat(config.get("system.ics.scene")).isEqualTo("supporte");
        Properties stored = load(userConfig);
        assertThat(stored).containsEntry("system.lang", "zh").containsEntry("system.ics.scene", "supporte");
        // init leaves a backup whose properties equal the merged user file.
        assertThat(load(backupConfig)).isEqualTo(stored);
    }

    @Test
    void scriptValuesAndIllegalKeysAreRefused() throws IOException {
        write(userConfig, "");
        // Of three default entries, the script value and the key with an underscore are dropped,
        // so only ok.key reaches the user file.
        write(defaultConfig, "feedback.email=" + SCRIPT + "\nbad_key=1\nok.key=1\n");

        ConfigInitHandler.getInstance().init();

        ConfigServiceHandler config = ConfigServiceHandler.getInstance();
        assertThat(load(userConfig)).containsOnlyKeys("ok.key");
        assertThat(config.set("system.lang", SCRIPT)).isFalse();
        assertThat(config.set("system_lang", "en")).isFalse();
        // A 1000-character value is refused too, so set also bounds value length.
        assertThat(config.set("system.lang", StringUtils.repeat('a', 1000))).isFalse();
        // After the refused sets, the key is still unset and get gives an empty string, not null.
        assertThat(config.get("system.lang")).isEmpty();
        assertThat(config.set("system.lang", "en")).isTrue();
        // getFromFile reads the user file on disk, so a successful set must have written it, and
        // the backup as well.
        assertThat(config.getFromFile("system.lang")).isEqualTo("en");
        assertThat(load(backupConfig)).containsEntry("system.lang", "en");
    }

    @Test
    void missingUserConfigIsRestoredFromBackup() throws IOException {
        // Only the backup and defaults exist, so init must rebuild the user file from the backup.
        // The backup's zh beats the default en.
        write(backupConfig, "system.lang=zh\n");
        write(defaultConfig, "system.lang=en\n");

        ConfigInitHandler.getInstance().init();

        assertThat(ConfigServiceHandler.getInstance().get("system.lang")).isEqualTo("zh");
        assertThat(load(userConfig)).containsEntry("system.lang", "zh");
    }

    @Test
    void missingUserConfigWithoutBackupStartsFromDefaults() throws IOException {
        // With neither user file nor backup, the user file starts as a copy of the defaults.
        write(defaultConfig, "system.lang=en\n");

        ConfigInitHandler.getInstance().init();

        assertThat(ConfigServiceHandler.getInstance().get("system.lang")).isEqualTo("en");
        assertThat(load(userConfig)).containsEntry("system.lang", "en");
    }

    private static void write(Path file, String content) throws IOException {
        // ISO-8859-1 matches the encoding Properties.load(InputStream) reads with, so the written
        // text is read back unchanged.
        Files.write(file, content.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }
}
