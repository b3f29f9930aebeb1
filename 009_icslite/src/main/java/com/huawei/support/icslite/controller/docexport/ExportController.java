/*
 * Spring MVC endpoints under /export that start and watch document saves, each handing its work to
 * the single ExportServiceHandler instance from getInstance(). The HDX, ICS and ICS DP save
 * requests are copied into an ExportDocDto and passed to savePage with a document type. Only the
 * DP path also passes a node list built from a local XML file. Portal saves take a separate
 * savePortal path. The other endpoints report progress, node counts, whether a save task exists,
 * and handle cancelling, opening the output and license pulling.
 */
package com.huawei.support.icslite.controller.docexport;

import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.util.libentity.dto.LibEntityDo;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.docexport.constant.ExportConstants;
import com.huawei.support.icslite.business.docexport.constant.ExportErrCodeConstants;
import com.huawei.support.icslite.business.docexport.convert.IcsTopicDoConverter;
import com.huawei.support.icslite.business.docexport.convert.NaviContentDoConverter;
import com.huawei.support.icslite.business.docexport.dto.ExportDocDto;
import com.huawei.support.icslite.business.docexport.dto.ExportNodeDto;
import com.huawei.support.icslite.business.docexport.dto.ExportPidSaveDto;
import com.huawei.support.icslite.business.docexport.dto.ExportPortalDto;
import com.huawei.support.icslite.business.docexport.dto.ExportResultDto;
import com.huawei.support.icslite.business.docexport.service.ExportService;
import com.huawei.support.icslite.business.docexport.serviceimpl.ExportServiceHandler;
import com.huawei.support.icslite.business.docexport.util.HdxNaviUtils;
import com.huawei.support.icslite.business.docexport.util.IcsNaviUtils;
import com.huawei.support.icslite.dto.RequestDpExportDto;
import com.huawei.support.icslite.dto.RequestExportDto;
import com.huawei.support.icslite.dto.RequestHdxNaviIdDto;
import com.huawei.support.icslite.dto.RequestIcsNaviIdDto;
import com.huawei.support.icslite.dto.RequestPortalSaveDto;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.groups.Default;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 保存Controller
 *
 */
@Controller
@Validated
@RequestMapping(value = "/export")
@GranulationTag("ICS Lite")
public class ExportController {
    /**
     * 文档或者包保存时,判断是否存在保存的任务
     *
     * @return ServiceResponse<Boolean>
     */
    @ResponseBody
    @GetMapping(value = "/save/exists", produces = "application/json; charset=UTF-8",
            consumes = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<Boolean> hasSaveTask() {
        // Because of consumes = application/json, Spring maps this GET only when the request
        // carries a JSON Content-Type header, even though no body is read. The handler's boolean
        // is returned as a success response.
        return ServiceResponse.getSuccResponse(ExportServiceHandler.getInstance().hasSaveTask());
    }

    /**
     * 打开保存文件的路径
     *
     * @param docId   文档id
     * @param libType 打开路径的类型：ics,HWICS等
     * @return ServiceResponse<Map    <       String       ,               String>>
     */
    @ResponseBody
    @GetMapping(value = "/opensavepath", produces = "application/json; charset=UTF-8")
    public ServiceResponse<Map<String, String>> openSavePath(
            @RequestParam(value = "docId", required = false) @NotBlank(message = "docId cannot be blank") String docId,
            @RequestParam(value = "libType", required = false) @NotBlank(message = "libType "
                    + "cannot be blank") String libType) {
        // Both parameters are declared optional to request binding, so a missing one arrives as
        // null. @NotBlank, checked through the class-level @Validated method validation, then
        // rejects it before this call runs.
        Map<String, String> pathMap = ExportServiceHandler.getInstance().openSavePath(docId, libType);
        // Builds the success envelope from ResultCode.SUCCESS's message and code explicitly, with
        // the handler's path map as the data.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
                ResultCode.SUCCESS.getReusltCode(), pathMap);
    }

