package com.huawei.support.icslite.util;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.write.builder.ExcelWriterBuilder;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.common.dto.ExcelExportMark;
import com.huawei.support.icslite.business.docnote.excel.CustomSheetWriteHandler;
import com.huawei.support.icslite.dto.ExcelExportParamDto;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.stream.Collectors;

import lombok.Generated;

/**
 * Description:Excel工具类
 */
public class ExcelUtils {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(ExcelUtils.class);

    public static <T extends ExcelExportMark> void export(ExcelExportParamDto<T> excelExportParamDto) {
        HttpServletResponse response = excelExportParamDto.getResponse();
        response.setContentType("application/vnd.ms-excel");
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.setHeader("Content-disposition",
        "attachment;filename=" + excelExportParamDto.getFileName() + ".xlsx");
        try (OutputStream outputStream = response.getOutputStream()) {
            ExcelWriterBuilder builder = EasyExcel
                .write(outputStream, excelExportParamDto.getClazz())
                .head(excelExportParamDto
                .getHeadList()
                .stream()
                .map(Collections::singletonList)
                .collect(Collectors.toList()));
            builder
                .registerWriteHandler(new CustomSheetWriteHandler())
                .sheet("sheet")
                .doWrite(excelExportParamDto.getDataList());
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Export doc note has io exception", e);
        }
    }
}
