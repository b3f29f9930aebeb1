package com.huawei.support.icslite.virtualfolder.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.util.db.SqlSessionFactorySingleton;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderDo;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderOfficeCacheDo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Virtual folder rows and their office preview caches in Derby through VirtualFolderDaoHandler.
 */
class VirtualFolderDaoHandlerTest {
    @BeforeAll
    static void createDatabase() throws Exception {
        Path root = Files.createTempDirectory("vf-db");
        System.setProperty("derby.stream.error.file", root.resolve("derby.log").toString());
        SqlSessionFactorySingleton.INSTANCE.buildSqlSessionFactory("spring/mybatis_config.xml", "", "", "",
            root + File.separator);
        VirtualFolderDaoHandler.INSTANCE.createTb();
    }

    @Test
    void virtualFolderIsAddedIndexedPagedAndDeleted() {
        VirtualFolderDaoHandler dao = VirtualFolderDaoHandler.INSTANCE;
        VirtualFolderDo folder = new VirtualFolderDo();
        folder.setDocId("VF1");
        folder.setPath("/data/manuals");
        folder.setType(2);
        assertThat(dao.addVirtualFolder(folder)).isTrue();

        VirtualFolderDo update = new VirtualFolderDo();
        update.setDocId("VF1");
        update.setIndexStatus("1");
        update.setIndexDir("/index/VF1");
        assertThat(dao.updateVirtualFolder(update)).isTrue();
        VirtualFolderDo stored = dao.getVirtualFolderByPath("/data/manuals");
        assertThat(stored).extracting(VirtualFolderDo::getType, VirtualFolderDo::getIndexStatus)
            .containsExactly(2, "1");
        assertThat(stored.getCreateTime()).isNotBlank();
        assertThat(dao.getVirtualFolderByDocId("VF1").getId()).isEqualTo(stored.getId());
        assertThat(dao.getIndexDirsByDocIds(Collections.singletonList("VF1"))).containsExactly("/index/VF1");

        Map<String, Object> page = new HashMap<>();
        page.put("startPoint", 0);
        page.put("pageSize", 10);
        assertThat(dao.getVirtualFolderListByPage(page)).hasSize(1);
        assertThat(dao.getAllDocIds()).containsExactly("VF1");
        assertThat(dao.deleteVirtualFolder(Collections.singletonList("VF1"))).isTrue();
        assertThat(dao.getVirtualFolderAllList()).isEmpty();
    }

    @Test
    void twoFoldersDeletedTogetherReportSuccess() {
        VirtualFolderDaoHandler dao = VirtualFolderDaoHandler.INSTANCE;
        for (String docId : Arrays.asList("VF3", "VF4")) {
            VirtualFolderDo folder = new VirtualFolderDo();
            folder.setDocId(docId);
            folder.setPath("/data/" + docId);
            folder.setType(2);
            dao.addVirtualFolder(folder);
        }

        assertThat(dao.deleteVirtualFolder(Arrays.asList("VF3", "VF4"))).isTrue();
        assertThat(dao.getVirtualFolderByDocId("VF3")).isNull();
    }

    @Test
    void officeCacheMovesFromWaitingToFinishedAndIsCleared() {
        VirtualFolderDaoHandler dao = VirtualFolderDaoHandler.INSTANCE;
        dao.addVirtualFolderOfficeCache(new VirtualFolderOfficeCacheDo().setDocId("VF2").setCacheId("a.docx")
            .setStatus(101).setIsCache(1));
        dao.addVirtualFolderOfficeCache(new VirtualFolderOfficeCacheDo().setDocId("VF2").setCacheId("b.xlsx")
            .setStatus(100).setIsCache(0).setIsReminder(1));

        assertThat(dao.getUnFinishCache()).extracting(VirtualFolderOfficeCacheDo::getCacheId)
            .containsExactly("a.docx");
        assertThat(dao.updateVirtualFolderCacheStatus(new VirtualFolderOfficeCacheDo().setDocId("VF2")
            .setCacheId("a.docx").setStatus(100))).isEqualTo(1);
        assertThat(dao.getOfficeCache("VF2", "a.docx").getStatus()).isEqualTo(100);
        assertThat(dao.getFinishCacheByDocId("VF2")).hasSize(2);
        assertThat(dao.getNotNeedSaveCache()).extracting(VirtualFolderOfficeCacheDo::getCacheId)
            .containsExactly("b.xlsx");

        assertThat(dao.deleteVirtualFolderSingleFileCache("VF2", "b.xlsx")).isEqualTo(1);
        assertThat(dao.deleteVirtualFolderLibCache("VF2")).isEqualTo(1);
        assertThat(dao.getOfficeCacheByDocId("VF2")).isEmpty();
    }

    @Test
    void blankAndUnknownKeysFindNothing() {
        VirtualFolderDaoHandler dao = VirtualFolderDaoHandler.INSTANCE;
        dao.createTb();

        assertThat(dao.getVirtualFolderByPath(" ")).isNull();
        assertThat(dao.getVirtualFolderByDocId("none")).isNull();
        assertThat(dao.getIndexDirsByDocIds(Collections.emptyList())).isEmpty();
        assertThat(dao.deleteVirtualFolder(Collections.singletonList("none"))).isFalse();
        assertThat(dao.getOfficeCache("none", "x")).isNull();
    }
}
