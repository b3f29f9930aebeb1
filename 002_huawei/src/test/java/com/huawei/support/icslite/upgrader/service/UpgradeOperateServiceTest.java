/*
 * Calls UpgradeOperateService.upgradeApp directly on a temporary root, with no windows. One test
 * gives an include list whose files are copied from temp/ICSLite over the root and an exclude list
 * whose folders are deleted. The other gives an include entry whose path leaves the root. Both
 * tests share the static root and the UpgradeStateHandler singleton, so each checks the state
 * right after its own call.
 */
package com.huawei.support.icslite.upgrader.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.adapter.storage.resource.PathResourceInitHandler;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The file list of an upgrade package (temp/ICSLite/upgrade/fileinfo.xml) as the upgrade step applies it.
 */
class UpgradeOperateServiceTest {
    private static Path root;

    @BeforeAll
    static void appRoot() throws Exception {
        root = Files.createTempDirectory("icslite-upgrade-files");
        Field field = PathResourceInitHandler.class.getDeclaredField("appRootDir");
        field.setAccessible(true);
        field.set(PathResourceInitHandler.getInstance(), root.toString());
    }

    private static void write(String relativePath, String content) throws Exception {
        Path file = root.resolve(relativePath);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content, StandardCharsets.UTF_8);
    }

    @Test
    void includedFilesAreCopiedAndExcludedFoldersRemoved() throws Exception {
        write("lib/app.txt", "installed");
        write("old/gone.txt", "old");
        write("temp/ICSLite/upgrade/fileinfo.xml", "<fileinfo><include><file>lib/app.txt</file></include>"
            + "<exclude><dir>old</dir></exclude></fileinfo>");
        write("temp/ICSLite/lib/app.txt", "upgraded");

        // Arguments: the folder holding ICSLite, the application root, and the version string.
        UpgradeOperateService.upgradeApp(root.resolve("temp").toString(), root.toString(), "2.0");

        assertThat(UpgradeStateHandler.getInstance().getAppUpgradeState()).isEqualTo("20");
        assertThat(root.resolve("lib/app.txt")).hasContent("upgraded");
        // The folder named under exclude is removed together with its file.
        assertThat(root.resolve("old")).doesNotExist();
    }

    @Test
    void aPathThatClimbsOutOfTheRootIsRefusedBeforeAnythingIsDeleted() throws Exception {
        Path outside = Files.createTempDirectory("icslite-outside");
        Files.writeString(outside.resolve("keep.txt"), "keep", StandardCharsets.UTF_8);
        // Both temporary folders are made in the same default temp directory, so
        // root/../icslite-outsideNNN resolves exactly to the outside folder.
        write("temp/ICSLite/upgrade/fileinfo.xml", "<fileinfo><include><dir>../" + outside.getFileName()
            + "</dir></include></fileinfo>");

        UpgradeOperateService.upgradeApp(root.resolve("temp").toString(), root.toString(), "2.0");

        assertThat(UpgradeStateHandler.getInstance().getAppUpgradeState()).isEqualTo("41");
        // keep.txt unchanged shows the entry was refused before anything outside the root was
        // deleted.
        assertThat(outside.resolve("keep.txt")).hasContent("keep");
    }
}
