/*
 * Drives the software manager's folder and file controllers against Derby. A folder is registered
 * and its file list is refreshed after changes on disk. One file is then verified in the
 * background, and finally files and the folder are deleted together with their copies on disk.
 * start creates the three tables the controllers use. The helpers turn a folder DTO into the
 * DirPathDto the file controller takes and read names, ids and verify statuses out of its list
 * answer. The second test feeds a plain file and a missing path and expects null data.
 */
package com.huawei.support.icslite.business.softwaremanage;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icslite.business.common.SupportSiteFixture;
import com.huawei.support.icslite.business.softwaremanage.dto.DeleteDirDto;
import com.huawei.support.icslite.business.softwaremanage.dto.DeleteFileDto;
import com.huawei.support.icslite.business.softwaremanage.dto.DirPathDto;
import com.huawei.support.icslite.business.softwaremanage.dto.SoftwareManageDirDto;
import com.huawei.support.icslite.business.softwaremanage.enums.VerifyStatusEnum;
import com.huawei.support.icslite.business.softwaremanage.service.impl.SoftwareManageDirBusinessHandler;
import com.huawei.support.icslite.business.softwaremanage.service.impl.SoftwareTypeBusinessHandler;
import com.huawei.support.icslite.business.softwaremanage.vo.SoftwareManageFileVo;
import com.huawei.support.icslite.controller.softwaremanage.SoftwareManageDirController;
import com.huawei.support.icslite.controller.softwaremanage.SoftwareManageFileController;
import com.huawei.support.icslite.download.service.impl.SoftwareManageFileServiceHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The software manager's folders and files through its two controllers.
 */
class SoftwareFoldersJobTest {
    private final SoftwareManageDirController dirs = new SoftwareManageDirController();

    private final SoftwareManageFileController files = new SoftwareManageFileController();

    @BeforeAll
    static void start() throws Exception {
        DerbyFixture.start();
        SupportSiteFixture.start();
        SoftwareManageFileServiceHandler.getInstance().createTb();
        // These createTb calls run after DerbyFixture.start, so the tables are made in the started
        // database.
        SoftwareManageDirBusinessHandler.getInstance().createTb();
        SoftwareTypeBusinessHandler.getInstance().createTb();
    }

    @Test
    void folderIsAddedListedRefreshedVerifiedAndRemoved(@TempDir Path root) throws Exception {
        Path dir = Files.createDirectory(root.resolve("tools"));
        Files.writeString(dir.resolve("a.zip"), "a");
        // Only a.zip gets a .p7s beside it; b.bin and later c.bin have none, which decides the
        // verify status checked below.
        Files.writeString(dir.resolve("a.zip.p7s"), "signature");
        Files.writeString(dir.resolve("b.bin"), "b");

        SoftwareManageDirDto added = dirs.addDir(dir.toString()).getData();
        assertThat(dirs.getDirs().getData()).extracting(SoftwareManageDirDto::getPath).containsExactly(dir.toString());
        // The .p7s is not listed as an entry of its own, so only a.zip and b.bin come back.
        assertThat(names(added)).containsExactlyInAnyOrder("a.zip", "b.bin");
        // Adding the same path again gives null data instead of a second folder entry.
        assertThat(dirs.addDir(dir.toString()).getData()).isNull();

        Files.delete(dir.resolve("b.bin"));
        Files.writeString(dir.resolve("c.bin"), "c");
        // refresh rescans the folder on disk, dropping the deleted b.bin and picking up the new
        // c.bin, as the listing below confirms.
        assertThat(files.refresh(path(added)).getData()).isTrue();
        List<SoftwareManageFileVo> list = list(added);
        assertThat(list).extracting(SoftwareManageFileVo::getName).containsExactlyInAnyOrder("a.zip", "c.bin");
        int zip = id(list, "a.zip");
        int bin = id(list, "c.bin");

        assertThat(files.verify(List.of(bin)).getData()).isTrue();
        // Verification finishes in the background, so the status is polled up to 100 times at 100
        // ms, about ten seconds, until c.bin reports NO_SIGN_FILES.
        for (int i = 0; i < 100 && status(added, bin) != VerifyStatusEnum.NO_SIGN_FILES.getStatus(); i++) {
            Thread.sleep(100L);
        }
        assertThat(status(added, bin)).isEqualTo(VerifyStatusEnum.NO_SIGN_FILES.getStatus());

        DeleteFileDto deleteFile = new DeleteFileDto();
        deleteFile.setFileIds(List.of(zip));
        // With type "1" the deletion is expected to remove the file from disk along with its .p7s,
        // as the next two assertions check.
        deleteFile.setType("1");
        assertThat(files.delFilesByIds(deleteFile).getData()).isTrue();
        assertThat(dir.resolve("a.zip")).doesNotExist();
        assertThat(dir.resolve("a.zip.p7s")).doesNotExist();

        DeleteDirDto deleteDir = new DeleteDirDto();
        deleteDir.setDirIds(List.of(added.getId()));
        deleteDir.setType("1");
        // deleteDirs answers with an empty list here. The folder must then be gone from disk and
        // from getDirs, and listing its files gives null data.
        assertThat(dirs.deleteDirs(deleteDir).getData()).isEmpty();
        assertThat(dir).doesNotExist();
        assertThat(dirs.getDirs().getData()).isEmpty();
        assertThat(files.getFilesByDirId(path(added)).getData()).isNull();
    }

    @Test
    void pathThatIsNoFolderIsRefused(@TempDir Path root) throws Exception {
        Path file = Files.writeString(root.resolve("setup.exe"), "x");

        // A path to a regular file is refused by addDir with null data, the same answer as a
        // duplicate.
        assertThat(dirs.addDir(file.toString()).getData()).isNull();
        DirPathDto missing = new DirPathDto();
        missing.setDirPath(root.resolve("gone").toString());
        missing.setDirId(1);
        assertThat(files.refresh(missing).getData()).isNull();
    }

    /**
     * The file controller's data is a map whose "list" entry holds the file views; the unchecked
     * cast relies on that shape.
     */
    private List<SoftwareManageFileVo> list(SoftwareManageDirDto dir) {
        Map<String, Object> answer = files.getFilesByDirId(path(dir)).getData();
        return (List<SoftwareManageFileVo>) answer.get("list");
    }

    private List<String> names(SoftwareManageDirDto dir) {
        return list(dir).stream().map(SoftwareManageFileVo::getName).toList();
    }

    private int status(SoftwareManageDirDto dir, int fileId) {
        // Reads a fresh listing on each call, so every poll of the verify loop sees the stored
        // status; orElseThrow fails the test if the file is no longer listed.
        return list(dir).stream().filter(file -> file.getId() == fileId).findFirst().orElseThrow().getStatus();
    }

    private static int id(List<SoftwareManageFileVo> list, String name) {
        return list.stream().filter(file -> file.getName().equals(name)).findFirst().orElseThrow().getId();
    }

    /**
     * Builds the request that both getFilesByDirId and refresh take, from the folder's stored path
     * and id.
     */
    private static DirPathDto path(SoftwareManageDirDto dir) {
        DirPathDto dto = new DirPathDto();
        dto.setDirPath(dir.getPath());
        dto.setDirId(dir.getId());
        return dto;
    }
}
