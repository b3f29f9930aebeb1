package com.huawei.support.icslite.controller.ad;

import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.ad.dto.AdInfo;
import com.huawei.support.icslite.business.ad.service.impl.AdBusinessHandler;

import java.util.Optional;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 广告对外控制器.
 *
 */
@Controller
@RequestMapping("/ad")
@GranulationTag({"ICS Lite", "XLite"})
public class AdController {
    /**
     * 获取广告内容.
     *
     * @return 广告数据
     */
    @GetMapping(value = "/getadinfo.do", produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<AdInfo> getInfo() {
        // 广告查询
        Optional<AdInfo> adInfo = AdBusinessHandler.getInstance().getAdInfo();

        // 返回结果
        return ServiceResponse.getSuccResponse(adInfo.orElse(null));
    }
}
