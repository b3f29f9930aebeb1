/*
 * Creates and upgrades the local Derby tables once per software version. initDbTable compares the
 * version recorded in derby.properties under the application root with the current soft version.
 * On a mismatch it asks each business handler to create its tables, runs KmcMigrationBroker and
 * upgrades the ICS and HDX indexes. It then records the new version on a pool thread. pretreatment
 * clears the recorded version when the icslitedb path is missing, so the next initDbTable finds no
 * match. Writes to the properties file are serialised on SYNC_OBJ.
 */
package com.huawei.support.icslite.business.resources.init;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.business.authorization.serviceimpl.CertificateBusinessHandler;
import com.huawei.support.icslite.business.customsort.service.impl.CustomSortBusinessHandler;
import com.huawei.support.icslite.business.docnote.service.impl.DocNoteBusinessHandler;
import com.huawei.support.icslite.business.downloadmanage.service.impl.DownloadManageServiceHandler;
import com.huawei.support.icslite.business.hdx.navi.service.impl.HdxNaviBusinessHandler;
import com.huawei.support.icslite.business.ics.navi.service.impl.IcsNaviBusinessHandler;
import com.huawei.support.icslite.business.index.serviceimpl.HdxIndexBusinessHandler;
import com.huawei.support.icslite.business.index.serviceimpl.IcsIndexBusinessHandler;
import com.huawei.support.icslite.business.libmanage.serviceimpl.LibManageServiceHandler;
import com.huawei.support.icslite.business.offlinedownload.service.impl.OfflineDownloadSingleServiceHandler;
import com.huawei.support.icslite.business.onlinelib.serviceimpl.FavoritesBusinessHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.PreferencesServiceHandler;
import com.huawei.support.icslite.business.resources.kmcmigration.KmcMigrationBroker;
import com.huawei.support.icslite.business.softwaremanage.service.impl.SoftwareManageDirBusinessHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.download.service.impl.SoftwareManageFileServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Derby表创建初始化枚举单例
 *
 *
 */
public enum DerbyTableInit {

    /**
     * Enum singleton: the JVM creates exactly one instance, with no explicit locking.
     */
    INSTANCE;

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(DerbyTableInit.class);

    private static final String DERBY_PROPERTIES_FILE_NAME = "derby.properties";

    private static final String CURRENT_DB_VERSION = "current.db.version";

    /**
     * Shared by all properties writes, so a synchronous update and an asynchronous update cannot
     * interleave their load-modify-store steps.
     */
    private static final Object SYNC_OBJ = new Object();

    /**
     * Resolved once, when the enum class is initialised, so the application root must be available
     * by then.
     */
    private static final String DERBY_CONFIG_FILE = IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + DERBY_PROPERTIES_FILE_NAME;

    /**
     * 初始化创建表
     */
    public void initDbTable() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "icslitedb table start to create.");
        // The result is null when the key is absent and an empty string when the file cannot be
        // loaded; neither equals a non-empty soft version, so both cases lead to full
        // initialisation.
        String curDbVersion = getDbInitFlag(CURRENT_DB_VERSION);
        String softVersion = PreferencesServiceHandler.getInstance().getAboutData().getSoftVersion();
        if (StringUtils.equals(curDbVersion, softVersion)) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "icslitedb is latest.");
            return;
        }

        // 创建库表
        LibManageServiceHandler.getInstance().createTb();
        CustomSortBusinessHandler.getInstance().createTb();
        DocNoteBusinessHandler.getInstance().createTb();
        FavoritesBusinessHandler.getInstance().createTb();
        HdxIndexBusinessHandler.getInstance().createIndexTb();
        IcsIndexBusinessHandler.getInstance().createIndexTb();
        IcsNaviBusinessHandler.getInstance().createNaviTb();
        HdxNaviBusinessHandler.getInstance().createTb();
        DownloadManageServiceHandler.getInstance().createTb();
        OfflineDownloadSingleServiceHandler.getInstance().createTb();
        CertificateBusinessHandler.getInstance().createTb();
        SoftwareManageFileServiceHandler.getInstance().createTb();
        SoftwareManageDirBusinessHandler.getInstance().createTb();

        //KMC迁移数据
        KmcMigrationBroker.getInstance().execute();

        // 索引升级
        String hisIndexV = ConfigServiceHandler.getInstance().get("system.his.version");
        // Both index handlers receive the same historical version read from configuration.
        IcsIndexBusinessHandler.getInstance().upgradeIndex(hisIndexV);
        HdxIndexBusinessHandler.getInstance().upgradeIndex(hisIndexV);

        // The version is recorded only after every step above has returned, so an exception
        // earlier keeps the old value and the whole sequence repeats on the next start. The write
        // is asynchronous and may finish after this method returns.
        setDbInitFlag(CURRENT_DB_VERSION, softVersion, true);
        CodeCCUtils.INSTANCE.infoLog(LOG, "icslitedb table end to create.");
    }

    /**
     * 预处理
     */
    public void pretreatment() {
        // The version is cleared synchronously, so an initDbTable call that follows reads the
        // cleared value.
        String fileName = IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + "icslitedb";
        File file = FileUtils.getFile(fileName);
        if (null == file || !file.exists()) {
            setDbInitFlag(CURRENT_DB_VERSION, StringUtils.EMPTY, false);
        }
    }

    private String getDbInitFlag(String fieldName) {
        // The file is read fresh on each call; nothing is cached between calls.
        Properties derbyProperties = PropertiesUtils.getPropertiesByFile(getDbConfigFile());
        if (derbyProperties == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getDbInitFlag load failed.");
            return StringUtils.EMPTY;
        }

        // Properties.getProperty returns null for a key that is absent.
        return derbyProperties.getProperty(fieldName);
    }

    private void setDbInitFlag(String fieldName, String value, boolean isAsyn) {
        if (isAsyn) {
            // Async writes go through the shared "common" pool, so initDbTable returns without
            // waiting for the file write.
            ThreadPoolExecutor commonThreadPool = ThreadPoolFactory.getThreadPool("common", 2, 300, 10, 100);
            commonThreadPool.execute(() -> configPropertyProcess(fieldName, value));
        } else {
            configPropertyProcess(fieldName, value);
        }
    }

    private void configPropertyProcess(String fieldName, String value) {
        synchronized (SYNC_OBJ) {
            File file = getDbConfigFile();
            // getDbConfigFile has already tried to create the file, so this early return happens
            // only when that creation failed.
            if (!file.exists()) {
                return;
            }

            Properties derbyProperties = PropertiesUtils.getPropertiesByFile(getDbConfigFile());
            if (derbyProperties == null) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "derbyProperties load failed.");
                return;
            }
            // Blank values are stored as an empty string, which also keeps null out of Properties,
            // since Properties rejects null values.
            derbyProperties.setProperty(fieldName, StringUtils.isBlank(value) ? StringUtils.EMPTY : value);
            PropertiesUtils.storeProperties(derbyProperties, DERBY_CONFIG_FILE);
        }
    }

    private File getDbConfigFile() {
        File file = FileUtils.getFile(DERBY_CONFIG_FILE);

        // A missing file is created empty; on failure the error is logged and the File is still
        // returned, so callers must cope with a file that does not exist.
        if (file.exists()) {
            return file;
        }

        try {
            if (!file.createNewFile()) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "create DerbyPropertiesFile fail.");
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "create DerbyPropertiesFile fail.", e);
        }
        return file;
    }

}
