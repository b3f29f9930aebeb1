/*
 * Builds or upgrades the local database tables once per software version. It keeps the version in
 * derby.properties under the application root. initDbTable compares the stored value with the
 * running software version and does nothing when they match. Otherwise it creates every table,
 * runs the old-database migration, copies old-version data, upgrades the indexes, syncs the
 * product-line folders and, last, stores the new version in the background. pretreatment clears
 * the stored version when no icslitedb exists, so the next initDbTable does the full run. Each
 * read and write of the properties file goes through getDbConfigFile, and writes share one lock.
 */
package com.huawei.support.icslite.business.resources.init;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.constant.CommonThreadPoolConstants;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.business.common.serviceimpl.CertificateBusinessHandler;
import com.huawei.support.icslite.business.customsort.service.impl.CustomSortBusinessHandler;
import com.huawei.support.icslite.business.docnote.service.impl.DocNoteBusinessHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadVerifyReportServiceHandler;
import com.huawei.support.icslite.business.downloadmanage.service.impl.DownloadManageServiceHandler;
import com.huawei.support.icslite.business.hdx.navi.service.impl.HdxNaviBusinessHandler;
import com.huawei.support.icslite.business.ics.navi.service.impl.IcsNaviBusinessHandler;
import com.huawei.support.icslite.business.index.serviceimpl.HdxIndexBusinessHandler;
import com.huawei.support.icslite.business.index.serviceimpl.IcsIndexBusinessHandler;
import com.huawei.support.icslite.business.index.serviceimpl.VfIndexBusinessHandler;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libmanage.serviceimpl.LibManageServiceHandler;
import com.huawei.support.icslite.business.offlinedownload.service.impl.OfflineDownloadSingleServiceHandler;
import com.huawei.support.icslite.business.onlinelib.serviceimpl.FavoritesBusinessHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.PreferencesServiceHandler;
import com.huawei.support.icslite.business.resources.migration.MigrationBroker;
import com.huawei.support.icslite.business.softwaremanage.service.impl.SoftwareManageDirBusinessHandler;
import com.huawei.support.icslite.business.softwaremanage.service.impl.SoftwareTypeBusinessHandler;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderBusinessHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.download.service.impl.SoftwareManageFileServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FileUtils;

/**
 * 数据库表初始化。
 */
