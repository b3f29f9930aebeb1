/*
 * Runs the one-time migration of data from the old backup database. execute checks a config flag
 * and the backup directory, then builds the handler list. It hands each handler to a thread pool
 * and waits on a latch until all have finished before it writes the flag. The broker is a lazily
 * created singleton, and the handler list and pool are shared by every call.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class KmcMigrationBroker {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(KmcMigrationBroker.class);

    /**
     * These are the pool sizes passed to ThreadPoolFactory: two core threads, up to five threads,
     * a queue of 25 tasks and a 300-second keep-alive.
     */
    private static final String THREAD_POOL_NAME = "kmcmigration";
    private static final int CORE_SIZE = 2;
    private static final int KEEP_ALIVE_SECONDS = 300;
    private static final int MAX_POOL_SIZE = 5;
    private static final int QUEUE_CAPACITY = 25;

    private List<KmcMigrationService> migrationHandlers = new ArrayList<>();

    private ThreadPoolExecutor migrationThreadPoolExecutor;

    private KmcMigrationBroker() {
        migrationThreadPoolExecutor = ThreadPoolFactory.getThreadPool(THREAD_POOL_NAME, CORE_SIZE, KEEP_ALIVE_SECONDS, MAX_POOL_SIZE,
                QUEUE_CAPACITY);
    }

    /**
     * Constructing each handler opens that handler's own connection to the old database on the
     * calling thread, before any task runs. The tasks run concurrently, so list order is only the
     * order in which they are submitted.
     */
    private void init() {
        this.addMigrationHandler(new MigrationProxyHandler());
        this.addMigrationHandler(new MigrationCustomDirHandler());
        this.addMigrationHandler(new MigrationDownloadHandler());
        this.addMigrationHandler(new MigrationOfflineDownloadHandler());
        this.addMigrationHandler(new MigrationHdxContentHandler());
        this.addMigrationHandler(new MigrationHdxContentOldHandler());
        this.addMigrationHandler(new MigrationHdxIndexHandler());
        this.addMigrationHandler(new MigrationHdxNaviStatuHandler());
        this.addMigrationHandler(new MigrationIcsContentHandler());
        this.addMigrationHandler(new MigrationIcsContentLastOldHandler());
        this.addMigrationHandler(new MigrationIcsContentOldHandler());
        this.addMigrationHandler(new MigrationIcsDocNavHandler());
        this.addMigrationHandler(new MigrationIcsMetaNameHandler());
        this.addMigrationHandler(new MigrationIcsMetaValueHandler());
        this.addMigrationHandler(new MigrationIcsPidHandler());
        this.addMigrationHandler(new MigrationIcsVerRelationGroupHandler());
        this.addMigrationHandler(new MigrationIcsVerRelationProductHandler());
        this.addMigrationHandler(new MigrationIndexHandler());
        this.addMigrationHandler(new MigrationNaviTopicRelationHandler());
        this.addMigrationHandler(new MigrationNaviPidStatusHandler());
        this.addMigrationHandler(new MigrationNaviTopicHandler());
        this.addMigrationHandler(new MigrationNaviTopicMetaHandler());
    }

    private void addMigrationHandler(KmcMigrationService migrationHandler) {
        migrationHandlers.add(migrationHandler);
    }

    /**
     * Holder class: the JVM creates INSTANCE once, on the first getInstance call, without explicit
     * locking.
     */
    private static class MigrationEncryptDataChainHandlerHolder {
        private static final KmcMigrationBroker INSTANCE = new KmcMigrationBroker();
    }

    public static KmcMigrationBroker getInstance() {
        return MigrationEncryptDataChainHandlerHolder.INSTANCE;
    }

    /**
     * When the flag already reads true or the backup directory is missing, this returns true
     * without migrating and still sets the flag. Otherwise it returns whether setting the flag
     * succeeded, not whether every handler did.
     */
    public boolean execute() {
        String backupPath =
                IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + "backup";
        if (!StringUtils
                .equals("true", ConfigServiceHandler.getInstance().getFromFile("system.old.encryptData.migrated"))
                && FileUtils.getFile(backupPath).exists()) {
            CodeCCUtils.INSTANCE.infoLog(log, "Migration old encryptData start.");
            init();

            handleMigrationTask();

            // The flag is written once all tasks have ended, whatever each handler's outcome, so a
            // table that failed is not tried again on the next start.
            boolean isSuccess =
                    ConfigServiceHandler.getInstance().set("system.old.encryptData.migrated", "true");
            CodeCCUtils.INSTANCE.infoLog(log, "Migration old encryptData end.");
            return isSuccess;
        }
        ConfigServiceHandler.getInstance().set("system.old.encryptData.migrated", "true");
        CodeCCUtils.INSTANCE.infoLog(log, "Old encryptData has migrated or old database not exist.");
        return true;
    }

    private void handleMigrationTask() {
        // The latch counts one per handler, and each task counts down in finally, so an exception
        // in doMigration cannot leave await blocked.
        CountDownLatch downLatch = new CountDownLatch(migrationHandlers.size());
        long start = System.currentTimeMillis();
        migrationHandlers.forEach(migrationHandler -> migrationThreadPoolExecutor.execute(() -> {
            try {
                migrationHandler.doMigration();
            } catch (Exception e) {
                CodeCCUtils.INSTANCE.errorLog(log, "Migration data error.");
            } finally {
                downLatch.countDown();
            }
        }));
        try {
            downLatch.await();
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "DownLatch await error.");
        }
        CodeCCUtils.INSTANCE
                .infoLog(log, "MigrationHandlers domigration time spent " + (System.currentTimeMillis() - start) + " ms");
    }

}
