/*
 * Backs the library management pages under /home. It lists loaded libraries with sorting,
 * filtering and paging, reloads them and reports load state, deletes single or batched libraries,
 * starts and cancels loading of selected library files, and streams followed-product resource
 * files from local storage. Data work is delegated to singleton handlers fetched through
 * getInstance on each call. The injected request and response are shared by followProductView and
 * its helpers: getFilePath extracts the resource path from the URI, getMimeType picks the content
 * type, and sendErrorResponse redirects to the iframe no-source page when a file is missing or
 * cannot be read. Cancellation runs on a dedicated pool, so that request returns without waiting.
 */
package com.huawei.support.icslite.controller.libmanage;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.common.util.HttpUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.security.util.HttpSecurityUtils;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.customsort.util.DocFilterUtils;
import com.huawei.support.icslite.business.libmanage.dto.FilterParamDto;
import com.huawei.support.icslite.business.libmanage.dto.LibDeleteFailDto;
import com.huawei.support.icslite.business.libmanage.dto.LibFileLoadRespDto;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;
import com.huawei.support.icslite.business.libmanage.serviceimpl.LibManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.utils.CommonLibManageUtils;
import com.huawei.support.icslite.business.preferences.serviceimpl.DocumentSettingServiceHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.FollowProductServiceHandler;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderBusinessHandler;
import com.huawei.support.icslite.dto.RequestHomePageDto;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.hibernate.validator.constraints.Length;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * the home page controller.
 */
