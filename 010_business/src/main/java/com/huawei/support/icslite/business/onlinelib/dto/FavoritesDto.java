package com.huawei.support.icslite.business.onlinelib.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 个人收藏的dto
 * 
 */
@Getter
@Setter
public class FavoritesDto {

    /**
     * 收藏文件夹的ID,只有更新的时候会用到
     */
    private String favoritesId;
    /**
     * 树的文件夹图标状态：true–> 张开，false–> 闭合
     */
    private boolean open;
    /**
     * 收藏的时间
     */
    private long createTime;
    /**
     * 收藏信息在线编号（唯一）
     */
    private String libId;
    /**
     * 收藏信息版本号
     */
    private String libV;
    /**
     * 最新版本信息版本，如果本地比最新的还新，在线文档在它前面，显示本地的版本信息
     */
    private String latestV;
    /**
     * 个人收藏显示文档的版本,这个值和lastV不同,lastV从查询的结果里面获取，favoriteV版本是指本地版本，和libV一致
     */
    private String favoriteV;
    /**
     * 收藏文档名
     */
    private String libName;
    /**
     * 文档全路径
     */
    private String browseUrl;
    /**
     * 文档最新更新在线路径
     */
    private String latestBrowseUrl;
    /**
     * 文档下载路径
     */
    private String downloadUrl;
    /**
     * 相对根节点的路径
     * 
     */
    private String relativePath;
    /**
     * 产品名称
     */
    private String productName;
    /**
     * 产品版本
     */
    private String productV;
    /**
     * 库类型
     */
    private String libType;
    /**
     * 子节点
     */
    private List<FavoritesDto> children = new ArrayList<>();
    /**
     * 树的展开动作使用的参数
     * 
     */
    private String projectId;
    /**
     * 发布日期
     */
    private String issueDate;
    /**
     * 语言
     */
    private String lang;
    /**
     * 名字
     */
    private String name;
    /**
     * 类型,文件夹或是文档
     */
    private String type;
    /**
     * 子节点是否已经加载
     */
    private boolean hasLoad;
    /**
     * 缩进
     */
    private int indentCol = 1;

}
