/*
 * Enum singleton that gives the virtual folder and office cache tables one access point. It wraps
 * two MyBatis mappers fetched once when the class loads. Callers run createTb before other calls
 * so that the tables and indexes exist. Folder methods work on folder records keyed by docId or
 * path. Cache methods work on cache rows keyed by docId and cacheId. Most methods pass the mapper
 * result straight through, and a few turn row counts into booleans or guard against blank input.
 */
package com.huawei.support.icslite.virtualfolder.dao;

import com.alibaba.excel.util.StringUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderDo;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderOfficeCacheDo;
import com.huawei.support.icslite.virtualfolder.mapper.VirtualFolderMapper;
import com.huawei.support.icslite.virtualfolder.mapper.VirtualFolderOfficeCacheMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.lang.Nullable;

/**
 * Virtual Folder DAO handler
 */
public enum VirtualFolderDaoHandler {
    /**
     * The only constant, so every caller shares the static mappers below.
     */
    INSTANCE;

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(VirtualFolderDaoHandler.class);

    /**
     * Both mappers are looked up once during class initialisation and reused by every method
     * without further lookup.
     */
    private static final VirtualFolderMapper VIRTUAL_FOLDER_MAPPER = DbMapperUtils.getMapper(VirtualFolderMapper.class);

    private static final VirtualFolderOfficeCacheMapper VF_OFFICE_CACHE_MAPPER = DbMapperUtils.getMapper(
        VirtualFolderOfficeCacheMapper.class);

