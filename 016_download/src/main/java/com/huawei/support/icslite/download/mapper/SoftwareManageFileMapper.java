package com.huawei.support.icslite.download.mapper;

import com.huawei.support.icslite.download.dto.SoftwareManageFileDo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 差量文件DAO类
 */
@Repository
public interface SoftwareManageFileMapper {
    /**
     * 创建表
     */
    void createTb();

    /**
     * 创建索引
     */
    void createIdx();

    /**
     * 根据PK修改文件信息
     *
     * @param softwareManageFileDo 软件文件信息修改表
     * @return 语句执行成功个数
     */
    int updateFile(SoftwareManageFileDo softwareManageFileDo);

    /**
     * 插入文件信息
     *
     * @param softwareManageFileDo 软件文件信息
     * @return 语句执行成功个数
     */
    int insertFile(SoftwareManageFileDo softwareManageFileDo);

    /**
     * 根据目录ID和状态，批量删除文件
     *
     * @param id     指定目录ID
     * @param status 指定的状态
     * @return 最终删除的文件个数
     */
    int delFilesByDirIdAndStatus(int id, int status);

    /**
     * 根据ID列表，删除文件
     *
     * @param idList 指定ID列表
     * @return 删除文件个数
     */
    int delFilesByIds(List<Integer> idList);

    /**
     * 根据目录ID，删除文件
     *
     * @param id 指定目录ID
     * @return 删除文件个数
     */
    int delFilesByDirId(int id);

    /**
     * 根据idList，获取多个文件信息
     *
     * @param idList 指定ID列表
     * @return 文件信息列表
     */
    List<SoftwareManageFileDo> getFilesByIds(List<Integer> idList);

    /**
     * 根据路径ID，获取同级下的所有文件
     *
     * @param uplevelId 指定路径ID
     * @return 同级下所有文件列表
     */
    List<SoftwareManageFileDo> getFilesByDirId(int uplevelId);

    /**
     * 根据id获取单个文件信息
     *
     * @param id 指定文件ID
     * @return 文件对象
     */
    SoftwareManageFileDo getFileById(int id);

    /**
     * 根据状态列表，获取对应的文件ID
     *
     * @param idsByStatus 指定状态列表
     * @return 文件列表ID
     */
    List<Integer> getFileIdsByStatus(List<Integer> idsByStatus);

    /**
     * getIdByPath
     *
     * @param map map
     * @return Integer
     */
    Integer getIdByPath(Map<String, Object> map);

    /**
     * 删除所有文件差量信息
     */
    void delAll();

    /**
     * 重置自增长ID
     */
    void updateSeq();

    /**
     * 批量操作
     *
     * @param files files
     * @return result
     */
    int addBatch(List<SoftwareManageFileDo> files);
}
