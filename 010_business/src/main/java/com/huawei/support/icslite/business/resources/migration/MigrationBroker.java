/*
 * Runs the old-database migration handlers in parallel when the migrated flag is not "true" and
 * the backup path exists. execute checks both conditions and, when migration is due, registers the
 * handlers. It then submits them to a four-thread pool and waits on a latch until each has ended.
 * Finally it sets the flag, so later starts skip the work. The broker is a lazily created
 * singleton held by a nested class.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.db.constant.DbConstants;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FileUtils;

/**
 * 老数据库数据迁移管理者。
 */
public class MigrationBroker {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationBroker.class);

    private static final String THREAD_POOL_NAME = "migration";

    /**
     * CORE_SIZE and MAX_POOL_SIZE are both 4, so at most four handlers run at a time and the rest
     * wait in the queue.
     */
    private static final int CORE_SIZE = 4;

    private static final int KEEP_ALIVE_SECONDS = 5 * 60;

    private static final int MAX_POOL_SIZE = 4;

    /**
     * init registers 27 handlers. With an idle pool, four start running and 23 wait in this queue
     * of 30.
     */
    private static final int QUEUE_CAPACITY = 30;

    /**
     * 数据迁移处理任务列表。
     */
    private final List<MigrationService<ResultSet>> migrationHandlers;

    /**
     * 数据迁移线程池对象。
     */
    private final ThreadPoolExecutor migrationThreadPoolExecutor;

    private MigrationBroker() {
        this.migrationHandlers = new ArrayList<>();
        migrationThreadPoolExecutor =
                ThreadPoolFactory.getThreadPool(THREAD_POOL_NAME,
                        CORE_SIZE,
                        KEEP_ALIVE_SECONDS,
                        MAX_POOL_SIZE,
                        QUEUE_CAPACITY);
    }

    /**
     * 获取单例的迁移管理者。
     *
     * @return 迁移管理者的单例对象
     */
    public static MigrationBroker getInstance() {
        // The holder class is loaded on the first call, so the broker and its pool are created
        // then.
        return MigrationEncryptDataChainHandlerHolder.INSTANCE;
    }

    /**
     * 注册需要执行的迁移任务。
     */
    private void init() {
        // Handlers are created only when a migration is due. They run in parallel, so none may
        // rely on another having finished.
        this.addMigrationHandler(new MigrationNaviTopicHandler());
        this.addMigrationHandler(new MigrationNaviTopicMetaHandler());
        this.addMigrationHandler(new MigrationCustomDirHandler());
        this.addMigrationHandler(new MigrationDownloadHandler());
        this.addMigrationHandler(new MigrationOfflineDownloadHandler());
        this.addMigrationHandler(new MigrationHdxContentHandler());
        this.addMigrationHandler(new MigrationHdxIndexHandler());
        this.addMigrationHandler(new MigrationHdxNaviStatusHandler());
        this.addMigrationHandler(new MigrationIcsContentHandler());
        this.addMigrationHandler(new MigrationIcsDocNavHandler());
        this.addMigrationHandler(new MigrationIcsMetaNameHandler());
        this.addMigrationHandler(new MigrationIcsMetaValueHandler());
        this.addMigrationHandler(new MigrationIcsPidHandler());
        this.addMigrationHandler(new MigrationIcsVerRelationGroupHandler());
        this.addMigrationHandler(new MigrationIcsVerRelationProductHandler());
        this.addMigrationHandler(new MigrationIndexHandler());
        this.addMigrationHandler(new MigrationNaviTopicRelationHandler());
        this.addMigrationHandler(new MigrationNaviPidStatusHandler());
        this.addMigrationHandler(new MigrationCertificateHandler());
        this.addMigrationHandler(new MigrationDocNoteHandler());
        this.addMigrationHandler(new MigrationFavoritesHandler());
        this.addMigrationHandler(new MigrationSoftManagerTypeHandler());
        this.addMigrationHandler(new MigrationSoftwareManageDirHandler());
        this.addMigrationHandler(new MigrationSoftwareManageFileHandler());
        this.addMigrationHandler(new MigrationVfOfficeCacheHandler());
        this.addMigrationHandler(new MigrationVirtualFolderHandler());
        this.addMigrationHandler(new MigrationLibLoadProcessHandler());
    }

    /**
     * 添加迁移处理任务。
     *
     * @param migrationHandler 迁移处理任务行为
     */
    private void addMigrationHandler(MigrationService<ResultSet> migrationHandler) {
        this.migrationHandlers.add(migrationHandler);
    }

    /**
     * 数据库不存在或者已迁移，直接返回true，否则执行迁移并记录迁移标志。
     *
     * @return true 数据库不存在或者已迁移，否则为迁移标志的保存结果
     */
    public boolean execute() {
        // 当"system.old.derby.data.migrated"为true时，或者文件不存在，则不走迁移流程
        if (!StringUtils.equals("true", ConfigServiceHandler.getInstance()
                .getFromFile("system.old.derby.data.migrated")) &&
                FileUtils.getFile(DbConstants.BACKUP_PATH).exists()) {
            CodeCCUtils.INSTANCE.infoLog(log, "Migration old encryptData start.");
            // 注册迁移任务
            init();
            // handleMigrationTask blocks until every handler has ended. The flag below is then set
            // whatever each handler's outcome, so a failed table is not retried on a later start.
            handleMigrationTask();
            boolean isSuccess = ConfigServiceHandler.getInstance()
                    .set("system.old.derby.data.migrated", "true");
            CodeCCUtils.INSTANCE.infoLog(log, "Migration old encryptData end.");
            return isSuccess;
        }
        // The flag is also written when the backup is missing, so a backup that appears later is
        // not migrated. This branch returns true whatever set reports.
        ConfigServiceHandler.getInstance().set("system.old.derby.data.migrated", "true");
        CodeCCUtils.INSTANCE.infoLog(log, "Old encryptData has migrated or old database not exist.");
        return true;
    }

    /**
     * 在线程池中并发处理数据迁移任务，并等待全部完成。
     */
    private void handleMigrationTask() {
        // The latch counts one per handler. countDown sits in finally, so a handler that throws
        // still releases the wait.
        CountDownLatch downLatch = new CountDownLatch(migrationHandlers.size());
        long start = System.currentTimeMillis();
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationHandlers start");
        migrationHandlers.forEach(migrationHandler -> migrationThreadPoolExecutor.execute(() -> {
            try {
                migrationHandler.doMigration();
            } catch (Exception e) {
                // An exception from one handler is logged and does not stop the others.
                CodeCCUtils.INSTANCE.errorLog(log, "Migration data error.");
            } finally {
                downLatch.countDown();
            }
        }));
        try {
            // An interrupt ends the wait early. It is only logged, and execute goes on to set the
            // flag.
            downLatch.await();
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "DownLatch await error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log,
                "MigrationHandlers do all migration takes {0} ms",
                (System.currentTimeMillis() - start));
    }

    /**
     * 持有迁移管理者单例的内部类。
     */
    private static class MigrationEncryptDataChainHandlerHolder {
        /**
         * 迁移单例对象。
         */
        private static final MigrationBroker INSTANCE = new MigrationBroker();
    }
}
