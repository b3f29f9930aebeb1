package com.huawei.support.icslite.business.print.service;

import com.huawei.support.icslite.business.docexport.dto.ExportDocDto;
import com.huawei.support.icslite.business.docexport.dto.ExportPortalDto;
import com.huawei.support.icslite.business.print.dto.PrintResultDto;

import java.util.Map;

/**
 * 打印服务类
 */
public interface PrintService {
    /**
     * 是否有转换任务
     *
     * @return boolean
     */
    boolean hasPrintTask();

    /**
     * 单文档打印及多文档打印
     *
     * @param printDocDto 请求参数
     * @param docType     文档的类型，ICS或HDX
     * @return PrintResultDto
     */
    PrintResultDto printPage(ExportDocDto printDocDto, String docType);

    /**
     * 获取打印进度
     *
     * @return Map<String, Object>
     */
    Map<String, Object> getPrintProgress();

    /**
     * 取消打印
     */
    void cancelPrint();

    /**
     * 门户文档打印
     *
     * @param printPortalDto 请求参数
     * @return PrintResultDto
     */
    PrintResultDto portalPrintPage(ExportPortalDto printPortalDto);

    /**
     * 打印子进程预处理
     */
    void preProcessHtml();
}
