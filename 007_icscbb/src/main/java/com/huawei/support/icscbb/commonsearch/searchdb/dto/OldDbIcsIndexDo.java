package com.huawei.support.icscbb.commonsearch.searchdb.dto;

import lombok.Getter;
import lombok.Setter;

//用于关联原来的库
@Getter
@Setter
public class OldDbIcsIndexDo extends IcsIndexDo {
    //状态
    private String statu;
    //语言
    private String lang;
    //支持产品的版本
    private String productv;
    //错误信息
    private String errmsg;
    //最后更新时间
    private String lastmodifytime;
    //文档类别
    private String doctype;
}