public enum SqlTableInit {
    /**
     * The single enum constant gives one shared instance, reached as SqlTableInit.INSTANCE.
     */
    INSTANCE;

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SqlTableInit.class);

    // 将数据库当前版本信息存入到properties或其他文件中
    private static final String SQL_PROPERTIES_FILE_NAME = "derby.properties";

    /**
     * Key in derby.properties that holds the software version the tables were last built for.
     * isVersionUpdate reads it, and initDbTable writes it at the end.
     */
    private static final String CURRENT_DB_VERSION = "current.db.version";

    /**
     * Key in the application config. The value "0" under the "supporte" scene triggers a one-time
     * wipe of the user's product-line folder in syncFollowProductLine, and the key is then set to
     * "1".
     */
    private static final String FOLLOW_PRODUCT_UPDATE = "follow.product.update";

    /**
     * Lock shared by every call of configPropertyProcess. A background write from setDbInitFlag
     * and a direct one therefore cannot interleave their read-modify-write of the properties file.
     */
    private static final Object SYNC_OBJ = new Object();

    /**
     * Computed once when the enum class loads, so IcsCommonServiceHandler must already supply the
     * application root directory at that moment.
     */
    private static final String DERBY_CONFIG_FILE =
            IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator +
                    SQL_PROPERTIES_FILE_NAME;

    private static final String PRODUCT_LINES = "productlines";

    /**
     * 初始化db所有表，及插入相关的meta数据。
     */
    public void initDbTable() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "icslitedb table start to create.");
        // Equal versions mean the tables already match this software version, so nothing is
        // created or upgraded.
        if (!isVersionUpdate()) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "icslitedb is latest.");
            return;
        }

        // The tables are created before MigrationBroker runs because the migration handlers delete
        // from and write into these new tables.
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
        VirtualFolderBusinessHandler.getInstance().createTb();
        CertificateBusinessHandler.getInstance().createTb();
        SoftwareManageFileServiceHandler.getInstance().createTb();
        SoftwareManageDirBusinessHandler.getInstance().createTb();
        DownloadVerifyReportServiceHandler.getInstance().createTb();
        SoftwareTypeBusinessHandler.getInstance().createTb();
        LibLoadProcessServiceHandler.getInstance().createTb();
        // The broker skips its work once its own config flag reads "true". The next call copies
        // old-version load-progress data only when its separate config flag is "1".
        MigrationBroker.getInstance().execute();
        synOldVerAppLibLoadProgressData();

        // soft升级自定义
        VirtualFolderBusinessHandler.getInstance()
                .addToDb(VirtualFolderBusinessHandler.getInstance().getVfPath(),
                        1);
        // 升级index表
        IcsIndexBusinessHandler.getInstance().upgradeIndex();
        // 升级HDX index表
        HdxIndexBusinessHandler.getInstance().upgradeIndex();
        VfIndexBusinessHandler.getInstance().upgradeIndex();
        syncFollowProductLine();
        // The version is stored last, so if an earlier step throws, the old value stays and the
        // whole sequence runs again on the next start. The write itself runs on a pool thread
        // (isAsyn true), so it may finish after this method returns.
        setDbInitFlag(CURRENT_DB_VERSION,
                PreferencesServiceHandler.getInstance().getAboutData().getSoftVersion(), true);
        CodeCCUtils.INSTANCE.infoLog(LOG, "icslitedb table end to create.");
    }

    /**
     * 检查数据库是否需要更新。
     *
     * @return true 更新 false 否
     */
    public boolean isVersionUpdate() {
        // After pretreatment, or when the file cannot be loaded, this is "". A fresh install is
        // therefore treated as needing an update unless the software version is also empty.
        String curDbVersion = getDbInitFlag(CURRENT_DB_VERSION);
        String softVersion = PreferencesServiceHandler.getInstance()
                .getAboutData()
                .getSoftVersion();
        if (StringUtils.equals(curDbVersion, softVersion)) {
            return false;
        }

        return true;
    }

    /**
     * 跟随产品变更同步产品线数据。
     */
    private static void syncFollowProductLine() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "sync FollowProductLine.");
        String appRootDir = IcsCommonServiceHandler.getInstance().getAppRootDir();
        // The destination is <appRoot>/userdata/productlines. The source, built below, is
        // <appRoot>/conf/<system.ics.scene>/productlines.
        String destDirPath = StringUtils.joinWith(File.separator,
                appRootDir,
                "userdata",
                PRODUCT_LINES);

        // 删除历史的数据，并重置标志FOLLOW_PRODUCT_UPDATE=1
        if (StringUtils.equalsIgnoreCase(ConfigServiceHandler.getInstance().get(FOLLOW_PRODUCT_UPDATE), "0") &&
                StringUtils.equalsIgnoreCase(ConfigServiceHandler.getInstance()
                                .get("system.ics.scene"),
                        "supporte")) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "delete history error follow file.");
            // The flag is set to "1" before deleting, so the wipe happens only on the first run
            // that sees "0". The scene must also be "supporte", compared case-insensitively.
            ConfigServiceHandler.getInstance().set(FOLLOW_PRODUCT_UPDATE, "1");
            FileUtils.deleteQuietly(FileUtils.getFile(destDirPath));
        }

        String srcDirPath = StringUtils.joinWith(File.separator,
                appRootDir,
                "conf",
                ConfigServiceHandler.getInstance().get("system.ics.scene"),
                PRODUCT_LINES);
        File srcDir = FileUtils.getFile(srcDirPath);
        // Without a source folder for the current scene there is nothing to sync, and the
        // destination is left as it is.
        if (Objects.isNull(srcDir) || !srcDir.exists() || !srcDir.isDirectory()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "follow product src dir is not exist: " + srcDirPath);
            return;
        }

        File destDir = FileUtils.getFile(destDirPath);
        try {
            // On the first sync the whole source tree is copied in one call.
            if (Objects.isNull(destDir) || !destDir.exists()) {
                // 目标路径无该目录，直接拷贝源路径目录
                FileUtils.copyDirectory(srcDir, FileUtils.getFile(destDir));
                return;
            }

            // 目标路径有该目录则逐个产品逐个产品进行同步
            File[] srcFiles = srcDir.listFiles();
            if (Objects.isNull(srcFiles) || srcFiles.length == 0) {
                return;
            }

            // Only products whose folder name is missing in the destination are copied, and
            // existing ones are not overwritten. Example: a source with A and B and a destination
            // with A copies only B.
            for (File srcFile : srcFiles) {
                File destFile = new File(destDir, srcFile.getName());
                if (!destFile.exists()) {
                    FileUtils.copyDirectory(srcFile, destFile);
                } else {
                    CodeCCUtils.INSTANCE.infoLog(LOG,
                            "follow product already exist. product: {0}.",
                            srcFile.getName());
                }
            }
        } catch (IOException e) {
            // An IOException ends the loop, so products after the failing one are not copied on
            // this run. The version is still stored afterwards, so the next attempt comes with the
            // next version change.
            CodeCCUtils.INSTANCE.errorLog(LOG, "syncFollowProductLine fail.", e);
        }
    }

    private void synOldVerAppLibLoadProgressData() {
        // Runs only when the config value is exactly "1".
        if (!StringUtils.equals(
                ConfigServiceHandler.getInstance().get("isNeedSynOldVerAPPLibLoadProgressData"),
                "1")) {
            return;
        }

        // 按顺序同步老版本的库管理、导航及索引数据
        LibManageServiceHandler.getInstance().synOldVerAppLibManageData();
        HdxNaviBusinessHandler.getInstance().synOldVerAppHdxLibLoadNaviData();
        IcsNaviBusinessHandler.getInstance().synOldVerAppIcsLibLoadNaviData();
        IcsIndexBusinessHandler.getInstance().synOldVerAppIcsLibLoadIndexData();
        HdxIndexBusinessHandler.getInstance().synOldVerAppHdxLibLoadIndexData();

        // Reached only when none of the calls above throws. An exception leaves the flag at "1",
        // so the copy is tried again on the next full initDbTable run.
        ConfigServiceHandler.getInstance()
                .set("isNeedSynOldVerAPPLibLoadProgressData", "0");
    }

    /**
     * When <appRoot>/icslitedb is absent, this clears the stored version synchronously. A later
     * isVersionUpdate then reports a change even if derby.properties still names the current
     * version.
     */
    public void pretreatment() {
        File file = FileUtils.getFile(
                IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator +
                        "icslitedb");

        if (Objects.isNull(file) || !file.exists()) {
            // 没有数据库则设置为初始值""
            setDbInitFlag(CURRENT_DB_VERSION, "", false);
        }
    }

    /**
     * getDbConfigFile creates an empty file when needed, so a first read finds no key for
     * fieldName.
     */
    private String getDbInitFlag(String fieldName) {
        Properties derbyProperties = PropertiesUtils.getPropertiesByFile(getDbConfigFile());
        if (Objects.isNull(derbyProperties)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getDbInitFlag load failed.");
            return "";
        }
        return derbyProperties.getProperty(fieldName);
    }

    /**
     * With isAsyn true the write goes to the common thread pool and the call returns at once. With
     * false it completes on the caller's thread, which pretreatment relies on so the reset is on
     * disk before any version check.
     */
    private void setDbInitFlag(String fieldName, String value, boolean isAsyn) {
        if (isAsyn) {
            // 开启配置处理线程
            ThreadPoolExecutor commonThreadPool =
                    ThreadPoolFactory.getThreadPool(CommonThreadPoolConstants.THREAD_PREFIX,
                        CommonThreadPoolConstants.CORE_POOL_SIZE, CommonThreadPoolConstants.KEEP_ALIVE_SECONDS,
                        CommonThreadPoolConstants.MAX_POOL_SIZE, CommonThreadPoolConstants.QUEUE_CAPACITY);
            commonThreadPool.execute(() -> configPropertyProcess(fieldName, value));
        } else {
            configPropertyProcess(fieldName, value);
        }
    }

    /**
     * Reloads the file inside the lock and writes back all keys, so other properties are kept. A
     * blank value is stored as "".
     */
    private void configPropertyProcess(String fieldName, String value) {
        synchronized (SYNC_OBJ) {
            File file = getDbConfigFile();
            // False only when getDbConfigFile could not create the file, and the write is then
            // dropped.
            if (!file.exists()) {
                return;
            }

            Properties derbyProperties = PropertiesUtils.getPropertiesByFile(getDbConfigFile());
            if (Objects.isNull(derbyProperties)) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "derbyProperties load failed.");
                return;
            }

            derbyProperties.setProperty(fieldName, StringUtils.isBlank(value) ? "" : value);
            PropertiesUtils.storeProperties(derbyProperties, DERBY_CONFIG_FILE);
        }
    }

    /**
     * Creates an empty file when it is missing, so callers normally get an existing file. A failed
     * creation is only logged, and the File is returned anyway.
     */
    private File getDbConfigFile() {
        File file = FileUtils.getFile(DERBY_CONFIG_FILE);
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
