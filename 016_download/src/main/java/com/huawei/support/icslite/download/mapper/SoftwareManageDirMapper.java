package com.huawei.support.icslite.download.mapper;

import com.huawei.support.icslite.download.dto.SoftwareManageDirDo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 软件目录 DAO类
 */
@Repository
public interface SoftwareManageDirMapper {
    /**
     * 创建表
     */
    void createTb();

    /**
     * 增加目录
     *
     * @param softwareManageDirDo 软件目录信息
     * @return 成功个数
     */
    int addDir(SoftwareManageDirDo softwareManageDirDo);

    /**
     * 根据IDList，删除多个软件目录
     *
     * @param idList 指定软件目录ID列表
     */
    void deleteDirs(List<Integer> idList);

    /**
     * 根据目录IdList，删除多个文件信息
     *
     * @param dirIds 指定目录ID列表
     */
    void deleteFileByDirId(List<Integer> dirIds);

    /**
     * 获取所有目录
     *
     * @return 软件目录信息列表
     */
    List<SoftwareManageDirDo> getDirs();

    /**
     * 根据路径获取指定的目录
     *
     * @param dirPath 指定路径
     * @return 软件目录对象
     */
    SoftwareManageDirDo getDirByPath(String dirPath);

    /**
     * 根据名称获取该名称已使用的最大次数
     *
     * @param dirName 指定目录名称
     * @return 同名目录的最大次数
     */
    Integer getTimesByName(String dirName);

    /**
     * 根据ID获取目录路径
     *
     * @param parentId 目录ID
     * @return 目录路径
     */
    String getPathById(int parentId);

    /**
     * 删除所有目录信息
     */
    void delAll();

    /**
     * 重置自增长ID
     */
    void updateSeq();

    /**
     * 批量插入目录
     *
     * @param list 软件目录信息列表
     * @return 成功数
     */
    int addBatch(List<SoftwareManageDirDo> list);
}
