/*
 * Tests MigrationBroker, which copies rows from an older Derby database into the current tables.
 * Setup builds an application root holding a config file with only the language and points Derby's
 * log there. It then loads config, builds the shared MyBatis session factory on
 * spring/mybatis_config.xml with the root as base, and creates every new table. The first test
 * runs the broker with no older database and expects only the migrated flag, written to file. The
 * second builds the older database under backup through its own session factory, puts a stale
 * favourite into the new table, and expects the old rows in every table, and no stale one, after
 * the broker runs.
 */
package com.huawei.support.icslite.business.resources.migration;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.util.db.SqlSessionFactorySingleton;
import com.huawei.support.icslite.business.libloadprocess.dao.LibLoadProcessDaoHandler;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDo;
import com.huawei.support.icslite.business.libloadprocess.mapper.LibLoadProcessMapper;
import com.huawei.support.icslite.certificate.dao.CertificateDaoHandler;
import com.huawei.support.icslite.certificate.dto.CertificateDo;
import com.huawei.support.icslite.certificate.mapper.CertificateMapper;
import com.huawei.support.icslite.config.AppRootFixture;
import com.huawei.support.icslite.config.init.ConfigInitHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.customsort.dto.CustomSortDo;
import com.huawei.support.icslite.customsort.mapper.CustomSortMapper;
import com.huawei.support.icslite.customsort.service.impl.CustomSortServiceHandler;
import com.huawei.support.icslite.docnote.dao.DocNoteDaoHandler;
import com.huawei.support.icslite.docnote.dto.DocNoteDo;
import com.huawei.support.icslite.docnote.mapper.DocNoteMapper;
import com.huawei.support.icslite.download.dao.DownloadDaoHandler;
import com.huawei.support.icslite.download.dao.SoftManagerTypeDaoHandler;
import com.huawei.support.icslite.download.dao.SoftwareManageDirDaoHandler;
import com.huawei.support.icslite.download.dao.SoftwareManageFileDaoHandler;
import com.huawei.support.icslite.download.dto.SoftTypeDo;
import com.huawei.support.icslite.download.dto.SoftwareManageDirDo;
import com.huawei.support.icslite.download.dto.SoftwareManageFileDo;
import com.huawei.support.icslite.download.dto.TaskDo;
import com.huawei.support.icslite.download.mapper.DownloadMapper;
import com.huawei.support.icslite.download.mapper.SoftManagerTypeMapper;
import com.huawei.support.icslite.download.mapper.SoftwareManageDirMapper;
import com.huawei.support.icslite.download.mapper.SoftwareManageFileMapper;
import com.huawei.support.icslite.favorites.dao.FavoritesDaoHandler;
import com.huawei.support.icslite.favorites.dto.FavoritesDo;
import com.huawei.support.icslite.favorites.mapper.FavoritesMapper;
import com.huawei.support.icslite.offlinedownload.dao.OfflineDownloadDaoHandler;
import com.huawei.support.icslite.offlinedownload.dto.OfflineDownloadUrlDo;
import com.huawei.support.icslite.offlinedownload.mapper.OfflineDownloadMapper;
import com.huawei.support.icslite.virtualfolder.dao.VirtualFolderDaoHandler;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderDo;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderOfficeCacheDo;
import com.huawei.support.icslite.virtualfolder.mapper.VirtualFolderMapper;
import com.huawei.support.icslite.virtualfolder.mapper.VirtualFolderOfficeCacheMapper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Properties;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The copy of an older database (kept in backup/icslitedb) into the new tables, and a first start
 * that has no older database. The older database is made with the same mapper DDL. The broker runs once
 * per start, so the first start comes first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MigrationBrokerTest {
    /**
     * Each test sets this flag to "false" so the broker does its work, and then expects "true"
     * read from the file.
     */
    private static final String MIGRATED = "system.old.derby.data.migrated";

    private static Path root;

    @BeforeAll
    static void setUp() throws Exception {
        root = AppRootFixture.appRoot();
        Files.createDirectories(root.resolve("conf"));
        Files.createDirectories(root.resolve("userdata"));
        // Latin-1 is the encoding that Properties.load(InputStream) reads.
        Files.write(root.resolve("conf/icsLiteDefaultConfig.properties"),
            "system.lang=en\n".getBytes(StandardCharsets.ISO_8859_1));
        // Derby writes its log to derby.log in the application root, not the working folder.
        System.setProperty("derby.stream.error.file", root.resolve("derby.log").toString());
        ConfigInitHandler.getInstance().init();
        SqlSessionFactorySingleton.INSTANCE.buildSqlSessionFactory("spring/mybatis_config.xml", "", "", "",
            root + File.separator);
        // Every target table must exist before the broker copies rows into it.
        DocNoteDaoHandler.getInstance().createTb();
        FavoritesDaoHandler.getInstance().createTb();
        CertificateDaoHandler.INSTANCE.createTb();
        CustomSortServiceHandler.getInstance().createTb();
        DownloadDaoHandler.INSTANCE.createDownloadTb();
        OfflineDownloadDaoHandler.INSTANCE.createDownloadTb();
        SoftwareManageDirDaoHandler.INSTANCE.createTb();
        SoftwareManageFileDaoHandler.INSTANCE.createTb();
        SoftManagerTypeDaoHandler.INSTANCE.createTb();
        VirtualFolderDaoHandler.INSTANCE.createTb();
        LibLoadProcessDaoHandler.getInstance().createTb();
    }

    @Test
    @Order(1)
    void firstStartWithoutAnOldDatabaseOnlyMarksTheMigrationDone() {
        ConfigServiceHandler.getInstance().set(MIGRATED, "false");

        // Finding no older database still counts as success.
        assertThat(MigrationBroker.getInstance().execute()).isTrue();

        // getFromFile shows the flag was written to disk and not only set in memory.
        assertThat(ConfigServiceHandler.getInstance().getFromFile(MIGRATED)).isEqualTo("true");
        // With nothing to copy, the new note table stays empty.
        assertThat(DocNoteDaoHandler.getInstance().getAllDocNotes()).isEmpty();
    }

    @Test
    @Order(2)
    void rowsOfTheOldDatabaseReplaceTheNewTables() throws Exception {
        // Test 1 must not see this database, which is why the two tests run in a fixed order.
        writeOldDatabase();
        // A favourite present only in the new table; only "f1" is expected afterwards, so old rows
        // replace the table instead of being merged into it.
        FavoritesDo stale = new FavoritesDo();
        stale.setFavoritesId("stale");
        FavoritesDaoHandler.getInstance().add(stale);
        ConfigServiceHandler.getInstance().set(MIGRATED, "false");

        assertThat(MigrationBroker.getInstance().execute()).isTrue();

        assertThat(DocNoteDaoHandler.getInstance().getAllDocNotes()).extracting(DocNoteDo::getTitle)
            .containsExactly("old note");
        // The open flag of the old favourite is carried over together with its id.
        assertThat(FavoritesDaoHandler.getInstance().getAllFavorites()).singleElement()
            .satisfies(f -> assertThat(f.isOpen()).isTrue()).extracting(FavoritesDo::getFavoritesId).isEqualTo("f1");
        assertThat(CertificateDaoHandler.INSTANCE.getCertificate().getPrivateKey()).isEqualTo("key");
        assertThat(CustomSortServiceHandler.getInstance().getCustomDoList("DOC1")).singleElement()
            .extracting(CustomSortDo::getProductV, CustomSortDo::getLibName).containsExactly("V1", "Lib");
        // The task is found by id with its size of 42 bytes intact.
        assertThat(DownloadDaoHandler.INSTANCE.queryTask("t1").getFileSize()).isEqualTo(42L);
        assertThat(OfflineDownloadDaoHandler.INSTANCE.getDownloadUrlsNum()).isEqualTo(1);
        // The soft type's file id is checked against the id the file row has in the new table, so
        // the link between the rows must hold after the copy.
        int dirId = SoftwareManageDirDaoHandler.INSTANCE.getDirByPath("/soft").getId();
        int fileId = SoftwareManageFileDaoHandler.INSTANCE.getIdByPath(dirId, "/soft/a.zip");
        assertThat(SoftManagerTypeDaoHandler.INSTANCE.getSoftTypeByTaskId("t1").getFileId()).isEqualTo(fileId);
        assertThat(VirtualFolderDaoHandler.INSTANCE.getVirtualFolderByDocId("VF1").getPath()).isEqualTo("/vf");
        // The office cache row linked to VF1 is copied as well.
        assertThat(VirtualFolderDaoHandler.INSTANCE.getOfficeCacheByDocId("VF1")).hasSize(1);
        assertThat(LibLoadProcessDaoHandler.getInstance().getAllProcessDos()).singleElement()
            .extracting(LibLoadProcessDo::getPath).isEqualTo("/lib/a.hdx");
        assertThat(ConfigServiceHandler.getInstance().getFromFile(MIGRATED)).isEqualTo("true");
    }

    /**
     * Builds a second factory from the same MyBatis config but with its own properties, so it
     * opens the older database rather than the new one.
     */
    private static void writeOldDatabase() throws Exception {
        Properties properties = new Properties();
        // icsLogDir is set to the backup folder, where the older database is expected to be kept.
        properties.setProperty("icsLogDir", root.resolve("backup") + File.separator);
        properties.setProperty("password", "");
        try (InputStream config = Resources.getResourceAsStream("spring/mybatis_config.xml");
             SqlSession session = new SqlSessionFactoryBuilder().build(config, properties).openSession(true)) {
            DocNoteMapper notes = session.getMapper(DocNoteMapper.class);
            // Each old table is created with the same mapper DDL as the new one, so the broker
            // copies columns that match.
            notes.createTb();
            notes.add(new DocNoteDo().setRemarkId("r1").setTitle("old note").setLibType("HDX"));
            FavoritesMapper favorites = session.getMapper(FavoritesMapper.class);
            favorites.createTb();
            FavoritesDo favorite = new FavoritesDo();
            favorite.setFavoritesId("f1");
            favorite.setOpen(true);
            favorites.add(favorite);
            CertificateMapper certificates = session.getMapper(CertificateMapper.class);
            certificates.createTb();
            CertificateDo certificate = new CertificateDo();
            certificate.setPrivateKey("key");
            certificates.addCertificate(certificate);
            CustomSortMapper customSort = session.getMapper(CustomSortMapper.class);
            customSort.createTb();
            CustomSortDo node = new CustomSortDo();
            node.setNodeId("N1");
            node.setDocId("DOC1");
            node.setProductV("V1");
            node.setLibName("Lib");
            customSort.add(node);
            writeOldDownloads(session);
            VirtualFolderMapper folders = session.getMapper(VirtualFolderMapper.class);
            folders.createTb();
            VirtualFolderDo folder = new VirtualFolderDo();
            folder.setDocId("VF1");
            folder.setPath("/vf");
            folders.addVirtualFolder(folder);
            VirtualFolderOfficeCacheMapper caches = session.getMapper(VirtualFolderOfficeCacheMapper.class);
            caches.createTb();
            caches.addVirtualFolderOfficeCache(new VirtualFolderOfficeCacheDo().setDocId("VF1").setCacheId("a"));
            LibLoadProcessMapper processes = session.getMapper(LibLoadProcessMapper.class);
            processes.createTb();
            LibLoadProcessDo process = new LibLoadProcessDo();
            process.setPath("/lib/a.hdx");
            processes.add(process);
        }
    }

    /**
     * Fills the download-related old tables: task t1 of 42 bytes, offline URL o1, folder /soft, a
     * file in it, and a soft type linking t1 to that file.
     */
    private static void writeOldDownloads(SqlSession session) {
        DownloadMapper downloads = session.getMapper(DownloadMapper.class);
        downloads.createTb();
        TaskDo task = new TaskDo();
        task.setTaskId("t1");
        task.setFileSize(42L);
        downloads.addTasks(Collections.singletonList(task));
        OfflineDownloadMapper offline = session.getMapper(OfflineDownloadMapper.class);
        offline.createTb();
        OfflineDownloadUrlDo url = new OfflineDownloadUrlDo();
        url.setTaskId("o1");
        offline.saveDownloadUrls(Collections.singletonList(url));
        SoftwareManageDirMapper dirs = session.getMapper(SoftwareManageDirMapper.class);
        dirs.createTb();
        SoftwareManageDirDo dir = new SoftwareManageDirDo();
        dir.setPath("/soft");
        dirs.addDir(dir);
        SoftwareManageFileMapper files = session.getMapper(SoftwareManageFileMapper.class);
        files.createTb();
        // The literal 1 refers to the /soft row just added to the empty folder table.
        files.insertFile(new SoftwareManageFileDo().setDirId(1).setPath("/soft/a.zip"));
        SoftManagerTypeMapper types = session.getMapper(SoftManagerTypeMapper.class);
        types.createTb();
        SoftTypeDo type = new SoftTypeDo();
        type.setTaskId("t1");
        type.setDirId(1);
        // File id 1 refers to the file row just added; the broker is expected to carry this link
        // over to the new ids.
        type.setFileId(1);
        types.addSoftType(type);
    }
}
