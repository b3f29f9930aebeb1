/*
 * Exposes the offline download operations as a lazily created singleton that passes each call to
 * the DAO enum. Error handling and chunked saving take place in the DAO, so callers see 0 or an
 * empty list when the database fails. The one check added here is in deleteDownloadTasks, which
 * returns 0 for a null or empty id list without calling the DAO. createTb should be called before
 * the other methods.
 */
package com.huawei.support.icslite.offlinedownload.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.offlinedownload.dao.OfflineDownloadDaoHandler;
import com.huawei.support.icslite.offlinedownload.dto.OfflineDownloadUrlDo;
import com.huawei.support.icslite.offlinedownload.service.OfflineDownloadService;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class OfflineDownloadServiceHandler implements OfflineDownloadService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(OfflineDownloadServiceHandler.class);

    /**
     * Private, so getInstance is the only way to obtain the handler.
     */
    private OfflineDownloadServiceHandler() {
    }

    /**
     * This holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes concurrent first calls still get one instance.
     */
    private static class OfflineDownloadServiceHandlerHolder {
        private static final OfflineDownloadServiceHandler INSTANCE = new OfflineDownloadServiceHandler();
    }

    public static OfflineDownloadServiceHandler getInstance() {
        return OfflineDownloadServiceHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        OfflineDownloadDaoHandler.INSTANCE.createDownloadTb();
    }

    /**
     * @return willDownloadUrls
     */
    @Override
    public List<OfflineDownloadUrlDo> getWillDownloadUrls() {
        return OfflineDownloadDaoHandler.INSTANCE.getWillDownloadUrls();
    }

    /**
     * @param supportDownloadUrlDos supportDownloadUrlDos
     * @return saveNum
     */
    @Override
    public int addDownloadTasks(List<OfflineDownloadUrlDo> supportDownloadUrlDos) {
        // Hands the full list to the DAO, which splits it into chunks of at most 200 rows and
        // returns the total saved.
        return OfflineDownloadDaoHandler.INSTANCE.saveDownloadUrls(supportDownloadUrlDos);
    }

    /**
     * delete download tasks by taskIds
     *
     * @param taskIds taskIds
     * @return deletedTaskNum
     */
    @Override
    public int deleteDownloadTasks(List<String> taskIds) {
        // CollectionUtils.isEmpty is true for both null and an empty list, so neither case reaches
        // the database.
        if (CollectionUtils.isEmpty(taskIds)) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "taskIds is empty");
            return 0;
        } else {
            return OfflineDownloadDaoHandler.INSTANCE.deleteDownloadTasks(taskIds);
        }
    }


    /**
     * delete all download tasks
     *
     * @return deletedTaskNum
     */
    @Override
    public int deleteAll() {
        // Deletes every row whatever its task id and returns the DAO count, or 0 on failure.
        return OfflineDownloadDaoHandler.INSTANCE.deleteAll();
    }

    /**
     * get the total number of download urls
     *
     * @return count
     */
    @Override
    public int getDownloadUrlsNum() {
        // Returns 0 both for an empty table and for a failed query.
        return OfflineDownloadDaoHandler.INSTANCE.getDownloadUrlsNum();
    }
}
