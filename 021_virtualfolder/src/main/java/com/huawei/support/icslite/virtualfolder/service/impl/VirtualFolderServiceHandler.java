/*
 * Implements the virtual folder service as one shared instance that hands each call to
 * VirtualFolderDaoHandler.INSTANCE, adding only small adaptations on the way. It packs paging
 * arguments into a parameter map, builds cache records from loose arguments, turns affected-row
 * counts from the cache and batch DAO calls into booleans or guarded counts, and rejects empty
 * batch lists before they reach the data layer. Apart from the logger, the class holds no state of
 * its own, so every call's outcome depends only on its arguments and the DAO.
 */
package com.huawei.support.icslite.virtualfolder.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.virtualfolder.constant.VirtualFolderConstants;
import com.huawei.support.icslite.virtualfolder.dao.VirtualFolderDaoHandler;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderDo;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderOfficeCacheDo;
import com.huawei.support.icslite.virtualfolder.service.VirtualFolderService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 虚拟文件夹的增删改查
 *
 */
public class VirtualFolderServiceHandler implements VirtualFolderService {
    /**
     * Used only by the empty-list guards in addBatch and addBatchCache.
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(VirtualFolderServiceHandler.class);

    /**
     * Private so that the holder's INSTANCE is the only object of this class; callers reach it
     * through getInstance.
     */
    private VirtualFolderServiceHandler() {
    }

    /**
     * 内部类获取VF服务的实例
     *
     */
    private static class VirtualFolderServiceHandlerHolder {
        /**
         * The JVM initialises this holder class lazily, on the first access to INSTANCE, and class
         * initialisation is serialised, so the single instance is created once without explicit
         * locking.
         */
        private static final VirtualFolderServiceHandler INSTANCE = new VirtualFolderServiceHandler();
    }

    /**
     * 获取VF单例
     */
    public static VirtualFolderServiceHandler getInstance() {
        return VirtualFolderServiceHandlerHolder.INSTANCE;
    }

    /**
     * 创建表
     */
    @Override
    public void createTb(){
        VirtualFolderDaoHandler.INSTANCE.createTb();
    }
    /**
     * 分页查询虚拟文件夹
     */
    @Override
    public List<VirtualFolderDo> getVfs(int startPoint, int pageSize) {
        // The paging query takes a map, and the keys come from VirtualFolderConstants so both
        // sides use the same names; for example getVfs(20, 10) stores 20 under START_POINT and 10
        // under PAGE_SIZE.
        Map<String, Object> map = new HashMap<>();
        map.put(VirtualFolderConstants.START_POINT, startPoint);
        map.put(VirtualFolderConstants.PAGE_SIZE, pageSize);
        return VirtualFolderDaoHandler.INSTANCE.getVirtualFolderListByPage(map);
    }

    /**
     * 查询所有虚拟文件夹
     */
    @Override
    public List<VirtualFolderDo> getAllVfs() {
        return VirtualFolderDaoHandler.INSTANCE.getVirtualFolderAllList();
    }

    /**
     * 新增虚拟文件夹
     */
    @Override
    public boolean addToDb(VirtualFolderDo virtualFolderDo) {
        return VirtualFolderDaoHandler.INSTANCE.addVirtualFolder(virtualFolderDo);
    }

    /**
     * 删除虚拟文件夹
     */
    @Override
    public boolean delete(List<String> virtualFolderIds) {
        return VirtualFolderDaoHandler.INSTANCE.deleteVirtualFolder(virtualFolderIds);
    }

    /**
     * 根据虚拟文件夹路径地址查询
     */
    @Override
    public VirtualFolderDo getVfByPath(String virtualFolderPath){
        return VirtualFolderDaoHandler.INSTANCE.getVirtualFolderByPath(virtualFolderPath);
    }

    /**
     * 修改虚拟文件夹
     */
    @Override
    public boolean updateVirtualFolder(VirtualFolderDo vfDo) {
        return VirtualFolderDaoHandler.INSTANCE.updateVirtualFolder(vfDo);
    }

    /**
     * 根据docId查询虚拟文件夹
     */
    @Override
    public VirtualFolderDo getVfByDocId(String docId){
        return VirtualFolderDaoHandler.INSTANCE.getVirtualFolderByDocId(docId);
    }

    /**
     * 查询所有docId
     */
    @Override
    public List<String> getAllDocIds(){
        return VirtualFolderDaoHandler.INSTANCE.getAllDocIds();
    }

    /**
     * 根据docId查询对应的索引目录。
     */
    @Override
    public List<String> getIndexDirsByDocIds(List<String> docIds){
        return VirtualFolderDaoHandler.INSTANCE.getIndexDirsByDocIds(docIds);
    }

