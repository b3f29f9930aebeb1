package com.huawei.support.icslite.config.service;

/**
 * 配置变更服务
 *
 */
public interface ConfigService {

    /**
     * 查询配置
     *
     * @param key key
     * @return 配置信息
     * */
    String get(String key);

    /**
     * 从文件中获得配置
     *
     * @param key key
     * @return 配置信息
     * */
    String getFromFile(String key);

    /**
     * 获取或设置默认值
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return String
     */
    String getOrSetDefault(String key, String defaultValue);

    /**
     * 修改配置
     *
     * @param key   key
     * @param value value
     * @return 更新成功/失败
     * */
    boolean set(String key, String value);

    /**
     * 删除配置
     *
     * @param key key
     * @return 删除成功/失败
     * */
    boolean remove(String key);
}