@Controller
@Validated
@RequestMapping("/home")
@GranulationTag("ICS Lite")
public class HomePageController {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HomePageController.class);
    /**
     * Dedicated pool for cancellation tasks, shared by all requests; when it refuses a task,
     * cancelLoadLibs turns the RejectedExecutionException into an error response.
     */
    private static final ThreadPoolExecutor CANCEL_LOAD_LIB_THREAD_POOL_EXECUTOR = ThreadPoolFactory
        .getThreadPool("cancelLoadLib", 1, 600,
            1, 200);

    /**
     * Spring injects a proxy that resolves to the current thread's request, which lets this
     * singleton controller hold it in a field; the same applies to the response below.
     */
    @Autowired
    private HttpServletRequest request;

    @Autowired
    private HttpServletResponse response;

    /**
     * init the ics data.
     *
     * @param requestHomePageDto requestHomePageDto
     * @return ics json data
     */
    @PostMapping(value = "/getlibbody.do", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<Map<String, Object>> getallicsbody(
        @RequestBody @Validated({LibManageService.class}) RequestHomePageDto requestHomePageDto) {
        String productName = requestHomePageDto.getProductname();
        String productVer = requestHomePageDto.getProductver();
        int start = requestHomePageDto.getStart();
        int length = requestHomePageDto.getLength();
        FilterParamDto filterParamDto = requestHomePageDto.getFilterParamDto();

        List<LibResponseDto> allLib = new ArrayList<>();
        // With both product name and version blank, the list is built through
        // getAllLibForBuilderIcsRelation; if either one is given, getAllLib is called with both
        // values.
        if (StringUtils.isAllBlank(productName, productVer)) {
            allLib = LibManageServiceHandler.getInstance().getAllLibForBuilderIcsRelation(productName, productVer);
        } else {
            allLib = LibManageServiceHandler.getInstance().getAllLib(productName, productVer);
        }
        String sortRuleType = requestHomePageDto.getSortRuleType();
        // Top-level entries are sorted first and their child nodes next, both before filtering, so
        // the page slice below keeps the chosen order.
        CommonLibManageUtils.libDataSort(allLib, sortRuleType);
        // 对关联库的子节点排序
        icsRelationLibSort(allLib, sortRuleType);
        // Filtering happens before pagination, so start and length index into the filtered list,
        // not the full one.
        List<LibResponseDto> paginationData =
            LibManageServiceHandler.getInstance().getPaginationData(
                DocFilterUtils.filterLib(allLib.stream(), filterParamDto).collect(Collectors.toList()),
                start, length);
        Map<String, Object> resultMap = new LinkedHashMap<>();
        // The total comes from a separate count that uses the same product and filter arguments,
        // not from the page itself, so the client can page beyond the rows it has received.
        resultMap.put("total",
            LibManageServiceHandler.getInstance().icsRelationLibLoadedSize(productName, productVer, filterParamDto));
        resultMap.put("rows", paginationData);
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(),
            resultMap);
    }

    /**
     * Applies the sort rule to the node list of each entry that the handler identifies as a main
     * library with related libraries; other entries and any deeper levels are not touched.
     */
    private void icsRelationLibSort(List<LibResponseDto> libDatalist, String sortRuleType) {
        libDatalist.stream().forEach(libData -> {
            if (LibManageServiceHandler.getInstance().isIcsRelationMainLib(libData)) {
                List<LibResponseDto> icsRelationLibs = libData.getNodes();
                CommonLibManageUtils.libDataSort(icsRelationLibs, sortRuleType);
            }
        });
    }

    /**
     * get all the library data.
     *
     * @param requestHomePageDto requestHomePageDto
     * @return Liberary data
     */
    @ResponseBody
    @GetMapping(value = "/getalllib.do", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = "application/json;charset=UTF-8")
    public ServiceResponse<List<LibResponseDto>> getAllLib(
        @Validated({LibManageService.class}) RequestHomePageDto requestHomePageDto) {
        String productName = requestHomePageDto.getProductname();
        String productVer = requestHomePageDto.getProductver();
        List<LibResponseDto> allLib =
            LibManageServiceHandler.getInstance().getAllLibForBuilderIcsRelation(productName, productVer);
        // This listing uses the fixed rule "0" instead of a rule chosen by the client.
        CommonLibManageUtils.libDataSort(allLib, "0");
        return ServiceResponse.getSuccResponse(allLib);
    }

    /**
     * get Product.
     *
     * @return getproduct view
     */
    @GetMapping(value = "/getproduct.do", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = "application/json;charset=UTF-8")
    public String getProduct() {
        return "getproduct";
    }

    /**
     * reload the library.
     *
     * @return serviceResponse
     */
    @ResponseBody
    @GetMapping(value = "/loadlibrary.do", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = "application/JSON;charset=UTF-8")
    public ServiceResponse<?> loadLibrary() {
        // The response reports only that reInit returned; load progress is read through
        // getloadlibstate.do.
        LibManageServiceHandler.getInstance().reInit();
        return ServiceResponse.getSuccess();
    }

    /**
     * get Load Library State.
     *
     * @return serviceResponse
     */
    @ResponseBody
    @GetMapping(value = "/getloadlibstate.do", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = "application/JSON;charset=UTF-8")
    public ServiceResponse<Map<String, Object>> getLoadLibState() {
        Map<String, Object> resultMap = new LinkedHashMap<>();
        resultMap.put("state", LibManageServiceHandler.getInstance().getInitState());
        // Called with blank product name and version and no filter, unlike getallicsbody, which
        // passes the client's values.
        resultMap.put("num", LibManageServiceHandler.getInstance().libWillLoadSize("",
            "", null));
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(),
            resultMap);
    }

    /**
     * del Library.
     *
     * @param docid docid
     * @return ServiceResponse
     * @throws UnsupportedEncodingException exception
     */
    @ResponseBody
    @PostMapping(value = "/dellib.do", produces = {"application/JSON;charset=UTF-8"},
        consumes = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<Map<String, String>> delLib(@RequestParam @NotBlank @Length(max = 50) String docid)
        throws UnsupportedEncodingException {
        // The id is URL-decoded a second time after Spring's own parameter decoding, so a doubly
        // encoded "ICS%2520A" arrives here as "ICS%20A" and becomes "ICS A". A literal plus sign
        // also turns into a space.
        String decodeDocId = "";
        if (StringUtils.isNotBlank(docid)) {
            decodeDocId = URLDecoder.decode(docid, StandardCharsets.UTF_8.toString());
        }
        CodeCCUtils.INSTANCE.debugLog(LOG, "DelLib, docId:{0}", new Object[] {decodeDocId});
        Map<String, String> resultMap = new LinkedHashMap<>();
        // The name is looked up before deletion and is used only to label a failure.
        String libName = LibManageServiceHandler.getInstance().getFileName(decodeDocId);
        // A failed delete adds an "error" entry only when a name was found; otherwise the map
        // stays empty, and the response carries the success code in both cases.
        if (!LibManageServiceHandler.getInstance().delLib(decodeDocId) && StringUtils.isNotBlank(libName)) {
            resultMap.put("error", libName);
        }
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(),
            resultMap);
    }

    /**
     * 文件详情, 判断文件下面是否是多个doc文件.
     *
     * @param docid docid
     * @return boolean
     * @throws UnsupportedEncodingException exception
     */
    @ResponseBody
    @GetMapping(value = "/iscontainmultilibpath.do", produces = {"application/JSON;charset=UTF-8"},
        consumes = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<Boolean> isContainMultiLibPath(@RequestParam @NotBlank @Length(max = 50) String docid)
        throws UnsupportedEncodingException {
        // Applies the same second decoding as delLib before the handler checks the id.
        String decodeDocId = "";
        if (StringUtils.isNotBlank(docid)) {
            decodeDocId = URLDecoder.decode(docid, StandardCharsets.UTF_8.toString());
        }
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(),
            LibManageServiceHandler.getInstance().isContainMultiLibPath(decodeDocId));
    }

    /**
     * 批量删除库（此处的库包含库和标签）.
     *
     * @param docIds docIds
     * @return LibDeleteFailDto List
     */
    @ResponseBody
    @PostMapping(path = "/batchdellibs.do", produces = "application/json;charset=utf-8",
        consumes = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<List<LibDeleteFailDto>> batchDelLibs(@RequestBody @Validated @NotEmpty
    List<@Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-,"
        + " ]{1,97}|VF[\\d]{13})$") String> docIds) {
        // The pattern admits only three forms: ICS followed by 1 to 47 word, dot, parenthesis,
        // hyphen or space characters; HDX followed by 1 to 97 of those or commas; or VF followed
        // by exactly 13 digits, e.g. VF0123456789012. Virtual folder deletion runs first and is
        // called even when no VF ids are present.
        List<String> virFolderDocIds =
            docIds.stream().filter(docId -> StringUtils.startsWithIgnoreCase(docId, "VF")).collect(Collectors.toList());
        VirtualFolderBusinessHandler.getInstance().delete(virFolderDocIds);

        // The remaining ICS and HDX ids go to library deletion, and the response carries only that
        // step's failure list. Because the pattern is case-sensitive, the case-insensitive prefix
        // tests here only ever see uppercase prefixes.
        List<String> libDocIds = docIds.stream()
            .filter(docId -> StringUtils.startsWithIgnoreCase(docId, "ICS") || StringUtils.startsWithIgnoreCase(docId,
                "HDX"))
            .collect(Collectors.toList());
        return ServiceResponse.getSuccResponse(LibManageServiceHandler.getInstance().delByDocIds(libDocIds));
    }

    /**
     * 保存选择的文件并且开始加载库文件.
     *
     * @return 加载库的状态
     */
    @PostMapping(value = "/selectlibs.do", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<LibFileLoadRespDto> selectLibs() {
        // The library paths come from the document settings, not from the request; an empty result
        // from the handler becomes an error response.
        Optional<LibFileLoadRespDto> libFileLoadRespDto =
            LibManageServiceHandler.getInstance().handlerSelectedLibPaths(
                DocumentSettingServiceHandler.getInstance().getMultiFilePath());
        return libFileLoadRespDto.map(ServiceResponse::getSuccResponse).orElseGet(ServiceResponse::getError);
    }

    /**
     * 获取库文件加载状态.
     *
     * @return 加载库的状态
     */
    @GetMapping(value = "/getlibsloadstatus.do", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<LibFileLoadRespDto> getLibsLoadStatus() {
        Optional<LibFileLoadRespDto> libFileLoadRespDto = LibManageServiceHandler.getInstance().getLibsLoadStatus();
        // An empty Optional becomes an error response, and a present one becomes a success that
        // wraps the status.
        return libFileLoadRespDto.map(ServiceResponse::getSuccResponse).orElseGet(ServiceResponse::getError);
    }

    /**
     * 取消加载库.
     *
     * @param libLoadTaskId 库加载任务id
     * @return 取消任务是否提交成功
     */
    @PostMapping(value = "/cancelloadlibs.do", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<Boolean> cancelLoadLibs(
        @RequestBody(required = false) @Length(min = 36, max = 36) String libLoadTaskId) {
        // The start entry is logged before submission, so the log shows the attempt even when the
        // pool rejects it.
        OperationLogUtils.INSTANCE.successOperationLog("lib_manage", "DELETE", "User cancel load libs start.");
        try {
            // The body is optional, and an absent id is passed on as null; the length check
            // applies only to a present value. Returning true means the task was queued, not that
            // the cancellation finished.
            CANCEL_LOAD_LIB_THREAD_POOL_EXECUTOR
                .execute(() -> LibManageServiceHandler.getInstance().cancelLoadLibs(libLoadTaskId));
            OperationLogUtils.INSTANCE.successOperationLog("lib_manage", "DELETE",
                "User cancel load libs threadPoolExecutor.execute successfully.");
            return ServiceResponse.getSuccResponse(true);
        } catch (RejectedExecutionException e) {
            OperationLogUtils.INSTANCE.failOperationLog("lib_manage", "DELETE",
                "User cancel load libs threadPoolExecutor.execute fail.", e);
            return ServiceResponse.getError(false);
        }
    }

    /**
     * 打开文件详情窗口.
     *
     * @param completeFileName 完整文件名称 filename.xx.zio
     * @return service Response
     */
    @GetMapping(value = "/opendetaildir", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = {MediaType.APPLICATION_JSON_VALUE})
    @ResponseBody
    public ServiceResponse<Boolean> openDetailDir(@NotBlank String completeFileName) {
        // completeFileName binds from the query parameter of the same name, and the handler's
        // boolean is returned with the success code.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(),
            LibManageServiceHandler.getInstance().openDetailDir(completeFileName));
    }

    /**
     * 获取统计的文件大小.
     *
     * @param rowFilePath 文件路径
     * @return service Response
     */
    @GetMapping(value = "/getdetailrowfilesize", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public ServiceResponse<String> getDetailRowFileSize(@NotBlank String rowFilePath) {
        // rowFilePath binds from the query parameter of the same name, and the handler's size
        // string is returned unchanged.
        return ServiceResponse
            .getSuccResponse(LibManageServiceHandler.getInstance().getDetailRowFileSize(rowFilePath));
    }

    /**
     * 关注产品更新跳转资源文件到本地.
     *
     * @param productId 产品id
     */
    @GetMapping("product/pages/{productId}/resources/**")
    @ResponseBody
    public void followProductView(@PathVariable @NotBlank
        @Pattern(regexp = "wireless|cloud_core|carrier_soft|optical_transmission|optical_access|"
            + "imaster_network|data_communication|digital_power|data_communication_solution|"
            + "carrier_services|computing|data_storage|huawei_cloud") String productId) {
        // 获取访问资源路径
        String filePath = FilenameUtils.normalize(getFilePath(request));
        // The relative path is resolved against the product's resource root; normalize has already
        // collapsed "." and ".." segments, so "css/../img/a.png" becomes "img/a.png".
        String absFilePath = Path.of(
            FollowProductServiceHandler.getInstance().getFollowProductResourcePath(productId), filePath)
            .toString();
        try {
            File targetFile = FileUtils.getFile(absFilePath);
            // A missing file leads to a redirect to the no-source page instead of an empty body.
            if (!targetFile.exists()) {
                // 文件不存在，显示No Source文件
                sendErrorResponse();
                return;
            }
            // 设置返回类型
            response.setContentType(getMimeType(filePath));
            // 写出文件
            try (InputStream is = FileUtils.openInputStream(targetFile);
                OutputStream os = response.getOutputStream()) {
                // The content type was set before any byte is copied, because headers cannot
                // change once the body has started; try-with-resources closes both streams when
                // copying ends.
                IOUtils.copy(is, os);
            }
        } catch (IOException e) {
            // A read or write failure is logged and then sent to the same no-source redirect.
            CodeCCUtils.INSTANCE.errorLog(LOG, "Exception, when followProduct get source to view.", e);
            sendErrorResponse();
        }
    }

    /**
     * get followProduct publish time.
     *
     * @param productId productId
     * @return service Response
     */
    @ResponseBody
    @GetMapping(value = "/product/getfollowproductpublishtime", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = "application/json; charset=UTF-8")
    public ServiceResponse<String> getFollowProductPublishTime(@Pattern(regexp = "wireless|cloud_core|carrier_soft"
        + "|optical_transmission|optical_access|imaster_network|data_communication|digital_power"
        + "|data_communication_solution|carrier_services|computing|data_storage|huawei_cloud")
    @RequestParam("productId") String productId) {
        // productId must be one of the product keys that followProductView also accepts.
        return ServiceResponse
            .getSuccResponse(FollowProductServiceHandler.getInstance().getFollowProductPublishTime(productId));
    }

    /**
     * main lib missing a relation lib.
     *
     * @param docid docid
     * @return true:main lib missing a relation lib, false: not missing
     */
    @ResponseBody
    @GetMapping(value = "/icsrelationlib/ismissing", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = "application/json; charset=UTF-8")
    public ServiceResponse<Boolean> isMissingIcsRelationLib(@RequestParam @NotBlank @Length(max = 50) String docid) {
        // The id is passed to the handler as received, without the extra URL decoding that delLib
        // applies.
        return ServiceResponse.getSuccResponse(LibManageServiceHandler.getInstance().hasMissingRelationLib(docid));
    }

    /**
     * Builds the redirect from the context path, so "/ics" gives
     * "/ics/iframe/pages/error/nosource", the page that IframePageController serves. An
     * IOException from the redirect is only logged.
     */
    private void sendErrorResponse() {
        // 跳转Not Source页面
        try {
            String errorPath = StringUtils.joinWith("/", request.getServletContext().getContextPath(), "iframe",
                "pages", "error", "nosource");
            response.sendRedirect(errorPath);
            response.setStatus(HttpStatus.NOT_FOUND.value());
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "send error response.", e);
        }
    }

    private String getMimeType(String filePath) {
        // Uses the servlet container's extension-to-type mapping and falls back to
        // application/octet-stream when the extension is not known.
        String mimeType = request.getServletContext().getMimeType(filePath);
        return mimeType != null ? mimeType : MediaType.APPLICATION_OCTET_STREAM_VALUE;
    }

    /**
     * Returns the part of the request URI after the first "/resources/":
     * ".../product/pages/wireless/resources/css/a.css" yields "css/a.css", because indexOf finds
     * where the segment starts and adding its length of 11 skips past it. A blank URI yields an
     * empty path.
     */
    private String getFilePath(HttpServletRequest request) {
        String url = HttpSecurityUtils.getRequestUriBySecurityMethod(request);
        if (StringUtils.isBlank(url)) {
            return "";
        }
        // url 需要CodeCC自定义解码
        url = HttpUtils.decode(url);
        String resourcePath = "/resources/";
        int index = url.indexOf(resourcePath);
        return url.substring(resourcePath.length() + index);
    }
}
