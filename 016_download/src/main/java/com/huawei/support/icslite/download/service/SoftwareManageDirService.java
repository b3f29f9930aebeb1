package com.huawei.support.icslite.download.service;

import com.huawei.support.icslite.download.dto.SoftwareManageDirDo;

import java.util.List;

/**
 * 软件目录信息Service接口类
 */
public interface SoftwareManageDirService {
    /**
     * 创建表
     *
     */
    void createTb();

    /**
     * 增加目录
     *
     * @param softwareManageDirDo 目录信息对象
     * @return 修改条目数
     */
    int addDir(SoftwareManageDirDo softwareManageDirDo);

    /**
     * 批量删除目录，同时删除目录下的文件
     *
     * @param ids 删除目录ID列表
     */
    void deleteDirs(List<Integer> ids);

    /**
     * 获取所有目录
     *
     * @return 目录列表
     */
    List<SoftwareManageDirDo> getDirs();

    /**
     * 根据目录路径，获取指定目录
     *
     * @param path 指定目录路径
     * @return 指定目录
     */
    SoftwareManageDirDo getDirByPath(String path);

    /**
     * 获取指定同名目录最大次数
     *
     * @param name 指定同名目录
     * @return 已使用的最大次数
     */
    int getTimesByName(String name);

    /**
     * 根据ID获取目录路径
     *
     * @param id 目录ID
     * @return 目录路径
     */
    String getPathById(int id);

    /**
     * 删除所有目录信息
     */
    void deleteAll();

    /**
     * 批量操作
     *
     * @param list 软件目录信息列表
     * @return 插入成功数
     */
    int addBatch(List<SoftwareManageDirDo> list);
}
