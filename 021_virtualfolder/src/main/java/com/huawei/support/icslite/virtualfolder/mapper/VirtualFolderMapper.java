package com.huawei.support.icslite.virtualfolder.mapper;

import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderDo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 知识库映射表
 *
 */
@Repository
public interface VirtualFolderMapper {
    /**
     * 创建表
     */
    public void createTb();
    /**
     * 分页查询知识库
     */
    public List<VirtualFolderDo> getVirtualFolderListByPage(Map<String, Object> params);
    /**
     * 查询所有知识库
     */
    public List<VirtualFolderDo> getVirtualFolderAllList();
    /**
     * 新增知识库
     */
    public int addVirtualFolder(VirtualFolderDo VirtualFolderDo);

    /**
     * 删除知识库
     */
    public int deleteVirtualFolder(List<String> virtualFolderIds);
    /**
     * 根据知识库路径地址查询
     */
    public VirtualFolderDo getVirtualFolderByPath(String virtualFolderPath);

    /**
     * 修改知识库
     */
    public int updateVirtualFolder(VirtualFolderDo VirtualFolderDo);
    /**
     * 根据docId查询虚拟文件夹
     */
    public VirtualFolderDo getVirtualFolderByDocId(String virtualFolderIndexUuid);
    /**
     * 创建表索引
     */
    public void createTbIndex();
    /**
     * 查询所有docId
     */
    public List<String> getAllDocIds();
    /**
     * 根据docId查询对应的索引目录。
     */
    public List<String> getIndexDirsByDocIds(List<String> docIds);

    /**
     * 删除所有虚拟文件夹。
     */
    public void delAll();

    /**
     * 更新虚拟文件夹表的序列
     */
    public void updateSeq();

    /**
     * 批量写入虚拟文件夹
     */
    public int addBatch(List<VirtualFolderDo> virtualFolderDoList);
}
