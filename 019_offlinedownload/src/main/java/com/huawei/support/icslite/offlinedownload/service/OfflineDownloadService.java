package com.huawei.support.icslite.offlinedownload.service;

import com.huawei.support.icslite.offlinedownload.dto.OfflineDownloadUrlDo;

import java.util.List;

/**
 * Implemented by OfflineDownloadServiceHandler, which forwards to the DAO. Caught database
 * failures surface as 0 or an empty list, not as exceptions.
 */
public interface OfflineDownloadService {
    /**
     * create offlinedownload table
     */
    void createTb();

    /**
     * @return willDownloadUrls
     */
    List<OfflineDownloadUrlDo> getWillDownloadUrls();

    /**
     * @param supportDownloadUrlDos supportDownloadUrlDos
     * @return saveNum
     */
    int addDownloadTasks(List<OfflineDownloadUrlDo> supportDownloadUrlDos);

    /**
     * delete download tasks by taskIds
     *
     * @param taskIds taskIds
     * @return deletedTaskNum
     */
    int deleteDownloadTasks(List<String> taskIds);

    /**
     * @return deletedTaskNum
     */
    int deleteAll();

    /**
     * @return count
     */
    int getDownloadUrlsNum();
}
