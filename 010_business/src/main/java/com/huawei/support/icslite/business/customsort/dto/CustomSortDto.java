/*
 * Carries one node of the custom-sort tree shown in a ztree view: folder or document data, its
 * parent id, its child nodes, and display flags such as the expand state and an update mark.
 * Lombok supplies accessors for most fields, while the booleans isParent and bUpdate get
 * hand-written ones.
 */
package com.huawei.support.icslite.business.customsort.dto;

import com.huawei.support.icslite.business.common.dto.LibCommonDto;

import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * 树形文件节点
 */
@Getter
@Setter
public class CustomSortDto extends LibCommonDto {
    /**
     * 节点id
     */
    private String nodeId;

    /**
     * 修改时间
     */
    private String modifyTime;

    /**
     * 节点校验码
     */
    private String verify;

    /**
     * 库类型
     */
    private String libType;

    /**
     * 当前节点是否为父节点
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private boolean isParent = false;

    /**
     * ztree目录是否展开
     */
    private boolean expand = false;

    /**
     * 子节点
     */
    private List<CustomSortDto> nodes;

    /**
     * 节点父节点id
     */
    private String parentId;

    /**
     * 节点名称
     */
    private String name;

    /**
     * 标记需要更新
     */
    private boolean bUpdate = false;

    /**
     * 库文档对象类型
     */
    private String type;

    /**
     * 文件夹下文件数目
     */
    private int fileNums;

    /**
     * Lombok generates no method whose name matches an existing one when case is ignored, so this
     * pair takes the place of the isBUpdate/setBUpdate it would otherwise create.
     */
    public boolean isbUpdate() {
        return bUpdate;
    }

    public void setbUpdate(boolean bUpdate) {
        this.bUpdate = bUpdate;
    }

    /**
     * 获取是否为父节点
     *
     * @return boolean
     */
    public boolean getIsParent() {
        // Written by hand because isParent opts out of Lombok, which would otherwise have named
        // these accessors isParent and setParent.
        return isParent;
    }

    /**
     * 设置是否为父节点
     *
     * @param isParent 父节点
     */
    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }
}
