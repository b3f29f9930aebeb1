/*
 * Validates one XML request against a ValidateRuleBean, choosing between two paths. When
 * isAllParamCheck approves the rule together with the configured XML all-param flag, the
 * configured parameters go through xmlParamValidator and then a parameter count check. Otherwise
 * each configured parameter is validated by name with no count check. Both paths first fetch the
 * parameter list for the request's parameter set and run the XML entity check, collecting outcomes
 * in a result map created fresh for each call. The rule bean and PublicData are fixed at
 * construction and shared by every call.
 */
package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.bean.XMLParamNumberCheckBean;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.web.XmlParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * xml处理
 *
 */
public class XmlProcessValidate extends AbstractProcessValidate {
    /**
     * Initial capacity given to each per-call result map; it only sizes the map and does not cap
     * the number of entries.
     */
    private static final int RESULT_MAP_SIZE = 8;

    /**
     * Rule set that supplies both the parameter list and the XML entity list, each looked up by
     * the request's parameter set name.
     */
    private ValidateRuleBean validateObject;

    /**
     * Supplies the parameter set name and is passed on to the inherited checks.
     */
    private PublicData publicData;

    /**
     * 构造器
     *
     * @param validateRuleBean Config信息
     * @param publicData 公共数据
     */
    public XmlProcessValidate(ValidateRuleBean validateRuleBean, PublicData publicData) {
        validateObject = validateRuleBean;
        this.publicData = publicData;
    }

    /**
     * XML数据校验
     *
     * @param paramObject 待校验xml数据
     * @throws ParamValueValidateFailException 参数不合规则
     * @throws ParseRequestDataException 解析请求数据失败
     * @throws ValidateException 校验失败
     */
    @Override
    public void validatorParam(Parameter paramObject) throws ParamValueValidateFailException,
            ParseRequestDataException, ValidateException {
        XmlParameter xmlParameter;
        // Only XmlParameter carries the parsed XML and node info used below; any other Parameter
        // subtype, or null, is rejected with ValidateException.
        if (paramObject instanceof XmlParameter) {
            xmlParameter = (XmlParameter) paramObject;
        } else {
            throw new ValidateException("The parameter type is not as expected.");
        }
        if (isAllParamCheck(validateObject, configsBean.isXmlAllParamCheck())) {
            // 执行数目校验
            HashMap<String, ValidatorResult> resultMap = new HashMap<String, ValidatorResult>(RESULT_MAP_SIZE);
            List<BasicParamConfigBean> noteList;
            try {
                noteList = validateObject.getParamList(publicData.getRequestParamSetName());
            } catch (ValidateException ex) {
                // A failed list lookup is recorded in resultMap through validateExceptionProcess
                // instead of being thrown. The null list then makes the field and count checks
                // skip, while the entity check below still runs.
                validateExceptionProcess(resultMap, ex);
                noteList = null;
            }

            // 1、对XML实体进行独立判断
            validateXmlEntity(validateObject.getXMLEntityParamList(publicData.getRequestParamSetName()), publicData,
                    LogUtils.isContainXmlEntity(xmlParameter.getXmlData()), resultMap);

            // 2、对当前请求中所有字段进行校验。
            Map<String, XMLParamNumberCheckBean> xmlNodeMap = xmlParameter.getAllParamInfo();
            if (noteList != null) {
                // xmlNodeMap from getAllParamInfo is passed to both calls, so the count check sees
                // the same nodes the field validation used.
                xmlParamValidator(noteList, xmlNodeMap, xmlParameter, resultMap, publicData);
                checkXmlParamNumber(validateObject, xmlNodeMap, xmlParameter, noteList);
            }
        } else {
            // 2、不进行数目校验
            validateParamNoCheckNumber(xmlParameter);
        }
    }

    /**
     * 不进行Xml的参数数目校验
     *
     * @param xmlParameter Xml数据
     * @throws ValidateException 异常
     * @throws ParseRequestDataException 解析请求数据失败
     * @throws ParamValueValidateFailException 参数不合规则
     */
    private void validateParamNoCheckNumber(XmlParameter xmlParameter) throws ValidateException,
            ParamValueValidateFailException, ParseRequestDataException {
        HashMap<String, ValidatorResult> resultMap = new HashMap<String, ValidatorResult>(RESULT_MAP_SIZE);
        List<BasicParamConfigBean> xmlNoteList;
        try {
            xmlNoteList = validateObject.getParamList(publicData.getRequestParamSetName());
        } catch (ValidateException ex) {
            // Same recovery as the counted path: the lookup failure is recorded, and the entity
            // check still runs with a null list.
            validateExceptionProcess(resultMap, ex);
            xmlNoteList = null;
        }
        // 1、对XML实体进行独立判断
        validateXmlEntity(validateObject.getXMLEntityParamList(publicData.getRequestParamSetName()), publicData,
                LogUtils.isContainXmlEntity(xmlParameter.getXmlData()), resultMap);

        // 2、对当前请求中所有字段进行校验。
        if (xmlNoteList != null) {
            // Configured parameters are checked in list order, each against the same resultMap.
            for (BasicParamConfigBean basicParamConfigBean : xmlNoteList) {
                validatorParam(xmlParameter, resultMap, basicParamConfigBean);
            }
        }
    }

    /**
     * 校验参数
     *
     * @param xmlParameter xml对象
     * @param resultMap 校验结果集合
     * @param basicParamConfigBean 参数校验信息
     * @throws ParseRequestDataException 解析请求数据失败
     * @throws ParamValueValidateFailException 参数不合规则
     * @throws ValidateException 校验失败
     */
    private void validatorParam(XmlParameter xmlParameter, HashMap<String, ValidatorResult> resultMap,
            BasicParamConfigBean basicParamConfigBean) throws ParseRequestDataException,
            ParamValueValidateFailException, ValidateException {
        // Other BasicParamConfigBean subtypes fall through without any check.
        if (basicParamConfigBean instanceof ParameterConfigBean) {
            ParameterConfigBean parameterObject = (ParameterConfigBean) basicParamConfigBean;
            boolean isRequire = parameterObject.isRequired();
            String paramName = parameterObject.getName();
            ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());
            // Collects every value the XML holds under this name, so a repeated node yields
            // several values that are passed on together.
            List<String> paramValueList = xmlParameter.parseXmlValue(paramName);
            // isNeedCheck receives the required flag, the found values, the error and resultMap; a
            // false answer ends this parameter without value validation.
            if (!isNeedCheck(isRequire, paramName, paramValueList, error, resultMap)) {
                return;
            }
            validateParam(paramName, parameterObject, paramValueList, publicData, resultMap);
        }
    }
}
