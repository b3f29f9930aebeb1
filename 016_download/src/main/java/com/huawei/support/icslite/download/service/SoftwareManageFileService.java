package com.huawei.support.icslite.download.service;

import com.huawei.support.icslite.download.dto.SoftwareManageFileDo;

import java.util.List;

/**
 * 差量信息Service接口类
 */
public interface SoftwareManageFileService {
    /**
     * 创建表
     *
     */
    void createTb();

    /**
     * 增加文件
     *
     * @param softwareManageFileDo 差量信息对象
     * @return 是否增加成功
     */
    boolean addFiles(SoftwareManageFileDo softwareManageFileDo);

    /**
     * 更新文件信息表
     *
     * @param softwareManageFileDo 差量信息对象
     * @return 是否更新成功
     */
    boolean updateFile(SoftwareManageFileDo softwareManageFileDo);

    /**
     * 删除指定目录ID下，指定状态的所有文件
     *
     * @param id     指定目录ID
     * @param status 指定状态
     * @return 是否删除成功
     */
    boolean delFilesByDirIdAndStatus(int id, int status);

    /**
     * 删除指定文件ID下的所有文件
     *
     * @param idList 指定文件ID列表
     * @return 是否删除成功
     */
    boolean delFilesByIds(List<Integer> idList);

    /**
     * 根据目录ID，删除文件
     *
     * @param id 指定目录ID
     * @return 是否删除成功
     */
    boolean delFilesByDirId(int id);

    /**
     * 根据路径ID，获取同级下的所有文件
     *
     * @param id 指定路径ID
     * @return 同级下所有文件列表
     */
    List<SoftwareManageFileDo> getFilesByDirId(int id);

    /**
     * 根据idList，获取多个文件信息
     *
     * @param idList 指定ID列表
     * @return 文件信息列表
     */
    List<SoftwareManageFileDo> getFilesByIds(List<Integer> idList);

    /**
     * 根据id获取单个文件信息
     *
     * @param id 指定文件id
     * @return SoftwareManageFileDo
     */
    SoftwareManageFileDo getFileById(int id);

    /**
     * 根据状态查找文件
     *
     * @param fileStatusList 状态列表
     * @return 文件ID列表
     */
    List<Integer> getFileIdsByStatus(List<Integer> fileStatusList);

    /**
     * getIdByPath
     *
     * @param id      parent id
     * @param relPath relPath
     * @return 文件ID
     */
    int getIdByPath(int id, String relPath);

    /**
     * 删除所有目录信息
     */
    void deleteAll();

    /**
     * 批量操作
     *
     * @param dirs 软件文件信息列表
     * @return 插入成功数
     */
    int addBatch(List<SoftwareManageFileDo> dirs);
}
