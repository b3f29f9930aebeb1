/*
 * Exposes JSON endpoints that return navigation tree data for a document: the initial tree, a
 * sublist at a position, the subtree for a topic URL, and a reload trigger. Each request DTO is
 * bound from request parameters and checked against the HdxTopicBusiness validation group before
 * the call reaches the singleton HdxNaviBusinessHandler. The three read endpoints pass the
 * handler's string result through getStringServiceResponse, which turns status strings into
 * localized failure or in-progress responses and anything else into a success payload.
 */
package com.huawei.support.icslite.controller.navi;

import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.hdx.navi.constant.HdxNaviConstants;
import com.huawei.support.icslite.business.hdx.navi.service.impl.HdxNaviBusinessHandler;
import com.huawei.support.icslite.business.hdx.topic.service.HdxTopicBusiness;
import com.huawei.support.icslite.business.ics.navi.constant.IcsNaviLogConstants;
import com.huawei.support.icslite.dto.RequestHdxTopicDto;
import com.huawei.support.icslite.i18n.init.I18nResources;

import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 鸿蒙文档 导航树前端交互类
 *
 */
@Controller
@Validated
@RequestMapping("/hdx")
@GranulationTag("ICS Lite")
class HdxNaviViewController {

    /**
     * 获取导航初始数据
     *
     * @param requestTopicDto topicDto对象
     * @return 服务响应实体
     */
    @GetMapping(value = "/getnavi.do", consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getNaviInitSource(@Validated(HdxTopicBusiness.class)
                                                     RequestHdxTopicDto requestTopicDto) {
        // Only docid and topicid are passed on; other DTO fields are ignored here.
        final String naviSource =
            HdxNaviBusinessHandler.getInstance().getInitNavis(requestTopicDto.getDocid(), requestTopicDto.getTopicid());
        return getStringServiceResponse(naviSource);
    }

    // 获取导航
    @GetMapping(value = "/navi.do",
        consumes = {"application/x-www-form-urlencoded"},
        produces = "application/json")
    @ResponseBody
    public ServiceResponse<String> getNaviSource(
        @Validated(HdxTopicBusiness.class) RequestHdxTopicDto requestTopicDto) {
        // Here the position field, not topicid, picks which sublist is returned.
        final String naviSource =
            HdxNaviBusinessHandler.getInstance().getSublist(requestTopicDto.getDocid(), requestTopicDto.getPosition());
        return getStringServiceResponse(naviSource);
    }

    // 获取当前子树导航数据
    @GetMapping(value = "/navi/getnavibytopicurl",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getNaviByTopicUrl(
        @Validated(HdxTopicBusiness.class) RequestHdxTopicDto requestTopicDto) {
        final String naviSource = HdxNaviBusinessHandler.getInstance()
            .getNaviByTopicUrl(requestTopicDto.getDocid(), requestTopicDto.getTopicurl());
        return getStringServiceResponse(naviSource);
    }

    // 重新加载导航信息
    @PostMapping(value = "/navi/reinitializenav",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> reinitializeNavigation(
        @Validated(HdxTopicBusiness.class) RequestHdxTopicDto requestTopicDto) {
        // A count above 1 is answered with the REENTER_FAILED code and no data, while 0 or 1
        // counts as success.
        int times = HdxNaviBusinessHandler.getInstance().reinitializeNavigation(requestTopicDto.getDocid());
        if (times > 1) {
            return ServiceResponse.getServiceResponse(null, IcsNaviLogConstants.REENTER_FAILED);
        }
        return ServiceResponse.getSuccess();
    }

    // 鸿蒙云服务导航数据处理
    private ServiceResponse<String> getStringServiceResponse(String naviSource) {
        // A null or blank result is replaced by STATUS_ERROR, so it lands in the failure branch
        // below instead of being sent as success data.
        String data = StringUtils.isNotBlank(naviSource) ? naviSource : HdxNaviConstants.STATUS_ERROR;
        ServiceResponse<String> rst;
        if (StringUtils.equals(HdxNaviConstants.STATUS_CREATING, data)) {
            // The status string itself becomes the response code via Integer.parseInt, so the
            // status constants must hold numeric text or this throws NumberFormatException.
            rst = ServiceResponse.getServiceResponse(I18nResources.INSTANCE.getValueByKey(
                "navi.tips.status.creating"), Integer.parseInt(data));
        } else if (StringUtils.equals(HdxNaviConstants.STATUS_FAILED, data)
            || StringUtils.isBlank(data) || StringUtils.equals(HdxNaviConstants.STATUS_ERROR, data)) {
            // An explicit failure status and the substituted error status share the fail message.
            // For example, a null naviSource becomes STATUS_ERROR above, and its parsed value
            // becomes the code.
            rst = ServiceResponse.getServiceResponse(I18nResources.INSTANCE.getValueByKey(
                "navi.tips.status.fail"), Integer.parseInt(data));
        } else {
            // Any other non-blank string is treated as the navigation payload.
            rst = ServiceResponse.getSuccResponse(data);
        }
        return rst;
    }

}
