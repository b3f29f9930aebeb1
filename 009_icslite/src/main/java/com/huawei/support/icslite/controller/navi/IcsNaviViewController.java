/*
 * Serves JSON navigation endpoints for a document: full navigation, one topic looked up by URL,
 * the children of a node, the subtree for a topic URL, and the first navigation level. Each
 * endpoint copies only the fields it needs from the bound RequestTopicDto, either into an
 * IcsTopicQuery or as direct arguments, then calls the singleton IcsNaviBusinessHandler. String
 * results go through getStringServiceResponse, which maps status strings to localized messages,
 * while the topic and first-level endpoints wrap their objects as success directly. Class-level
 * @Validated is what makes the constraints on the plain docId parameter take effect.
 */
package com.huawei.support.icslite.controller.navi;

import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;
import com.huawei.support.icslite.business.ics.navi.constant.IcsNaviLogConstants;
import com.huawei.support.icslite.business.ics.navi.dto.IcsTopicDto;
import com.huawei.support.icslite.business.ics.navi.dto.query.IcsTopicQuery;
import com.huawei.support.icslite.business.ics.navi.service.IcsNaviBusiness;
import com.huawei.support.icslite.business.ics.navi.service.impl.IcsNaviBusinessHandler;
import com.huawei.support.icslite.business.ics.topic.service.IcsTopicBusiness;
import com.huawei.support.icslite.dto.RequestTopicDto;
import com.huawei.support.icslite.i18n.init.I18nResources;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * ICS文档 导航树前端交互类
 *
 */
@Controller
@Validated
@RequestMapping("ics")
@GranulationTag("ICS Lite")
class IcsNaviViewController {

    // 获取导航
    @GetMapping(value = "/getnavi.do",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getNaviInfo(
        @Validated({IcsNaviBusiness.class, IcsTopicBusiness.class}) RequestTopicDto requestTopicDto) {
        // The query carries docid, redocid, position, pidid, topicid and qms together. This
        // endpoint also validates the IcsTopicBusiness group, which the other DTO endpoints here
        // do not.
        IcsTopicQuery icsTopicQuery = new IcsTopicQuery()
            .setDocId(requestTopicDto.getDocid())
            .setReDocId(requestTopicDto.getRedocid())
            .setPosition(requestTopicDto.getPosition())
            .setPidId(requestTopicDto.getPidid())
            .setTopicId(requestTopicDto.getTopicid())
            .setQms(requestTopicDto.getQms());
        final String naviSource =
            IcsNaviBusinessHandler.getInstance().getAll(icsTopicQuery);
        return getStringServiceResponse(naviSource);
    }

    @GetMapping(value = "/navi/getonetopic",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<IcsTopicDto> getOneTopic(
        @Validated(IcsNaviBusiness.class) RequestTopicDto requestTopicDto) {
        // Only the document id and topic URL are set; the remaining query fields keep whatever
        // IcsTopicQuery defaults to.
        IcsTopicQuery icsTopicQuery = new IcsTopicQuery()
            .setDocId(requestTopicDto.getDocid())
            .setTopicUrl(requestTopicDto.getTopicurl());
        IcsTopicDto icsTopicDto = IcsNaviBusinessHandler.getInstance().getTopicFromNavi(icsTopicQuery);
        // The handler's result is wrapped as success without any status check, unlike the string
        // endpoints.
        return ServiceResponse.getSuccResponse(icsTopicDto);
    }

    // 获取子树
    @GetMapping(value = "/getchilds.do",
        consumes = {"application/x-www-form-urlencoded"},
        produces = "application/json")
    @ResponseBody
    public ServiceResponse<String> getNaviSource(
        @Validated(IcsNaviBusiness.class) RequestTopicDto requestTopicDto) {
        // Arguments go in the order docid, redocid, pidid, position.
        final String naviSource =
            IcsNaviBusinessHandler.getInstance().getChilds(requestTopicDto.getDocid(),
                requestTopicDto.getRedocid(), requestTopicDto.getPidid(), requestTopicDto.getPosition());
        return getStringServiceResponse(naviSource);
    }

    // 获取当前子树导航数据
    @GetMapping(value = "/getnavibytopicurl",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getNaviByTopicUrl(
        @Validated(IcsNaviBusiness.class) RequestTopicDto requestTopicDto) {
        // Uses the same identifiers as getChilds, but a topic URL replaces the position to locate
        // the subtree.
        final String naviSource = IcsNaviBusinessHandler.getInstance()
            .getByTopicUrl(requestTopicDto.getDocid(), requestTopicDto.getRedocid(),
                requestTopicDto.getPidid(), requestTopicDto.getTopicurl());
        return getStringServiceResponse(naviSource);
    }

    // ICS导航数据处理
    private ServiceResponse<String> getStringServiceResponse(String data) {
        // Unlike the HDX controller, there is no blank-to-error substitution here. Only an exact
        // match with one of the three status constants picks a non-success branch, and every other
        // value is returned as data. Matched statuses are parsed as integers for the code, so they
        // must be numeric.
        ServiceResponse<String> rst;
        if (StringUtils.equals(IcsNaviLogConstants.STATUS_CREATING, data)) {
            rst = ServiceResponse.getServiceResponse(I18nResources.INSTANCE.getValueByKey(
                "navi.tips.status.creating"), Integer.parseInt(data));
        } else if (StringUtils.equals(IcsNaviLogConstants.STATUS_FAILED, data)
            || StringUtils.equals(IcsNaviLogConstants.STATUS_ERROR, data)) {
            rst = ServiceResponse.getServiceResponse(I18nResources.INSTANCE.getValueByKey(
                "navi.tips.status.fail"), Integer.parseInt(data));
        } else {
            rst = ServiceResponse.getSuccResponse(data);
        }
        return rst;
    }

    /**
     * 获取文档一级导航
     *
     * @param docId 文档ID
     * @return 一级导航
     */
    @GetMapping(value = "/navi/getfirstnav",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<List<IcsDocnavTreeDto>> getFirstLevelNav(
        @NotBlank @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$") String docId) {
        List<IcsDocnavTreeDto> firstLevelNavs = IcsNaviBusinessHandler.getInstance().getFirstLevelNav(docId);
        return ServiceResponse.getSuccResponse(firstLevelNavs);
    }
}
