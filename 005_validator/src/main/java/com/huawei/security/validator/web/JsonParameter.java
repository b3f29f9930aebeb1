/*
 * Turns a JSON request body into a map from field path to values for validation. getAllParamInfo
 * can first run the configured pre-checker and a duplicate-key check. It then parses the text,
 * seeds the map with the configured check lists and walks the parsed data into that map. The body
 * is rejected when the walk records a failed consistency result.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.util.JsonParseFactory;
import com.huawei.security.validator.util.JsonParseInterface;
import com.huawei.security.validator.util.JsonUtil;
import com.huawei.security.validator.util.OrgJsonProcess;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON类型参数
 *
 */
public class JsonParameter extends Parameter {
    /**
     * Read from the shared configuration cache when each instance is created.
     */
    private final CommonConfigsBean commonConfigBean = FileCache.getInstance().getCommonConfigsBean();

    /**
     * Set only by the four-argument constructor; the pre-check reads its per-rule object limit
     * from it.
     */
    private ValidateRuleBean validateRuleBean;

    private String jsonString;

    /**
     * 初始化JSON参数对象
     *
     * @param request Http请求
     * @param requestUri  请求路径
     */
    public JsonParameter(HttpServletRequest request, String jsonObject, String requestUri) {
        super(requestUri, request.getCharacterEncoding());
        this.jsonString = jsonObject;
    }

    /**
     * 初始化JSON参数对象（兼容校验）
     *
     * @param validateRuleBean 校验配置类
     * @param request Http请求
     * @param requestUri  请求路径
     */
    public JsonParameter(ValidateRuleBean validateRuleBean, HttpServletRequest request, String jsonObject, String requestUri) {
        super(requestUri, request.getCharacterEncoding());
        this.validateRuleBean = validateRuleBean;
        this.jsonString = jsonObject;
    }

    @Override
    public Object[] getParameterValue(String key) {
        // Every key gives an empty array; this class returns JSON values only through
        // getAllParamInfo.
        return new Object[0];
    }

    /**
     * 解析json数据
     *
     * @param needCheckParamList   配置文件需要检测的参数
     * @param noNeedCheckParamList 配置文件不需要检测的参数
     * @return Map
     */
    public Map<String, List<String>> getAllParamInfo(List<String> needCheckParamList, List<String> noNeedCheckParamList)
            throws ParseRequestDataException, ValidateException {
        Map<String, List<String>> dataMap = new HashMap<>(16);
        // 判断是否启用了前置检查Json的特性
        if (commonConfigBean.isJsonPreCheck()) {
            // This path needs the constructor that takes validateRuleBean; the limit may be
            // Integer.MIN_VALUE, which the checkers in this package read as "use the configured
            // maximum".
            int maxObjSize = validateRuleBean.getMaxObjSize();
            JsonChecker jsonChecker = JsonCheckerFactory.getJsonChecker();
            if (!jsonChecker.preCheck(jsonString, maxObjSize)) {
                // 异常信息不能含有真实Json数据，不然会被暴力破解校验后盲猜
                throw new ValidateException("JSON data pre check failed.");
            }
        }
        JsonParseInterface jsonParser = JsonParseFactory.getJsonParser();
        // json key重复检查
        if (!commonConfigBean.isAllowDuplicateKey()) {
            OrgJsonProcess.checkJsonDuplicateKey(jsonString);
        }
        // Parsing happens only after both checks have passed, so rejected bodies are not parsed
        // here.
        Object json = jsonParser.getJsonObject(jsonString);
        // An empty document returns an empty map before the check lists are seeded.
        if (jsonParser.isEmptyJson(json)) {
            return dataMap;
        }
        // 初始化需要检测的参数列表
        JsonUtil.initCheckParamList(needCheckParamList, noNeedCheckParamList, dataMap);

        // 获取json所有字段及其对应的值
        jsonParser.traverseJsonData(json, dataMap, "");

        // 校验jsonPath的一致性结果
        if (dataMap.get("checkResult#@#").get(0).equals("1")) {
            // cleanCheckParamList runs before both the throw and the normal return, so every exit
            // after the walk goes through it.
            JsonUtil.cleanCheckParamList(dataMap);
            throw new ValidateException("JSON data consistency check failed.");
        }

        JsonUtil.cleanCheckParamList(dataMap);
        return dataMap;
    }
}