    /**
     * Create virtual folder table
     */
    public void createTb() {
        // The four steps run in order, so a failure at any step is logged as a warning and the
        // remaining steps in the block are not attempted.
        try {
            VIRTUAL_FOLDER_MAPPER.createTb();
            VIRTUAL_FOLDER_MAPPER.createTbIndex();
            VF_OFFICE_CACHE_MAPPER.createTb();
            VF_OFFICE_CACHE_MAPPER.createTbIndex();
        } catch (MyBatisSystemException | DataIntegrityViolationException | PersistenceException e) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Table 'VIRTUAL_FOLDER' already exists or create error.", e);
        }
    }

    /**
     * Get virtual folder list by page
     *
     * @param paramMap param map
     * @return virtual folder list
     */
    public List<VirtualFolderDo> getVirtualFolderListByPage(Map<String, Object> paramMap) {
        // The map is passed to the mapper unchanged; its keys, such as startPoint and pageSize,
        // must match what the mapper query reads.
        return VIRTUAL_FOLDER_MAPPER.getVirtualFolderListByPage(paramMap);
    }

    /**
     * Get virtual folder all list
     *
     * @return virtual folder list
     */
    public List<VirtualFolderDo> getVirtualFolderAllList() {
        return VIRTUAL_FOLDER_MAPPER.getVirtualFolderAllList();
    }

    /**
     * Add virtual folder
     *
     * @param virtualFolderDo virtual folder record
     * @return add result
     */
    public boolean addVirtualFolder(VirtualFolderDo virtualFolderDo) {
        // This overwrites any createTime the caller set with the current epoch milliseconds as a
        // string, and it changes the passed object itself.
        virtualFolderDo.setCreateTime(String.valueOf(System.currentTimeMillis()));
        // True only when exactly one row was inserted.
        return VIRTUAL_FOLDER_MAPPER.addVirtualFolder(virtualFolderDo) == 1;
    }

    /**
     * delete virtual folder
     * @param docIds virtual folder doc ids
     * @return delete result
     */
    public boolean deleteVirtualFolder(List<String> docIds) {
        // True when at least one row is deleted.
        return VIRTUAL_FOLDER_MAPPER.deleteVirtualFolder(docIds) > 0;
    }

    /**
     * Get virtual folder by path
     *
     * @param path path
     * @return virtual folder record
     */
    @Nullable
    public VirtualFolderDo getVirtualFolderByPath(String path) {
        // Null, empty or whitespace-only paths return null without querying the database.
        if (StringUtils.isBlank(path)) {
            return null;
        }
        return VIRTUAL_FOLDER_MAPPER.getVirtualFolderByPath(path);
    }

    /**
     * True only when exactly one row changed, so zero or several matches both give false.
     */
    public boolean updateVirtualFolder(VirtualFolderDo virtualFolderDo) {
        return VIRTUAL_FOLDER_MAPPER.updateVirtualFolder(virtualFolderDo) == 1;
    }

    @Nullable
    public VirtualFolderDo getVirtualFolderByDocId(String docId) {
        // Same blank guard as the path lookup: a blank docId returns null with no query.
        if (StringUtils.isBlank(docId)) {
            return null;
        }
        return VIRTUAL_FOLDER_MAPPER.getVirtualFolderByDocId(docId);
    }

    public List<String> getAllDocIds() {
        return VIRTUAL_FOLDER_MAPPER.getAllDocIds();
    }

    public List<String> getIndexDirsByDocIds(List<String> docIds) {
        // A null or empty list returns a new empty list, and the mapper is not called.
        if (CollectionUtils.isEmpty(docIds)) {
            return new ArrayList<>();
        }
        return VIRTUAL_FOLDER_MAPPER.getIndexDirsByDocIds(docIds);
    }

    @Nullable
    public VirtualFolderOfficeCacheDo getOfficeCache(String docId, String cacheId) {
        // There is no blank check here, unlike the folder lookups; a missing row gives null.
        return VF_OFFICE_CACHE_MAPPER.getOfficeCache(docId, cacheId);
    }

    /**
     * Returns the mapper's affected row count unchecked, so callers decide what a zero means.
     */
    public int addVirtualFolderOfficeCache(VirtualFolderOfficeCacheDo virtualFolderOfficeCacheDo) {
        return VF_OFFICE_CACHE_MAPPER.addVirtualFolderOfficeCache(virtualFolderOfficeCacheDo);
    }

    public int updateVirtualFolderCacheStatus(VirtualFolderOfficeCacheDo virtualFolderOfficeCacheDo) {
        return VF_OFFICE_CACHE_MAPPER.updateVirtualFolderCacheStatus(virtualFolderOfficeCacheDo);
    }

    /**
     * Removes one file's cache row, while deleteVirtualFolderLibCache removes every cache row for
     * the docId.
     */
    public int deleteVirtualFolderSingleFileCache(String docId, String cacheId) {
        return VF_OFFICE_CACHE_MAPPER.deleteVirtualFolderSingleFileCache(docId, cacheId);
    }

    public int deleteVirtualFolderLibCache(String docId) {
        return VF_OFFICE_CACHE_MAPPER.deleteVirtualFolderLibCache(docId);
    }

    public List<VirtualFolderOfficeCacheDo> getOfficeCacheByDocId(String docId) {
        return VF_OFFICE_CACHE_MAPPER.getOfficeCacheByDocId(docId);
    }

    public List<VirtualFolderOfficeCacheDo> getUnFinishCache() {
        return VF_OFFICE_CACHE_MAPPER.getUnFinishCache();
    }

    public List<VirtualFolderOfficeCacheDo> getNotNeedSaveCache() {
        return VF_OFFICE_CACHE_MAPPER.getNotNeedSaveCache();
    }

    /**
     * The argument named libId is passed to the mapper as the docId filter.
     */
    public List<VirtualFolderOfficeCacheDo> getFinishCacheByDocId(String libId) {
        return VF_OFFICE_CACHE_MAPPER.getFinishCacheByDocId(libId);
    }

    public void deleteAllCache() {
        // Cache rows are deleted first, then the mapper's sequence update runs; folder records are
        // not touched.
        VF_OFFICE_CACHE_MAPPER.delAllCache();
        VF_OFFICE_CACHE_MAPPER.updateCacheSeq();
    }

    public void deleteAll() {

        // Clears only the folder table and then runs its sequence update; cache rows stay unless
        // deleteAllCache is also called.
        VIRTUAL_FOLDER_MAPPER.delAll();
        VIRTUAL_FOLDER_MAPPER.updateSeq();
    }

    public int addBatch(List<VirtualFolderDo> virtualFolderDoList) {
        // Unlike addVirtualFolder, this sets no createTime, so each record carries whatever value
        // the caller gave it.
        return VIRTUAL_FOLDER_MAPPER.addBatch(virtualFolderDoList);
    }

    public int addBatchCache(List<VirtualFolderOfficeCacheDo> dbRecords) {
        return VF_OFFICE_CACHE_MAPPER.addBatchCache(dbRecords);
    }
}
