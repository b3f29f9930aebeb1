package com.huawei.support.icslite.business.onlinelib.dto;

import com.alibaba.fastjson2.annotation.JSONField;
import com.huawei.support.icslite.business.common.dto.NetworkInfoDto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 从服务器返回的库信息的对象
 * 
 */
@Getter
@Setter
public class LibInfoDto {

    /**
     * 产品
     */
    private String productName;
    /**
     * 产品版本
     */
    private String productVersion;
    /**
     * 内部项目名
     */
    private String projectId;
    /**
     * 本地版本
     */
    private String localVersion;
    /**
     * 语言
     */
    private String lang;
    /**
     * 库id
     */
    private String libId;
    /**
     * 库名字
     */
    private String libName;
    /**
     * 库版本号
     */
    private String libVersion;
    /**
     * 库类型
     */
    private String libType;
    /**
     * 发布日期
     */
    private String issueDate;
    /**
     * 客户名
     */
    private String customerName;
    /**
     * autoUpdateToMe
     */
    private String autoUpdateToMe;
    /**
     * 自动更新的状态
     */
    private String autoUpdateFromMe;
    /**
     * 更新类型
     */
    private String updateType;
    /**
     * 更新的状态
     */
    private String upgradeType;
    /**
     * 网络附加信息
     */
    private List<NetworkInfoDto> networkInfoList;
    /**
     * 存在本地不读取json，在线查询的时候使用，保存服务器对应库的版本
     */
    private String onlineVersion;
    /**
     * 库的大小信息
     */
    @JSONField(name = "packageSize")
    private String size;
    /**
     * downloadURL文档地址
     */
    @JSONField(name = "docDownloadUrl")
    private String downloadUrl;
    /**
     * 文件位置信息
     */
    @JSONField(name = "place")
    private String filePath;
    /**
     * onlineUrl浏览地址
     */
    @JSONField(name = "onlineUrl")
    private String browseUrl;
    /**
     * 库类型,用于更新
     */
    @JSONField(name = "libPlatFormType")
    private String type;
    /**
     * 本地库是否存在
     */
    private String existence;
    /**
     * 远程版本比本地高
     */
    private String higherVerThanLocalVer;
    /**
     * 收藏标志：1收藏，0不收藏
     */
    private String favoriteFlag;
}
