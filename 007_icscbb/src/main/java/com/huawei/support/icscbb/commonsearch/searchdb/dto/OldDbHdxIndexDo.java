package com.huawei.support.icscbb.commonsearch.searchdb.dto;

import lombok.Getter;
import lombok.Setter;

//用于关联原来的库
@Getter
@Setter
public class OldDbHdxIndexDo extends HdxIndexDo{
    //文档索引状态
    private String statu;
    //文档索引错误信息
    private String errMsg;
    //最后更新时间
    private String lastModifyTime;
    //索引进度百分比
    private String processRate;
}
