/*
 * Exposes print operations under /print: starting print jobs for HDX, ICS and portal documents,
 * polling progress, cancelling, checking whether a job exists, and serving the files of the print
 * page. Request DTOs are copied into export DTOs by matching property names and passed to the
 * PrintServiceHandler singleton; a null result from the handler becomes an error response. Print
 * page files are streamed from a resource directory, and a request for print.do first triggers
 * preprocessing of print.html.
 */
package com.huawei.support.icslite.controller.print;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.docexport.convert.NaviContentDoConverter;
import com.huawei.support.icslite.business.docexport.dto.ExportDocDto;
import com.huawei.support.icslite.business.docexport.dto.ExportPidSaveDto;
import com.huawei.support.icslite.business.docexport.dto.ExportPortalDto;
import com.huawei.support.icslite.business.print.constant.PrintPageConstants;
import com.huawei.support.icslite.business.print.dto.PrintResultDto;
import com.huawei.support.icslite.business.print.service.PrintService;
import com.huawei.support.icslite.business.print.serviceimpl.PrintServiceHandler;
import com.huawei.support.icslite.dto.RequestExportDto;
import com.huawei.support.icslite.dto.RequestPortalSaveDto;
import com.huawei.support.icslite.util.ControllerUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.groups.Default;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 文档打印接口类
 */
@Controller
@RequestMapping("/print")
@GranulationTag("ICS Lite")
public class PrintController {

    /**
     * Written to only when getPrintPage fails to stream a page file.
     */
    private static final CommonLogger log = CommonLoggerFactory.getLogger(PrintController.class);

    /**
     * Request name of the print page
     */
    private static final String PRINT_GET_HTML_REQUEST_NAME = "print.do";

    /**
     * The injected request and response are used by getPrintPage to read the requested path and to
     * write the file stream.
     */
    @Autowired
    private HttpServletRequest request;

    @Autowired
    private HttpServletResponse response;

    /**
     * 查询打印任务是否存在
     *
     * @return ture 存在，false 不存在
     */
    @ResponseBody
    @GetMapping(value = "/exists", produces = "application/json; charset=UTF-8",
            consumes = "application/json")
    public ServiceResponse<Boolean> hasPrintTask() {
        // Reports whether a print job exists, as given by the handler.
        return ServiceResponse.getSuccResponse(PrintServiceHandler.getInstance().hasPrintTask());
    }

    /**
     * hdx文档打印
     *
     * @param requestPrintDto RequestExportDto
     * @return PrintResultDto
     */
    @PostMapping(value = "/hdx/print.do", produces = "application/json; charset=UTF-8",
                 consumes = "application/json")
    @ResponseBody
    public ServiceResponse<PrintResultDto> hdxPrintPage(
            @RequestBody @Validated({PrintService.class, NaviContentDoConverter.class})
            RequestExportDto requestPrintDto) {
        // HDX requests must satisfy the constraints of both the PrintService and
        // NaviContentDoConverter validation groups, while ICS requests are checked against
        // PrintService only.
        return getResponseByDocType(requestPrintDto, "HDX");
    }

    /**
     * ics文档打印
     *
     * @param requestPrintDto RequestExportDto
     * @return PrintResultDto
     */
    @PostMapping(value = "/ics/print.do", produces = "application/json; charset=UTF-8",
                 consumes = "application/json")
    @ResponseBody
    public ServiceResponse<PrintResultDto> icsPrintPage(
            @RequestBody @Validated(PrintService.class) RequestExportDto requestPrintDto) {
        return getResponseByDocType(requestPrintDto, "ICS");
    }

