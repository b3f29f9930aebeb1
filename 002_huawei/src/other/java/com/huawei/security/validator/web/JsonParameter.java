/*
 * Holds the body of a JSON request and turns it into a map from parameter names to value lists for
 * validation. getAllParamInfo runs its steps in order: an optional structural pre-check against an
 * object-count limit, an optional duplicate-key check, parsing, and then a traversal. The
 * traversal fills the map from lists seeded by the names to check and the names to skip.
 * Single-key lookups return an empty array, so all values come through getAllParamInfo.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 封装JSON提交的Http Servlet请求参数.
 */
public class JsonParameter extends Parameter {
    /**
     * Read once per instance from the shared file cache. Its flags turn the pre-check and
     * duplicate-key steps on or off.
     */
    private final CommonConfigsBean commonConfigBean = FileCache.getInstance().getCommonConfigsBean();

    private ValidateRuleBean validateRuleBean;

    private String jsonString;

    /**
     * 默认构造函数.
     *
     * @param request request
     * @param jsonObject 请求数据
     */
    public JsonParameter(HttpServletRequest request, String jsonObject, String requestUri) {
        super(requestUri, request.getCharacterEncoding());
        this.jsonString = jsonObject;
    }

    public JsonParameter(ValidateRuleBean valdateRuleBean, HttpServletRequest request, String jsonObject,
            String requestUri) {
        super(requestUri, request.getCharacterEncoding());
        this.validateRuleBean = valdateRuleBean;
        this.jsonString = jsonObject;
    }

    @Override
    public Object[] getParameterValue(String key) {
        return new Object[0];
    }

    /**
     * 获取所有的与规则配置的待校验属性一致的参数.
     *
     * @param needCheckParamList 待校验属性
     * @param noNeedCheckParamList 不待校验属性
     * @return Map
     * @throws ParseRequestDataException 请求解析异常
     * @throws ValidateException 校验失败异常
     */
    public Map<String, List<String>> getAllParamInfo(List<String> needCheckParamList, List<String> noNeedCheckParamList)
            throws ParseRequestDataException, ValidateException {
        Map<String, List<String>> dataMap = new HashMap<>(16);
        if (commonConfigBean.isJsonPreCheck()) {
            // Only the four-argument constructor sets the rule bean, so pre-checking relies on
            // that constructor.
            int maxObjSize = validateRuleBean.getMaxObjSize();
            JsonChecker jsonChecker = JsonCheckerFactory.getJsonChecker();
            boolean jsonPreCheck = jsonChecker.preCheck(jsonString, maxObjSize);
            if (!jsonPreCheck) {
                throw new ValidateException("JSON data pre check failed.");
            }
        }
        JsonParseInterface jsonParser = JsonParseFactory.getJsonParser();
        if (!commonConfigBean.isAllowDuplicateKey()) {
            OrgJsonProcess.checkJsonDuplicateKey(jsonString);
        }
        Object json = jsonParser.getJsonObject(jsonString);
        // 判空
        if (jsonParser.isEmptyJson(json)) {
            // An empty parsed document returns the empty map before the check lists are seeded.
            return dataMap;
        }

        JsonUtil.initCheckParamList(needCheckParamList, noNeedCheckParamList, dataMap);

        // 遍历处理json数据并获取所有的需要检测的参数信息
        jsonParser.traverseJsonData(json, dataMap, "");

        // The traversed map carries a "checkResult#@#" entry, and a first value of "1" fails the
        // request.
        if (dataMap.get("checkResult#@#").get(0).equals("1")) {
            // cleanCheckParamList runs on both the failure path and the success path.
            JsonUtil.cleanCheckParamList(dataMap);
            throw new ValidateException("JSON data consistency check failed.");
        }

        JsonUtil.cleanCheckParamList(dataMap);

        return dataMap;
    }
}