    /**
     * 获取缓存
     */
    @Override
    public VirtualFolderOfficeCacheDo getOfficeCache(String docId, String cacheId) {
        return VirtualFolderDaoHandler.INSTANCE.getOfficeCache(docId, cacheId);
    }

    /**
     * 写入缓存，初始状态为101
     */
    @Override
    public boolean updateCacheFlag(String docId, String cacheId, int isCache, int isReminder) {
        // Inserts a new cache record rather than changing an existing one, and the record always
        // starts in VF_CACHE_WAITING_STATUS whatever isCache and isReminder say.
        int successNum = VirtualFolderDaoHandler.INSTANCE.addVirtualFolderOfficeCache(
            new VirtualFolderOfficeCacheDo().setDocId(docId)
                .setCacheId(cacheId).setIsCache(isCache).setIsReminder(isReminder)
                .setStatus(VirtualFolderConstants.VF_CACHE_WAITING_STATUS));
        // True when at least one row was inserted; a count of 0 reports failure to the caller.
        return successNum > 0;
    }

    /**
     * 更新知识库缓存状态
     */
    @Override
    public boolean updateVirtualFolderCacheStatus(String docId, String cacheId, int status) {
        // Only docId, cacheId and status are set on the object passed, so the other fields of the
        // record carry no values into this update.
        int successNum = VirtualFolderDaoHandler.INSTANCE.updateVirtualFolderCacheStatus(
            new VirtualFolderOfficeCacheDo().setDocId(docId)
                .setCacheId(cacheId).setStatus(status));
        // A count of 0, as when no record matches the docId and cacheId pair, makes this return
        // false.
        return successNum > 0;
    }

    /**
     * 删除
     */
    @Override
    public boolean deleteVirtualFolderSingleFileCache(String docId, String cacheId) {
        // Reports success only when at least one row was deleted, so removing a cache that does
        // not exist returns false.
        return VirtualFolderDaoHandler.INSTANCE.deleteVirtualFolderSingleFileCache(docId, cacheId) > 0;
    }

    /**
     * 删除
     */
    @Override
    public boolean deleteVirtualFolderLibCache(String docId) {
        // Removes every cache row for one docId; a doc with no cache rows returns false, the same
        // as a failed delete.
        return VirtualFolderDaoHandler.INSTANCE.deleteVirtualFolderLibCache(docId) > 0;
    }

    /**
     * 根据知识库id查询缓存
     */
    @Override
    public List<VirtualFolderOfficeCacheDo> getOfficeCacheByDocId(String docId) {
        return VirtualFolderDaoHandler.INSTANCE.getOfficeCacheByDocId(docId);
    }

    /**
     * 查询未生成完成的缓存
     */
    @Override
    public List<VirtualFolderOfficeCacheDo> getUnFinishCache() {
        return VirtualFolderDaoHandler.INSTANCE.getUnFinishCache();
    }
    /**
     * 查询不需要缓存的文档
     */
    @Override
    public List<VirtualFolderOfficeCacheDo> getNotNeedSaveCache() {
        return VirtualFolderDaoHandler.INSTANCE.getNotNeedSaveCache();
    }
    /**
     * 根据docId查询所有生成完成的缓存
     */
    @Override
    public List<VirtualFolderOfficeCacheDo> getFinishCacheByDocId(String docId) {
        return VirtualFolderDaoHandler.INSTANCE.getFinishCacheByDocId(docId);
    }

    /**
     * 删除所有虚拟文件夹缓存。
     */
    @Override
    public void deleteAllCache(){
        VirtualFolderDaoHandler.INSTANCE.deleteAllCache();
    }
    /**
     * 删除所有虚拟文件夹。
     */
    @Override
    public void deleteAll(){
        VirtualFolderDaoHandler.INSTANCE.deleteAll();
    }

    /**
     * 批量写入虚拟文件夹
     */
    @Override
    public int addBatch(List<VirtualFolderDo> virtualFolderDoList){
        // A null or empty list is logged as an error and answered with 0 rows written, without
        // calling the DAO.
        if (CollectionUtils.isEmpty(virtualFolderDoList)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Vf list is empty.");
            return 0;
        }
        return VirtualFolderDaoHandler.INSTANCE.addBatch(virtualFolderDoList);
    }

    /**
     * 批量写入虚拟文件夹缓存数据
     */
    @Override
    public int addBatchCache(List<VirtualFolderOfficeCacheDo> cacheDoList){
        // Same guard as addBatch: an empty or null cache list is logged and gives 0 without
        // touching the DAO.
        if (CollectionUtils.isEmpty(cacheDoList)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Vf cache list is empty.");
            return 0;
        }
        return VirtualFolderDaoHandler.INSTANCE.addBatchCache(cacheDoList);
    }
}
