package com.huawei.support.icslite.virtualfolder.mapper;

import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderOfficeCacheDo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 知识库缓存映射表
 *
 */
@Repository
public interface VirtualFolderOfficeCacheMapper {

    /**
     * 创建表
     */
    void createTb();

    /**
     * 创建表索引
     */
    void createTbIndex();

    /**
     * 获取缓存
     */
    VirtualFolderOfficeCacheDo getOfficeCache(String docId, String cacheId);

    /**
     * 根据知识库id查询缓存
     */
    List<VirtualFolderOfficeCacheDo> getOfficeCacheByDocId(String docId);

    /**
     * 写入缓存
     */
    int addVirtualFolderOfficeCache(VirtualFolderOfficeCacheDo virtualFolderOfficeCacheDo);

    /**
     * 更新知识库缓存状态
     */
    int updateVirtualFolderCacheStatus(VirtualFolderOfficeCacheDo virtualFolderOfficeCacheDo);

    /**
     * 删除
     */
    int deleteVirtualFolderLibCache(String docId);

    /**
     * 删除
     */
    int deleteVirtualFolderSingleFileCache(String docId, String cacheId);

    /**
     * 查询未生成完成的缓存
     */
    List<VirtualFolderOfficeCacheDo> getUnFinishCache();

    /**
     * 根据docId查询所有生成完成的缓存
     */
    List<VirtualFolderOfficeCacheDo> getFinishCacheByDocId(String docId);

    /**
     * 查询不需要缓存的文档
     */
    List<VirtualFolderOfficeCacheDo> getNotNeedSaveCache();

    /**
     * 删除所有虚拟文件夹缓存。
     */
    void delAllCache();

    /**
     * 更新缓存表的序列
     */
    void updateCacheSeq();

    /**
     * 批量写入虚拟文件夹缓存数据
     */
    int addBatchCache(List<VirtualFolderOfficeCacheDo> cacheDoList);
}
