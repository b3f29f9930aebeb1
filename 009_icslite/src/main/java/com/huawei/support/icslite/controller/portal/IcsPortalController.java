/*
 * Serves three GET lookups for portal navigation under /portal. Each binds the request into a
 * RequestPortalDto, checks it against the validation groups named on the parameter, and passes its
 * fields unchanged to a singleton business handler. Results come back wrapped as a success
 * ServiceResponse, except that the paged catalog lookup first rejects a non-blank filters value
 * that is not valid JSON. No state is kept between calls.
 */
package com.huawei.support.icslite.controller.portal;

import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueDo;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.docnav.serviceimpl.IcsDocnavBusinessServiceHandler;
import com.huawei.support.icslite.business.ics.navi.service.IcsNaviBusiness;
import com.huawei.support.icslite.business.ics.portal.dto.CatalogPageInfo;
import com.huawei.support.icslite.business.ics.portal.dto.IcsPortalDto;
import com.huawei.support.icslite.business.ics.portal.service.impl.IcsPortalBusinessHandler;
import com.huawei.support.icslite.business.ics.topic.service.IcsTopicBusiness;
import com.huawei.support.icslite.business.index.service.IcsIndexBusiness;
import com.huawei.support.icslite.dto.RequestPortalDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * ics portal controller
 */
@Controller
@RequestMapping("/portal")
@Validated
@GranulationTag(value = "ICS Lite")
public class IcsPortalController {
    /**
     * 查询分类下的二级导航
     *
     * @param rpd 请求体
     * @return ServiceResponse
     */
    @GetMapping(value = "/getfilterchilds", consumes = {MediaType.APPLICATION_JSON_VALUE}, produces = {
            "application/json;charset=UTF-8"})
    @ResponseBody
    public ServiceResponse<List<IcsMetaValueDo>> getFilterChilds(
            @Validated(value = {IcsNaviBusiness.class, IcsTopicBusiness.class}) RequestPortalDto rpd) {
        // The three identifiers are read without null checks here; which ones must be present is
        // decided by the constraints in the validation groups on the parameter.
        final String docid = rpd.getDocid();
        final String tabid = rpd.getTabid();
        final String metanameid = rpd.getMetanameid();

        // Whatever list the handler returns, empty or not, is sent as a success response, since
        // this method has no error branch of its own.
        return ServiceResponse.getSuccResponse(IcsDocnavBusinessServiceHandler.getInstance()
                .getMetaValueIdList(docid, tabid, metanameid));
    }

    /**
     * 查询一级导航
     *
     * @param requestPortalDto 请求体
     * @return ServiceResponse
     */
    @GetMapping(value = "/getdocnavitemlist.do", consumes = {MediaType.APPLICATION_JSON_VALUE}, produces = {
            "application/json;charset=UTF-8"})
    @ResponseBody
    public ServiceResponse<String> getDocNavitemList(@Validated(IcsNaviBusiness.class)
                                                             RequestPortalDto requestPortalDto) {
        String docid = requestPortalDto.getDocid();
        String tabid = requestPortalDto.getTabid();
        // 树结构
        Map<String, String> treeAndPid = Optional
                .ofNullable(IcsDocnavBusinessServiceHandler.getInstance().getTreeAndPid(docid, tabid))
                .orElse(new HashMap<>());
        // A null result from getTreeAndPid becomes an empty map, so a missing tree gives a success
        // response with null data instead of a NullPointerException. Only the treeResult entry is
        // sent, and any other entries of the map are ignored.
        return ServiceResponse.getSuccResponse(treeAndPid.get("treeResult"));
    }

    /**
     * 分页获取导航目录信息
     *
     * @param requestPortalDto 请求体
     * @return ServiceResponse
     */
    @GetMapping(value = "/getpidsofnavitembypage.do", consumes = {MediaType.APPLICATION_JSON_VALUE}, produces = {
            "application/json;charset=UTF-8"})
    @ResponseBody
    public ServiceResponse<CatalogPageInfo> getPidsOfNavitemByPage(@Validated(value = {IcsNaviBusiness.class,
            IcsIndexBusiness.class}) RequestPortalDto requestPortalDto) {
        String docid = requestPortalDto.getDocid();
        String tabid = requestPortalDto.getTabid();
        String navitempath = requestPortalDto.getNavitempath();
        int pageindex = requestPortalDto.getPageindex();
        int pagesize = requestPortalDto.getPagesize();
        String filters = requestPortalDto.getFilters();
        // The setters can be chained because each returns the same IcsPortalDto; page index and
        // size are copied as given, with no range check in this method.
        IcsPortalDto icsPortalDto = new IcsPortalDto().setDocId(docid).setTabId(tabid).setNavItemPath(navitempath)
                .setPageIndex(pageindex).setPageSize(pagesize).setFilters(filters);
        // A blank filters value skips the JSON check and goes to the handler as is. Only a
        // non-blank value that fails validation is refused, so an empty string passes while an
        // unclosed brace is rejected.
        if (StringUtils.isNotBlank(filters) && !JsonUtils.isValid(filters)) {
            // The error carries the message and code of JSON_VALIDATION_ERROR, and the catalog
            // handler is not called.
            return ServiceResponse.getServiceResponse(ResultCode.JSON_VALIDATION_ERROR.getRsultMsg(),
                    ResultCode.JSON_VALIDATION_ERROR.getReusltCode());
        }
        return ServiceResponse
                .getSuccResponse(IcsPortalBusinessHandler.getInstance().getCatalogPageInfo(icsPortalDto));
    }
}
