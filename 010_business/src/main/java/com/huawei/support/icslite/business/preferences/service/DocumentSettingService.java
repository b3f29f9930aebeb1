package com.huawei.support.icslite.business.preferences.service;

import com.huawei.support.icslite.business.preferences.dto.DocumentSettingDto;
import com.huawei.support.icslite.business.preferences.dto.DocumentSettingResponseDto;
import com.huawei.support.icslite.business.preferences.dto.VersionSettingDto;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service for where document libraries live: the default library path, extra library paths and the
 * lite upgrade package path. It also checks and confirms paths picked in directory or file
 * dialogs, and saves the version info of the last imported app database. Paths from users pass
 * through validatePath, confirmSettingPath or verifyCanonicalPath. settingDefaultLibPath returns
 * its result and both paths in one map.
 */
public interface DocumentSettingService {
    /**
     * 查询引导配置信息
     *
     * @return List<DocumentSettingDto>
     */
    List<DocumentSettingDto> querySettings();

    /**
     * 获取lite升级包多路径信息
     *
     * @return list
     */
    List<String> getIcsLiteMultiPath();

    /**
     * 保存libs的多路径
     *
     * @param settingDto 参
     */
    void saveLibFilesSetting(DocumentSettingDto settingDto);

    /**
     * 获取libs的多路径
     *
     * @return set
     */
    Set<String> getLibFilesMultiPath();

    /**
     * 删除文档迁移路径信息，并备份文档
     *
     * @param filePath 参
     * @return boolean
     */
    boolean deleteLibFilesSetting(String filePath);

    /**
     * 方法描述 保存文档迁移路
     *
     * @param filePath
     * @return String
     */
    String saveSetting(String filePath);

    /**
     * 获取lite升级包路径信息
     *
     * @return String
     */
    String getIcsLiteDefaultSettingPath();

    /**
     * 删除文档迁移路径信息，并备份文档
     *
     * @return boolean
     */
    boolean deleteSetting(String filePath);

    /**
     * 方法描述 验证迁移路径
     *
     * @param filePath
     * @return String
     */
    String validatePath(String filePath);

    /**
     * 方法描述 查询导入最新版本数据库信息
     *
     * @return VersionSettingDto
     */
    VersionSettingDto queryLastAppInfo(String filePath);

    /**
     * 方法描述 保存版本信息
     *
     * @param versionSettingDto 多路径
     */
    void saveLastAppInfo(VersionSettingDto versionSettingDto);

    /**
     * 方法描述: 验证设置的路径是否存在
     *
     * @param filePath 目标地址
     * @return boolean 是否存在
     */
    boolean isExistsLibPath(String filePath);

    /**
     * 方法描述: 获取默认库路径
     *
     * @return 默认库路径
     */
    String getDefaultLibPath();

    /**
     * 确认页配置路径
     *
     * @param filePath 文件路径
     * @return String 是否存在
     */
    String confirmSettingPath(String filePath);

    /**
     * 校验新路径
     *
     * @param filePathNews 文件路径列表
     * @return List<String> 最终路径
     */
    List<String> confirmDefaultPath(List<String> filePathNews);

    /**
     * 方法描述: 旧版本地库拷贝提示信息
     *
     * @param targetPath 拷贝目标地址
     */
    void oldAppLibraryTips(String targetPath);

    /**
     * 选择目录
     *
     * @return String
     */
    String chooseDirectory();

    /**
     * 选择文件
     *
     * @return String
     */
    String chooseFile();

    /**
     * 方法描述: 获取多路径
     *
     * @return 多路径
     */
    String getMultiFilePath();

    /**
     * 方法描述: 设置默认本地库路径
     *
     * @param strFilePath 路径字符串
     * @return 键值对 (0结果；1目标地址；2源地址)
     */
    Map<String, String> settingDefaultLibPath(String strFilePath);

    /**
     * 判断文件路径是否合法，防止跳转、防止路径注入
     *
     * @param checkPath 文件路径字符
     * @return 规范路径（含文件名）
     */
    String verifyCanonicalPath(String checkPath);

    /**
     * 获取其他库路径信息
     *
     * @return 路径信息
     */
    List<DocumentSettingResponseDto> getOtherLibPath();

    /**
     * 获取默认库路径信息
     *
     * @return 默认库路径信息
     */
    DocumentSettingResponseDto getDefaultLibPathResponseDto();
}
