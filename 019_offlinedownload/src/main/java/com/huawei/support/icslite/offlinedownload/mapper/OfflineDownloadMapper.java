package com.huawei.support.icslite.offlinedownload.mapper;

import com.huawei.support.icslite.offlinedownload.dto.OfflineDownloadUrlDo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * OfflineDownloadDaoHandler gets its instance through DbMapperUtils.getMapper. Callers should use
 * that DAO, which catches the persistence exceptions these calls may throw.
 */
@Repository
public interface OfflineDownloadMapper {
    /**
     * Create table for download
     */
    void createTb();

    /**
     * save download urls
     *
     * @param supportDownloadUrlDos supportDownloadUrlDos
     * @return saveNum
     */
    int saveDownloadUrls(List<OfflineDownloadUrlDo> supportDownloadUrlDos);

    /**
     * getWillDownloadUrls
     *
     * @return willDownloadUrls
     */
    List<OfflineDownloadUrlDo> getWillDownloadUrls();

    /**
     * delete download tasks by taskIds
     *
     * @param taskIds taskIds
     * @return the number of deleted tasks
     */
    int deleteDownloadTasks(List<String> taskIds);

    /**
     * delete all the downloaded data
     *
     * @return deletedNum
     */
    int deleteAll();

    /**
     * get the total number of download urls
     *
     * @return count
     */
    int getDownloadUrlsNum();
}
