/*
 * Enum singleton giving one access point to library directory settings and per-document cache
 * records; each method passes its argument to the matching static DocumentSettingParser method and
 * returns that method's result unchanged.
 */
package com.huawei.support.icslite.business.preferences.dao;

import com.huawei.support.icslite.business.preferences.dto.DocumentSettingDto;
import com.huawei.support.icslite.business.preferences.parser.DocumentSettingParser;

import java.util.List;
import java.util.Set;

/**
 * 文档路径设置
 */
public enum DocumentSettingDaoHandler {
    /**
     * 单例对象
     */
    INSTANCE;

    /**
     * 查询现有的所有的库路径
     * @return 库路径列表
     */
    public List<DocumentSettingDto> queryLibDirectorySettings() {
        return DocumentSettingParser.parseLibDirectorySetting();
    }

    /**
     * 添加库路径设置
     * @param icsSettingDto 库路径
     */
    public void saveLibDirectorySetting(DocumentSettingDto icsSettingDto) {
        DocumentSettingParser.addLibDirectoryPathSetting(icsSettingDto);
    }

    /**
     * 删除库路径设置
     * @param id 配置id
     * @return 是否成功删除
     */
    public boolean deleteLibDirectorySetting(String id) {
        // Directory settings are removed by setting id, not by path.
        return DocumentSettingParser.deleteLibDirectorySetting(id);
    }

    /**
     * 查询文档缓存记录
     * @return 文档缓存记录
     */
    public Set<String> queryLibFileSettings() {
        // File records come back as bare path strings in a Set, so each path appears only once.
        return DocumentSettingParser.parseLibFileSetting();
    }

    /**
     * 添加某个文档的缓存
     * @param icsSettingDto 文档缓存记录
     */
    public void saveLibFileSetting(DocumentSettingDto icsSettingDto) {
        DocumentSettingParser.addLibFilePathSetting(icsSettingDto);
    }

    /**
     * 删除文档缓存记录
     * @param libPath 文档路径
     * @return 是否成功删除
     */
    public boolean deleteLibFileSetting(String libPath) {
        // Removed by path, since the file query exposes paths but no ids.
        return DocumentSettingParser.deleteLibFileSetting(libPath);
    }
}
