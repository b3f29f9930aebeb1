package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.common.dto.ExcelExportMark;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 导出excel参数类
 *
 */
@Data
@Accessors(chain = true)
public class ExcelExportParamDto<T extends ExcelExportMark> {

    /**
     * 数据表
     */
    private List<T> dataList;

    /**
     * 类
     */
    private Class<T> clazz;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 表头字段list
     */
    private List<String> headList;

    /**
     * 文件流
     */
    private HttpServletResponse response;
}