    /**
     * 获取打印进度
     *
     * @return 打印进度
     */
    @ResponseBody
    @GetMapping(value = "/refresh/progress", consumes = "application/json", produces = "application/json")
    public ServiceResponse<Map<String, Object>> getProgress() {
        // The progress map from the handler is returned as is, wrapped with the SUCCESS result
        // code and message.
        Map<String, Object> resultMap = PrintServiceHandler.getInstance().getPrintProgress();
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
                ResultCode.SUCCESS.getReusltCode(), resultMap);
    }

    /**
     * 取消打印
     *
     * @return 成功响应
     */
    @ResponseBody
    @GetMapping(value = "/cancelprint", produces = "application/json; charset=UTF-8")
    public ServiceResponse<String> cancelPrint() {
        // Success is returned no matter what cancelPrint does.
        PrintServiceHandler.getInstance().cancelPrint();
        return ServiceResponse.getSuccess();
    }

    /**
     * Get the pages
     *
     */
    @GetMapping("pages/resource/*.*")
    @ResponseBody
    public void getPrintPage() {
        // The file name is everything after the last "/" of the extracted path, so
        // "/print/pages/resource/print.do" gives "print.do"; with no "/", lastIndexOf returns -1
        // and the whole string is used.
        String filePath = ControllerUtils.getFilePath(request);
        String requestName = filePath.substring(filePath.lastIndexOf("/") + 1);
        // print.do is served as print.html, and preProcessHtml runs before the file is opened, so
        // any conversion it does happens before the file is read.
        if (StringUtils.equals(requestName, PRINT_GET_HTML_REQUEST_NAME)) {
            requestName = "print.html";
            // Print page preProcess html file convert
            PrintServiceHandler.getInstance().preProcessHtml();
        }
        // Both streams are closed by try-with-resources; an IOException, for example from a
        // missing file, is only logged, and nothing more is written to the response.
        try (InputStream is = FileUtils.openInputStream(
                FileUtils.getFile(PrintPageConstants.PRINT_PAGE_RESOURCE_PATH_PREFIX + requestName));
             OutputStream os = response.getOutputStream()) {
            ControllerUtils.topicViewStream(request, response, is, os, PrintPageConstants.PRINT_PAGE_PATH);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get print page path error.", e);
        }
    }

    /**
     * Shared by the HDX and ICS endpoints: docType is "HDX" or "ICS" and is passed on to
     * printPage, and a null result from printPage becomes a generic error.
     */
    private ServiceResponse<PrintResultDto> getResponseByDocType(
            RequestExportDto requestPrintDto, String docType) {
        ExportDocDto exportDocDto = new ExportDocDto();
        BeanUtils.copyProperties(requestPrintDto, exportDocDto);
        PrintResultDto resultDto =  PrintServiceHandler.getInstance().printPage(exportDocDto, docType);
        if (resultDto == null) {
            return ServiceResponse.getError();
        }
        return ServiceResponse.getSuccResponse(resultDto);
    }

    /**
     * portal页面打印
     *
     * @param portalPrintDto RequestPortalSaveDto
     * @return PrintResultDto
     */
    @PostMapping(value = "/portal/print", produces = "application/json; charset=UTF-8",
            consumes = "application/json")
    @ResponseBody
    public ServiceResponse<PrintResultDto> portalPrintPage(
            @RequestBody @Validated(Default.class) RequestPortalSaveDto portalPrintDto) {
        // A null result from the handler is reported as a generic error, the same way as for HDX
        // and ICS printing.
        PrintResultDto resultDto =  PrintServiceHandler.getInstance().portalPrintPage(getPortalDto(portalPrintDto));
        if (resultDto == null) {
            return ServiceResponse.getError();
        }
        return ServiceResponse.getSuccResponse(resultDto);
    }

    /**
     * After copying the matching properties, the pid list is rebuilt in the same order, one
     * ExportPidSaveDto per request entry from its doc id and pid id, because the request and
     * export lists hold different element types.
     */
    private ExportPortalDto getPortalDto(RequestPortalSaveDto portalPrintDto) {
        ExportPortalDto printPortalDto = new ExportPortalDto();
        BeanUtils.copyProperties(portalPrintDto, printPortalDto);
        printPortalDto.setPidDtoList(portalPrintDto.getPidDtoList().stream().map(requestPidSaveDto ->
                new ExportPidSaveDto(requestPidSaveDto.getPidDocId(), requestPidSaveDto.getPidId()))
                .collect(Collectors.toList()));
        return printPortalDto;
    }
}
