package com.huawei.support.icslite.business.common.service;

import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icslite.business.common.dto.UrlDataDto;

/**
 * @title: 获取后台接口地址config值
 */
public interface UrlDataService {
    /**
     * 初始化配置文件数据
     */
    void init();

    /**
     * 获取url+MainUrl接口地址
     *
     * @param httpClient 网络连接
     * @param scene      根据不同功能获取对应的域名
     * @param needProxy  是否需要根据代理刷新
     * @return url+MainUrl
     */
    UrlDataDto getUrl(HttpClientDto httpClient, String scene, boolean needProxy);

    /**
     * 获取加入尾缀的url+MainUrl接口地址
     *
     * @param httpClient 网络连接
     * @param scene      根据不同功能获取对应的域名
     * @param needProxy  是否需要根据代理刷新
     * @param subUrl     尾缀
     * @return 加入尾缀的url+MainUrl
     */
    UrlDataDto getUrlOrDefault(HttpClientDto httpClient, String scene, boolean needProxy, String subUrl);

    /**
     * 粒度化环境-域名
     *
     * @return 粒度化环境:域名
     */
    String getDomain();

    /**
     * 获取主页链接
     *
     * @param httpClient 网络连接
     * @param scene      功能名称
     * @param needProxy  是否需要根据代理刷新
     * @return 指定功能的主页链接
     */
    String getUrlEntry(HttpClientDto httpClient, String scene, boolean needProxy);

    /**
     * 根据获取的域名获取url
     *
     * @param domain 根据域名
     * @return 完整url
     */
    String getUrlFromConfig(String domain);

    /**
     * 根据场景和需要获取的域名获取url
     *
     * @param scene  功能场景
     * @param domain 服务使用域名
     * @return 对应域名的url
     */
    String getUrlFromSceneAndKey(String scene, String domain);

    /**
     * 根据场景获取对应的域名
     *
     * @param scene 功能场景
     * @return 功能场景所使用的域名类型
     */
    String getDomainByScene(String scene);

    /**
     * 获取uniportal的url
     *
     * @return uniportal的url
     */
    String getUniportalUrl();

    /**
     * 根据只有一个key获取url
     *
     * @param key 精准匹配一个key
     * @return 配置文件中key对应的值
     */
    String getUrlFromKey(String key);

    /**
     * 获取常见问题对应文字的描述
     *
     * @param scene    常见问题场景
     * @param language 语言类型
     * @return 常见问题文字描述
     */
    String getFaqLabel(String scene, String language);

    /**
     * 获取常见问题对应的链接
     *
     * @param scene 常见问题场景
     * @return 常见问题链接
     */
    String getFaqUrl(String scene);

    /**
     * 获取内部网页url
     *
     * @param scene 内部网页场景
     * @param type  返回的对应key
     * @return 内部网页对应的url
     */
    String getValueBySubKey(String scene, String type);

}
