package com.huawei.support.icscbb.hdx.common.navi.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 导航基类
 */
@Getter
@Setter
public class NaviBaseDo {

    /**
     * 文档或solution唯一id
     */
    String docId;

    /**
     * 库id
     */
    String libId;

    /**
     * 文档路径
     */
    String docPath;

    /**
     * 库版本
     */
    String libV;
}
