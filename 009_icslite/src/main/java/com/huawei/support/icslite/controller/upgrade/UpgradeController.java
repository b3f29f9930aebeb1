/*
 * Exposes software-upgrade actions over HTTP. Each handler delegates to the upgrade business
 * handler singleton, or to the common service handler for restarts, and wraps the result in a
 * ServiceResponse. When the upgrade check finds an upgrade, a SoftUpgradeMessage is posted to the
 * process-wide async event bus so that subscribers elsewhere can react. The version and progress
 * endpoints build maps that hold an "isUse" flag plus their own data, returned with the SUCCESS
 * code and message.
 */
package com.huawei.support.icslite.controller.upgrade;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.upgrade.dto.SoftUpgradeDto;
import com.huawei.support.icslite.business.upgrade.message.SoftUpgradeMessage;
import com.huawei.support.icslite.business.upgrade.serviceimpl.UpgradeBusinessHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.upgrade.dto.UpgradeInfoDto;

import jakarta.annotation.PostConstruct;
import jakarta.validation.constraints.NotBlank;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * ClassName: UpgradeController 功能说明：软件版本升级、刷新升级相关控制
 */
@Controller
@RequestMapping("/sys/upgrade")
@GranulationTag({"ICS Lite", "XLite"})
public class UpgradeController {
    // Taken once at class load from the shared utility, so this controller posts to the same bus
    // other components subscribe to; posting on an AsyncEventBus hands delivery to its executor
    // and does not wait for subscribers.
    private static final AsyncEventBus EVENT_BUS = EventBusUtils.INSTANCE.getEventBus();

    @PostConstruct
    public void init() {
        // Registration happens after Spring has built the bean, attaching this instance to the
        // shared bus.
        EVENT_BUS.register(this);
    }

    /**
     * 获取升级信息
     *
     * @return 升级信息
     */
    @ResponseBody
    @GetMapping(value = "/getupgradeinfo", produces = "application/json; charset=UTF-8")
    public ServiceResponse<Object> getUpgradeInfo() {
        UpgradeInfoDto checkUpgradeInfo = UpgradeBusinessHandler.getInstance().checkUpgradeInfo();
        // The tab message is posted only when isUpgrade is true; the upgrade info is returned in
        // both cases, and the async post does not hold up the response.
        if (checkUpgradeInfo.isUpgrade()) {
        	// 发送消息
            EVENT_BUS.post(new SoftUpgradeMessage("softUpgradeTab"));
        }
        return ServiceResponse.getSuccResponse(checkUpgradeInfo);
    }
    
    /**
     * 获取当前版本信息
     * @return 当前版本信息
     */
    @ResponseBody
    @GetMapping(value = "/getlitecurrentversion", produces = "application/json;charset=UTF-8")
    public ServiceResponse<Map<String, Object>> getLiteCurrentVersion() {
    	// The keys "isUse" and "currentVersion" are the names the client reads; each value comes
    	// from a separate handler call.
    	Map<String, Object> resultMap  = new HashMap<>();
    	resultMap.put("isUse", UpgradeBusinessHandler.getInstance().isUse());
    	resultMap.put("currentVersion", UpgradeBusinessHandler.getInstance().getLiteCurrentVersion());
    	// Built from the SUCCESS code and message explicitly, with the map as data.
    	return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
    			ResultCode.SUCCESS.getReusltCode(), resultMap);
    }

    /**
     * 升级到最新版本
     * @param restartNow 是否立即重启
     * @return 成功响应
     */
    @ResponseBody
    @GetMapping(value = "/upgradetolastestversion", produces = "application/json; charset=UTF-8")
    public ServiceResponse<String> upgradeToLastestVersion(boolean restartNow) {
        // restartNow is bound from the request parameter of the same name and passed straight to
        // the handler; the response is a plain success whatever upgradeProcess does.
        UpgradeBusinessHandler.getInstance().upgradeProcess(restartNow);
        return ServiceResponse.getSuccess();
    }

    /**
     * 打开升级器
     */
    @ResponseBody
    @PostMapping(value = "/reloadapp", consumes = "application/json", produces = "application/json")
    public void reloadApp() {
        // The method is void, so the response carries no body; the request only triggers opening
        // the upgrader.
        UpgradeBusinessHandler.getInstance().openUpgrader();
    }

    /**
     * 重启主程序
     */
    @ResponseBody
    @PostMapping(value = "/startapp", consumes = "application/json", produces = "application/json")
    public void startApp() {
        // The restart is delegated to the common service handler, not the upgrade handler.
        IcsCommonServiceHandler.getInstance().restartApp();
    }
    
    /**
     * 开启联网检查版本升级
     */
    @ResponseBody
	@PostMapping(value = "/refreshcheckupgrade", consumes = "application/json", produces = "application/json")
	public void refreshCheckUpgrade() {
    	// Turns on the online upgrade check; nothing is returned to the caller.
    	UpgradeBusinessHandler.getInstance().openNetworkCheckUpgrade();
	}
    
    /**
     * 更新低版本可用标志并设置不再提醒
     * @param lowVersionFlag 低版本可用
     */
	@ResponseBody
	@PostMapping(value = "/updatelowversionconfig", consumes = "application/json", produces = "application/json")
	public ServiceResponse<Boolean> updateLowVersionConfig(@RequestBody @NotBlank String lowVersionFlag){
		// The whole request body is taken as a raw string that must not be blank, and the
		// handler's boolean result is returned.
		return ServiceResponse.getSuccResponse(UpgradeBusinessHandler.getInstance()
				.updateLowVersionConfig(lowVersionFlag));
	}
	
	/**
	 * 软件升级过程展示
	 */
	@ResponseBody
	@GetMapping(value = "/refresh/process", consumes = "application/json", produces = "application/json")
    public ServiceResponse<Map<String, Object>> getProcess() {
		Map<String, Object> resultMap  = new HashMap<>();
		resultMap.put("isUse", UpgradeBusinessHandler.getInstance().isUse());
		// Progress percent and error code both come from one getProcess snapshot, while isUse is
		// read in a separate call just before it.
		SoftUpgradeDto softUpgradeDto = UpgradeBusinessHandler.getInstance().getProcess();
		resultMap.put("progressPercent", softUpgradeDto.getProgressPercent());
		resultMap.put("errorCode", softUpgradeDto.getErrorCode());
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(), resultMap);
    }
	
	/**
	 * 判断是否需要进行升级检查
	 * 
	 * @return true 检查,false 不检查
	 */
	@ResponseBody
	@GetMapping(value = "/refresh/check", produces = "application/json; charset=UTF-8")
	public ServiceResponse<Boolean> refreshCheck() {
		// The isPush result tells the client whether to run an upgrade check; true means check.
		return ServiceResponse.getSuccResponse(UpgradeBusinessHandler.getInstance().isPush());
	}
}
