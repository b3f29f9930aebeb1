package com.huawei.support.icslite.virtualfolder.service;

import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderDo;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderOfficeCacheDo;

import java.util.List;

/**
 * 虚拟文件夹的增删改查
 *
 */
public interface VirtualFolderService {
    /**
     * 创建表
     */
    public void createTb();

    /**
     * 分页查询虚拟文件夹
     */
    public List<VirtualFolderDo> getVfs(int startPoint, int pageSize);

    /**
     * 查询所有虚拟文件夹
     */
    public List<VirtualFolderDo> getAllVfs();

    /**
     * 新增虚拟文件夹
     */
    public boolean addToDb(VirtualFolderDo virtualFolderDo);

    /**
     * 删除虚拟文件夹
     */
    public boolean delete(List<String> virtualFolderIds);

    /**
     * 根据虚拟文件夹路径地址查询
     */
    public VirtualFolderDo getVfByPath(String virtualFolderPath);

    /**
     * 修改虚拟文件夹
     */
    public boolean updateVirtualFolder(VirtualFolderDo vfDo);

    /**
     * 根据docId查询虚拟文件夹
     */
    public VirtualFolderDo getVfByDocId(String docId);


    /**
     * 查询所有docId
     */
    public List<String> getAllDocIds();

    /**
     * 根据docId查询对应的索引目录。
     */
    public List<String> getIndexDirsByDocIds(List<String> docIds);

    /**
     * 获取缓存
     */
    public VirtualFolderOfficeCacheDo getOfficeCache(String docId, String cacheId);

    /**
     * 写入缓存
     */
    public boolean updateCacheFlag(String docId, String cacheId, int isCache, int isReminder);

    /**
     * 更新知识库缓存状态
     */
    public boolean updateVirtualFolderCacheStatus(String docId, String cacheId, int status);

    /**
     * 删除
     */
    public boolean deleteVirtualFolderSingleFileCache(String docId, String cacheId);

    /**
     * 删除
     */
    public boolean deleteVirtualFolderLibCache(String docId);

    /**
     * 根据知识库id查询缓存
     */
    public List<VirtualFolderOfficeCacheDo> getOfficeCacheByDocId(String docId);

    /**
     * 查询未生成完成的缓存
     */
    public List<VirtualFolderOfficeCacheDo> getUnFinishCache();

    /**
     * 查询不需要缓存的文档
     */
    public List<VirtualFolderOfficeCacheDo> getNotNeedSaveCache();

    /**
     * 根据docId查询所有生成完成的缓存
     */
    public List<VirtualFolderOfficeCacheDo> getFinishCacheByDocId(String docId);

    /**
     * 删除所有虚拟文件夹缓存。
     */
    public void deleteAllCache();

    /**
     * 删除所有虚拟文件夹。
     */
    public void deleteAll();

    /**
     * 批量写入虚拟文件夹
     */
    public int addBatch(List<VirtualFolderDo> virtualFolderDoList);

    /**
     * 批量写入虚拟文件夹缓存数据
     */
    public int addBatchCache(List<VirtualFolderOfficeCacheDo> cacheDoList);
}
