package com.huawei.support.icslite.controller.preferences;

import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.preferences.serviceimpl.StatementServiceHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Statement Service controller
 */

@Controller
@Validated
@RequestMapping("/sys")
@GranulationTag({"ICS Lite", "XLite"})
public class StatementServiceController {

	// Used only to read the servlet context path in addOrUpdatePrivacy.
	@Autowired
	private HttpServletRequest request;

	/**
	 * get copyRight Page from file
	 *
	 * @return copyRightPage
	 */
	@GetMapping(value = "/copyright/copyrightpage", produces = "application/json; charset=UTF-8")
	@ResponseBody
	public ServiceResponse<String> copyRightPage() {
		// Statement texts come straight from the handler and are wrapped in a success response
		// without any change.
		return ServiceResponse.getSuccResponse(StatementServiceHandler.getInstance().getCopyRightContent());
	}

	/**
	 * get privacy Page from file
	 *
	 * @return privacy content
	 */
	@GetMapping(value = "/privacy/privacypage", produces = "application/json; charset=UTF-8")
	@ResponseBody
	public ServiceResponse<String> privacyPage() {
		String privacyContent = StatementServiceHandler.getInstance().getPrivacyContent();
		return ServiceResponse.getSuccResponse(privacyContent);
	}

	/**
	 * add or update privacy to db
	 *
	 * @param privacyStatus status
	 * @return the context path of the application
	 */
	@PostMapping(value = "/privacy/addOrUpdate", produces = "application/json; charset=UTF-8",
	             consumes = "application/json")
	@ResponseBody
	public ServiceResponse<Map<String, String>> addOrUpdatePrivacy(@RequestBody @NotBlank @Pattern(regexp = "^[01]$")
			                                                               String privacyStatus) {
		// The status must be exactly "0" or "1"; it is saved first and the cache refreshed
		// afterwards, so later isPrivacyAgree and isResign calls see the new value.
		StatementServiceHandler.getInstance().addOrUpdatePrivacy(privacyStatus);
		// Update Cache
		StatementServiceHandler.getInstance().privacyStatusCacheUpdate();
		Map<String, String> resultMap = new HashMap<>();
		// The context path is "" when the application is deployed at the root, or a value such as
		// "/app" otherwise, so the client can build URLs relative to the deployment.
		String relativePath = request.getServletContext().getContextPath();
		resultMap.put("relativePath", relativePath);
		return ServiceResponse.getSuccResponse(resultMap);
	}

	/**
	 * if user agree Statement
	 *
	 * @return bool
	 */
	@GetMapping(value = "/privacy/isAgree", produces = "application/json; charset=UTF-8")
	@ResponseBody
	public ServiceResponse<String> isPrivacyAgree() {
		// The agreement flag is sent as the string "true" or "false", whereas isResign sends a
		// Boolean.
		return ServiceResponse.getSuccResponse(Boolean.toString(StatementServiceHandler.getInstance().isPrivacyAgree()));
	}

	/**
	 * check if user needs to re-signing statement
	 *
	 * @return bool
	 */
	@GetMapping(value = "/privacy/isResign", produces = "application/json; charset=UTF-8")
	@ResponseBody
	public ServiceResponse<Boolean> isResign() {
		return ServiceResponse.getSuccResponse(StatementServiceHandler.getInstance().isResign());
	}

	/**
	 * Update cache after user has finished signing statement.
	 *
	 * @return bool
	 */
	@PostMapping(value = "/privacy/cache/update", consumes = "application/json",
	             produces = "application/json; charset=UTF-8")
	@ResponseBody
	public ServiceResponse<Boolean> privacyCacheUpdate() {
		// Runs the same cache refresh as addOrUpdatePrivacy without writing any status, and
		// returns the handler's boolean result.
		return ServiceResponse.getSuccResponse(StatementServiceHandler.getInstance().privacyStatusCacheUpdate());

	}

	/**
	 * close the whole application
	 *
	 */
	@PostMapping(value = "/privacy/closeapp", produces = "application/json; charset=UTF-8")
	public void closeApp() {
		// Shutdown is left entirely to exitApp; this method builds no response body.
		IcsCommonServiceHandler.getInstance().exitApp();
	}
}
