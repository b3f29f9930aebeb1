package com.huawei.support.icscbb.hwics.common.icsversionrelation.dto;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/**
 * ICS版本关系组对象
 *
 */
@Getter
@Setter
public class OldDbIcsVersionRelationGroupDo extends IcsVersionRelationGroupDo {
    // 语言类型
    private String language = StringUtils.EMPTY;
    /*资源库版本*/
    private String resourceLibVersion = StringUtils.EMPTY;
    /*产品版本*/
    private String productVersion = StringUtils.EMPTY;
    /*资源库名*/
    private String resourceLibName = StringUtils.EMPTY;
   
}
