/*
 * Two GET endpoints under /sys/message: one returns the pushed message data from
 * MessageServiceHandler, the other answers success without doing any work.
 */
package com.huawei.support.icslite.controller.preferences;

import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.preferences.dto.MessageDataDto;
import com.huawei.support.icslite.business.preferences.serviceimpl.MessageServiceHandler;

import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 消息推送控制器
 */
@Controller
@RequestMapping("/sys/message")
@GranulationTag({"ICS Lite", "XLite"})
public class MessageController {

    /**
     * 消息推送获取数据接口
     * @return 服务响应消息
     */
    @GetMapping(value = "/getmessageresult", produces = {"application/json; charset=UTF-8"})
    @ResponseBody
    public ServiceResponse<Object> getMessageResult() {
        List<MessageDataDto> messageDatas = MessageServiceHandler.getInstance().getMessageData();
        // The response is built from the SUCCESS message and code, with the handler's list as its
        // data whether the list is empty or not.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(),
                messageDatas);
    }

    /**
     * 校验消息推送是否获取数据接口
     * @return 服务响应消息
     */
    @GetMapping(value = "/check", produces = {"application/json; charset=UTF-8"})
    @ResponseBody
    public ServiceResponse<Object> getMessageCheck() {
        // No handler is called, so a success here only shows that the endpoint answered.
        return ServiceResponse.getSuccess();
    }
}