    /**
     * Save file for hdx.
     *
     * @param requestExportDto export param
     * @return ServerResponse
     */
    @PostMapping(value = "/hdx/save", produces = "application/json; charset=UTF-8",
            consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ServiceResponse<ExportResultDto> hdxExportSavePage(
            @RequestBody @Validated({ExportService.class, NaviContentDoConverter.class})
            RequestExportDto requestExportDto) {
        // Unlike the DP endpoint, no node list is passed here, so savePage gets null for its third
        // argument. The body is validated against the ExportService and NaviContentDoConverter
        // groups.
        return getResponseByDocType(requestExportDto, "HDX", null);
    }

    /**
     * Save file for ics.
     *
     * @param requestExportDto export param
     * @return ServerResponse
     */
    @PostMapping(value = "/ics/save", produces = "application/json; charset=UTF-8",
            consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ServiceResponse<ExportResultDto> icsExportSavePage(
            @RequestBody @Validated(ExportService.class) RequestExportDto requestExportDto) {
        // Same flow as the HDX save, but tagged "ICS" and validated only against the ExportService
        // group.
        return getResponseByDocType(requestExportDto, "ICS", null);
    }

    /**
     * Save file for ics DP file.
     *
     * @param requestDpExportDto export dp
     * @return ServiceResponse
     */
    @PostMapping(value = "/ics/dp/save", produces = "application/json; charset=UTF-8",
            consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ServiceResponse<ExportResultDto> icsDpExportSavePage(
            @RequestBody @Validated(ExportService.class) RequestDpExportDto requestDpExportDto) {
        // The path is logged before any check runs, so rejected or missing files are also
        // recorded.
        OperationLogUtils.INSTANCE.successOperationLog("export", "SAVE",
                "use dp save, import file path is {0}", new Object[] {requestDpExportDto.getOriginFilePath()});
        String originFilePath = requestDpExportDto.getOriginFilePath();
        // 1.校验文件是否是 dp文件
        if (!StringUtils.equalsIgnoreCase(FilenameUtils.getExtension(originFilePath), "xml")) {
            // The extension compare ignores case, so "a.XML" passes while "a.xml.bak" does not.
            // Like every rejection below, this returns a success envelope carrying only an error
            // code, so clients must read errorCode and not just the response status.
            return ServiceResponse.getSuccResponse(new ExportResultDto()
                .setErrorCode(ExportErrCodeConstants.FILE_TYPE_NOT_MATCH_CODE));
        }
        // The existence check must come before the size check. File.length() reports 0 for a
        // missing file, which would otherwise slip past the size limit.
        File file = FileUtils.getFile(originFilePath);
        // 2.校验文件是否存在
        if (!file.exists()) {
            return ServiceResponse.getSuccResponse(new ExportResultDto()
                .setErrorCode(ExportErrCodeConstants.FILE_NOT_EXIST));
        }
        // 3.校验文件大小是否超过阈值
        if (file.length() > ExportConstants.MAX_CONFIG_SIZE) {
            // Only a size strictly greater than MAX_CONFIG_SIZE is rejected; a file exactly at the
            // limit is accepted.
            return ServiceResponse.getSuccResponse(new ExportResultDto()
                .setErrorCode(ExportErrCodeConstants.MAX_FILE_LENGTH_CODE));
        }
        // 4.读取文件内容 ,解析pid Id
        return getExportResultDtoServiceResponse(requestDpExportDto, originFilePath);
    }

    /**
     * Runs once the file checks pass. It parses the pid map from the file, loads the pid records
     * for the requested document, bounds their count, joins the two sources into topics and
     * converts them to export nodes. Both empty-content failures use the same
     * FILE_CONTENT_ERROR_CODE, so the client cannot tell which stage produced nothing.
     */
    private ServiceResponse<ExportResultDto> getExportResultDtoServiceResponse(
            RequestDpExportDto requestDpExportDto, String originFilePath) {
        // An empty or null map means the XML held nothing usable, and the flow stops before any
        // pid lookup.
        Map<String, List<String>> localPidMap = ExportServiceHandler.getInstance().parseDpPidMap(originFilePath);
        if (MapUtils.isEmpty(localPidMap)) {
            return ServiceResponse.getSuccResponse(new ExportResultDto()
                .setErrorCode(ExportErrCodeConstants.FILE_CONTENT_ERROR_CODE));
        }
        // The pid records are looked up from the request's docId, docNav and pidId, not from the
        // file.
        List<IcsPidDo> pidDoList = ExportServiceHandler.getInstance().getpidDoList(requestDpExportDto.getDocId(),
                requestDpExportDto.getDocNav(), requestDpExportDto.getPidId());
        // Only counts above MAX_TOPIC_SIZE fail; a list exactly at the limit continues.
        if (pidDoList.size() > ExportConstants.MAX_TOPIC_SIZE) {
            return ServiceResponse.getSuccResponse(new ExportResultDto()
                .setErrorCode(ExportErrCodeConstants.MAX_TOPIC_ERROR_CODE));
        }
        // The merge function keeps the first docId when pid ids repeat. For example, entries
        // (p1,d1) and (p1,d2) give {p1=d1}. Without it, Collectors.toMap would throw
        // IllegalStateException on the duplicate key.
        Map<String, String> pidDocIdMap = pidDoList.stream().collect(Collectors
                .toMap(IcsPidDo::getPidId, LibEntityDo::getDocId, (k1, k2) -> k1));
        // Topics are resolved by combining the pid-to-document map from the records with the pid
        // map parsed from the file, scoped to the request's docId.
        List<IcsTopicDo> topicDoList = ExportServiceHandler.getInstance().getTopicDoList(pidDocIdMap, localPidMap,
                requestDpExportDto.getDocId());
        if (CollectionUtils.isEmpty(topicDoList)) {
            return ServiceResponse.getSuccResponse(new ExportResultDto()
                .setErrorCode(ExportErrCodeConstants.FILE_CONTENT_ERROR_CODE));
        }
        // A DP request is a RequestExportDto, so it reuses the ICS save path, now with the
        // precomputed node list in place of null.
        return getResponseByDocType(requestDpExportDto, "ICS",
                IcsTopicDoConverter.INSTANCE.topicDoListToExportList(topicDoList));
    }

    /**
     * Save file for hdx or ics.
     *
     * @param requestExportDto   export param
     * @param docType            hdx/ics
     * @param icsTopicSaveDtoNav ics native
     * @return ServerResponse
     */
    private ServiceResponse<ExportResultDto> getResponseByDocType(RequestExportDto requestExportDto, String docType,
                                                                  List<ExportNodeDto> icsTopicSaveDtoNav) {
        // Shared by the HDX, ICS and DP saves. The request is converted to the service DTO, and
        // only a null result is treated as failure.
        ExportDocDto exportDocDto = new ExportDocDto();
        // copyProperties fills exportDocDto's writable properties from the request's readable ones
        // that share a name and compatible type. Other fields stay at their defaults.
        BeanUtils.copyProperties(requestExportDto, exportDocDto);
        ExportResultDto resultDto = ExportServiceHandler.getInstance().savePage(exportDocDto, docType,
                icsTopicSaveDtoNav);
        // A non-null result is always wrapped as success, even when it carries an error code. Only
        // null becomes the generic error response.
        if (resultDto == null) {
            return ServiceResponse.getError();
        }
        return ServiceResponse.getSuccResponse(resultDto);
    }

    /**
     * Save file for portal.
     *
     * @param portalSaveDto export param
     * @return ServerResponse
     */
    @PostMapping(value = "/portal/save", produces = "application/json; charset=UTF-8",
            consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ServiceResponse<ExportResultDto> portalExportSavePage(
            @RequestBody @Validated({ExportService.class, Default.class}) RequestPortalSaveDto portalSaveDto) {
        // Portal saves skip savePage and go straight to savePortal with a DTO converted from the
        // request.
        ExportResultDto resultDto = ExportServiceHandler.getInstance().savePortal(getPortalDto(portalSaveDto));
        if (resultDto == null) {
            return ServiceResponse.getError();
        }
        return ServiceResponse.getSuccResponse(resultDto);
    }

    /**
     * Copies the matching properties first, then replaces pidDtoList. The order matters, because
     * setting the converted list after the copy makes sure it is the one kept.
     */
    private ExportPortalDto getPortalDto(RequestPortalSaveDto portalSaveDto) {
        ExportPortalDto exportPortalDto = new ExportPortalDto();
        BeanUtils.copyProperties(portalSaveDto, exportPortalDto);
        // Each request pid entry becomes an ExportPidSaveDto built from its pidDocId and pidId, in
        // the original order.
        exportPortalDto
                .setPidDtoList(portalSaveDto.getPidDtoList().stream()
                        .map(requestPidSaveDto ->
                                new ExportPidSaveDto(requestPidSaveDto.getPidDocId(), requestPidSaveDto.getPidId()))
                        .collect(Collectors.toList()));
        return exportPortalDto;
    }

    /**
     * 获取导航文档总结点数
     *
     * @param hdxNaviIdDto positions
     * @return total-l_count
     */
    @ResponseBody
    @PostMapping(value = "/hdx/getnodesnum", produces = "application/json; charset=UTF-8")
    public ServiceResponse<Integer> getHdxNodesNum(@RequestBody @Validated RequestHdxNaviIdDto hdxNaviIdDto) {
        // The count comes straight from HdxNaviUtils for the given document and navigation ids,
        // with no handler involved.
        int nodesNum = HdxNaviUtils.getNaviCountByPositions(hdxNaviIdDto.getDocId(), hdxNaviIdDto.getNaviIds());
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
                ResultCode.SUCCESS.getReusltCode(), nodesNum);
    }

    /**
     * 获取导航文档总结点数
     *
     * @param icsNaviIdDto positions
     * @return total-l_count
     */
    @ResponseBody
    @PostMapping(value = "/ics/getnodesnum", produces = "application/json; charset=UTF-8")
    public ServiceResponse<Integer> getIcsNodesNum(@RequestBody @Validated RequestIcsNaviIdDto icsNaviIdDto) {
        // Same as the HDX count, but computed by IcsNaviUtils for ICS navigation ids.
        int nodesNum = IcsNaviUtils.getNaviCountByPositions(icsNaviIdDto.getDocId(), icsNaviIdDto.getNaviIds());
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
                ResultCode.SUCCESS.getReusltCode(), nodesNum);
    }

    /**
     * 求pid集合中所有的总节点数
     *
     * @param portalSaveDto  下载包信息
     * @return  总节点数
     */
    @ResponseBody
    @PostMapping(value = "/ics/getnodesnumbypids", produces = "application/json; charset=UTF-8")
    public ServiceResponse<Integer> getIcsPortalNodesNum(
            @RequestBody @Validated(Default.class) RequestPortalSaveDto portalSaveDto) {
        // An AtomicInteger is used because the forEach lambda cannot reassign a local int.
        AtomicInteger nodesNum = new AtomicInteger();
        // Each pid's count is added in turn, all under the request's docId. For example, three
        // pids counting 4, 0 and 7 give 11, and an empty pid list gives 0.
        portalSaveDto.getPidDtoList().forEach(requestPidSaveDto ->
                nodesNum.addAndGet(IcsNaviUtils.getNaviCountByPortalPid(
                        portalSaveDto.getDocId(), requestPidSaveDto.getPidDocId(), requestPidSaveDto.getPidId())
                ));
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
                ResultCode.SUCCESS.getReusltCode(), nodesNum.get());
    }

    /**
     * 查询进度
     *
     * @return ServiceResponse<Map   <       String       ,               Object>>
     */
    @ResponseBody
    @GetMapping(value = "/refresh/progress", consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<Map<String, Object>> getProgress() {
        // As with the save-task check, consumes = application/json means this GET needs a JSON
        // Content-Type header to be routed here.
        Map<String, Object> resultMap = ExportServiceHandler.getInstance().getProgress();
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
                ResultCode.SUCCESS.getReusltCode(), resultMap);
    }

    /**
     * 保存文档的取消操作
     *
     * @return ServiceResponse<String>
     */
    @ResponseBody
    @PostMapping(value = "/cancelsavefile", produces = "application/json; charset=UTF-8")
    public ServiceResponse<String> cancelSaveFile() {
        // The handler's cancel is called for its effect only, and success is returned whatever
        // state the save was in.
        ExportServiceHandler.getInstance().cancelSave();
        return ServiceResponse.getSuccess();
    }

    /**
     * save完成后，打开文件或者文件所在目录
     *
     * @param operateType 打开的类型：file，dir
     * @return ServerResponse
     */
    @ResponseBody
    @GetMapping(value = "/opensavefile", produces = "application/json; charset=UTF-8")
    public ServiceResponse<String> openSaveFile(@RequestParam("operateType") @NotBlank String operateType) {
        // operateType must be non-blank; the doc comment names "file" and "dir" as the values.
        // Whatever string openFile returns becomes the response data.
        return ServiceResponse.getSuccResponse(ExportServiceHandler.getInstance().openFile(operateType));
    }

    /**
     * 填充license
     *
     * @return ServiceResponse
     */
    @ResponseBody
    @PostMapping(value = "/aspose/pulllicense", produces = "application/json; charset=UTF-8",
            consumes = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<Boolean> pullLicense() {
        // The handler's boolean from pullLicense is returned inside a success envelope, so a false
        // still arrives as a successful response.
        return ServiceResponse.getSuccResponse(ExportServiceHandler.getInstance().pullLicense());
    }
}
