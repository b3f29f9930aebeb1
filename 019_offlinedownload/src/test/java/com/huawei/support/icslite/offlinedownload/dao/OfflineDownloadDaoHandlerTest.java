package com.huawei.support.icslite.offlinedownload.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.util.db.SqlSessionFactorySingleton;
import com.huawei.support.icslite.offlinedownload.dto.OfflineDownloadUrlDo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The offline download queue in Derby through OfflineDownloadDaoHandler.
 */
class OfflineDownloadDaoHandlerTest {
    @BeforeAll
    static void createDatabase() throws Exception {
        Path root = Files.createTempDirectory("offline-db");
        System.setProperty("derby.stream.error.file", root.resolve("derby.log").toString());
        SqlSessionFactorySingleton.INSTANCE.buildSqlSessionFactory("spring/mybatis_config.xml", "", "", "",
            root + File.separator);
        OfflineDownloadDaoHandler.INSTANCE.createDownloadTb();
    }

    @Test
    void queuedUrlsAreSavedInChunksListedAndRemoved() {
        List<OfflineDownloadUrlDo> urls = new ArrayList<>();
        for (int i = 0; i < 201; i++) {
            OfflineDownloadUrlDo url = new OfflineDownloadUrlDo();
            url.setTaskId("t" + i);
            url.setFileName("f" + i + ".hdx");
            url.setDownloadUrl("https://host/f" + i);
            urls.add(url);
        }
        OfflineDownloadDaoHandler dao = OfflineDownloadDaoHandler.INSTANCE;

        assertThat(dao.saveDownloadUrls(urls)).isEqualTo(201);
        assertThat(dao.getDownloadUrlsNum()).isEqualTo(201);
        assertThat(dao.getWillDownloadUrls()).extracting(OfflineDownloadUrlDo::getFileName).contains("f200.hdx");
        assertThat(dao.deleteDownloadTasks(Arrays.asList("t0", "t1"))).isEqualTo(2);
        assertThat(dao.deleteAll()).isEqualTo(199);
    }

    @Test
    void anEmptyListSavesNothing() {
        assertThat(OfflineDownloadDaoHandler.INSTANCE.saveDownloadUrls(Collections.emptyList())).isZero();
        assertThat(OfflineDownloadDaoHandler.INSTANCE.getDownloadUrlsNum()).isZero();
    }
}
