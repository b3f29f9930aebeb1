/*
 * Maps the customdir HTTP endpoints for a user-defined folder tree onto CustomSortBusinessHandler
 * and wraps each result in a SUCCESS ServiceResponse. The read endpoints return the root
 * modification time, the tree with or without its root, a node's children, its documents and a
 * document count. The write endpoints add, delete, rename and move nodes and record a folder's
 * expanded state. Every request uses one RequestCustomDirDto, validated per endpoint with its own
 * set of validation groups, so each operation reads only the fields it needs. The add, delete,
 * rename and move writes also pass the client's modifyTime to the handler.
 */
package com.huawei.support.icslite.controller.customdir;

import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.customsort.dto.CustomSortDto;
import com.huawei.support.icslite.business.customsort.service.CustomSortBusiness;
import com.huawei.support.icslite.business.customsort.service.impl.CustomSortBusinessHandler;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;
import com.huawei.support.icslite.customsort.service.CustomSortService;
import com.huawei.support.icslite.dto.RequestCustomDirDto;

import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 自定义目录控制器，与前端交互，完成请求参数接收，及响应结果封装工作
 */
@Controller
@Validated
@RequestMapping(value = "customdir")
@GranulationTag("ICS Lite")
class CustomDirController {
    /**
     * 获取根目录更新时间
     *
     * @return 目录结构更新时间
     */
    @GetMapping(value = "/getmodifytime.do", consumes = "application/json",
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getModifyTime() {
        // No method here catches exceptions or inspects the handler's result. The response code is
        // therefore always SUCCESS, and any failure propagates out of the controller as an
        // exception.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
            ResultCode.SUCCESS.getReusltCode(), CustomSortBusinessHandler.getInstance().getRootModifyTime());
    }

    /**
     * 获取目录结构
     *
     * @return 目录列表
     */
    @GetMapping(value = "/getdirlist.do", consumes = "application/json", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<List<CustomSortDto>> getDirList() {
        // Returns the full tree including the root node. getDirListWithoutRoot below differs only
        // by calling getFolderWithoutRoot.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
            ResultCode.SUCCESS.getReusltCode(), CustomSortBusinessHandler.getInstance().getFolder());
    }

    /**
     * 获取目录结构,不包含根目录
     *
     * @return 目录列表
     */
    @GetMapping(value = "/getdirlistwithoutroot.do", consumes = "application/json",
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<List<CustomSortDto>> getDirListWithoutRoot() {
        // Same response shape as getDirList, but the handler's list omits the root node.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
            ResultCode.SUCCESS.getReusltCode(), CustomSortBusinessHandler.getInstance().getFolderWithoutRoot());
    }

    /**
     * 加载节点下的文件夹和文件
     *
     * @param requestDto 报文Dto
     * @return 目录以及目录/节点下的文档
     */
    @PostMapping(value = "/getnodeandchilds.do", consumes = "application/json",
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<List<CustomSortDto>> getNodeAndChilds(@RequestBody @Validated(
        {LibManageService.class, CustomSortBusiness.class}) RequestCustomDirDto requestDto) {
        // Only this endpoint reads sortRuleType. It is passed unchanged to the handler together
        // with nodeId and the filter DTO.
        String sortRuleType = requestDto.getSortRuleType();
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
            ResultCode.SUCCESS.getReusltCode(),
            CustomSortBusinessHandler.getInstance()
                .getNodeAndChilds(requestDto.getNodeId(), requestDto.getFilterParamDto(), sortRuleType));
    }

    /**
     * 获取节点下的文档
     *
     * @param requestDto 报文Dto
     * @return 文档列表
     */
    @GetMapping(value = "/getdocs.do", consumes = "application/json", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<List<CustomSortDto>> getDocList(@Validated(
        {LibManageService.class, CustomSortBusiness.class}) RequestCustomDirDto requestDto) {
        // Unlike the POST endpoints, this GET binds requestDto from request parameters, not from a
        // JSON body.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
            ResultCode.SUCCESS.getReusltCode(),
            CustomSortBusinessHandler.getInstance().getDocList(requestDto.getNodeId()));
    }

    /**
     * 获取当前节点以及其子节点下的文档个数
     *
     * @param requestDto 请求Json报文
     * @return 文档个数
     */
    @PostMapping(value = "/getlibsize.do", consumes = "application/json", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<Integer> getLibSize(@RequestBody @Validated(
        {LibManageService.class, CustomSortBusiness.class}) RequestCustomDirDto requestDto) {
        // Passes only nodeId and the filter DTO. No sort rule is sent, since the result is a
        // count.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
            ResultCode.SUCCESS.getReusltCode(),
            CustomSortBusinessHandler.getInstance().size(requestDto.getNodeId(), requestDto.getFilterParamDto()));
    }

    /**
     * 添加目录
     *
     * @param requestDto 报文Dto
     * @return 文件夹节点
     */
    @PostMapping(value = "/adddir.do", consumes = "application/json", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<CustomSortDto> addDir(@RequestBody @Validated(
        CustomSortBusiness.class) RequestCustomDirDto requestDto) {
        // Validated with the CustomSortBusiness group only. The new folder is created under
        // parentId with the client's modifyTime, and the request supplies no name.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
            ResultCode.SUCCESS.getReusltCode(),
            CustomSortBusinessHandler.getInstance().addNode(requestDto.getParentId(), requestDto.getModifyTime()));
    }

    /**
     * 删除目录
     *
     * @param requestDto 报文Dto
     * @return 文件夹id
     */
    @PostMapping(value = "/deldirs.do", consumes = "application/json", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> delDirList(@RequestBody @Validated(
        {LibManageService.class, CustomSortBusiness.class}) RequestCustomDirDto requestDto) {
        // Deletes by nodeId, passing modifyTime, and returns the id string the handler produces.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
            ResultCode.SUCCESS.getReusltCode(),
            CustomSortBusinessHandler.getInstance().del(requestDto.getNodeId(), requestDto.getModifyTime()));
    }

    /**
     * 目录重命名
     *
     * @param requestDto 报文Dto
     * @return 新节点名称
     */
    @PostMapping(value = "/renamedir.do", consumes = "application/json", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> renameDir(@RequestBody @Validated(
        {LibManageService.class, CustomSortBusiness.class, CustomSortService.class}) RequestCustomDirDto requestDto) {
        // Only this endpoint adds the CustomSortService validation group, so constraints declared
        // for that group, such as any on name, apply here on top of the other two.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
            ResultCode.SUCCESS.getReusltCode(), CustomSortBusinessHandler.getInstance()
                .modifyName(requestDto.getNodeId(), requestDto.getName(), requestDto.getModifyTime()));
    }

    /**
     * 文档移动
     *
     * @param requestDto 请求Json报文
     * @return 被移动节点的父节点编号
     */
    @PostMapping(value = "/documentmove.do", consumes = "application/json",
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> documentMove(@RequestBody @Validated(
        CustomSortBusiness.class) RequestCustomDirDto requestDto) {
        // Moves a list of nodes (nodeIds, not nodeId) under parentId in one call. It is validated
        // with the CustomSortBusiness group only.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
            ResultCode.SUCCESS.getReusltCode(), CustomSortBusinessHandler.getInstance()
                .modifyParentNode(requestDto.getNodeIds(), requestDto.getParentId(), requestDto.getModifyTime()));
    }

    /**
     * 更新目录展开状态
     *
     * @param requestDto 请求Json报文
     * @return 状态更新节点名称
     */
    @PostMapping(value = "/updateexpand.do", consumes = "application/json",
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> updateExpand(@RequestBody @Validated(
        {LibManageService.class, CustomSortBusiness.class}) RequestCustomDirDto requestDto) {
        // The expanded flag comes from isExpand. This write passes no modifyTime, unlike the other
        // tree changes.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
            ResultCode.SUCCESS.getReusltCode(),
            CustomSortBusinessHandler.getInstance().updateExpand(requestDto.getNodeId(), requestDto.isExpand()));
    }
}
