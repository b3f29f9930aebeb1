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
 * XML data verification process regulator. This is an inheritance {@link AbstractProcessValidate} class.
 */
public class XmlProcessValidate extends AbstractProcessValidate {
    /**
     * Initial capacity of the result map; a HashMap grows past it if needed.
     */
    private static final int RESULT_MAP_SIZE = 8;
    private ValidateRuleBean validateObject;
    private PublicData publicData;

    /**
     * Construction method.
     *
     * @param obj        Verification rule bean.
     * @param publicData Public information in the validation.
     */
    public XmlProcessValidate(ValidateRuleBean obj, PublicData publicData) {
        super();
        this.validateObject = obj;
        this.publicData = publicData;
    }

    /**
     * Parameter verification information.
     *
     * @param paramObject A parameter object.
     * @throws ParamValueValidateFailException A verification exception occurred.
     * @throws ParseRequestDataException       An exception occurred during request parsing.
     * @throws ValidateException               An exception occurred during verification.
     */
    @Override
    public void validatorParam(Parameter paramObject)
            throws ParamValueValidateFailException, ParseRequestDataException, ValidateException {
        XmlParameter xmlParameter = null;
        if (paramObject instanceof XmlParameter) {
            xmlParameter = (XmlParameter) paramObject;
        } else {
            // Any other Parameter subtype is rejected, not skipped.
            throw new ValidateException("The parameter type is not as expected.");
        }

        // Full check
        if (isAllParamCheck(validateObject, configsBean.isXmlAllParamCheck())) {
            HashMap<String, ValidatorResult> resultMap = new HashMap<String, ValidatorResult>(RESULT_MAP_SIZE);
            List<BasicParamConfigBean> noteList = null;
            try {
                // If validateExceptionProcess returns, noteList stays null. The entity check below
                // then still runs, but node and count checks are skipped.
                noteList = validateObject.getParamList(publicData.getRequestParamSetName());
            } catch (ValidateException ex) {
                validateExceptionProcess(resultMap, ex);
            }

            // Verify the XML entity.
            validateXmlEntity(validateObject.getXMLEntityParamList(publicData.getRequestParamSetName()),
                    publicData, LogUtils.isContainXmlEntity(xmlParameter.getXmlData()), resultMap);

            // Obtain all XML configuration parameter nodes and verify each node.
            Map<String, XMLParamNumberCheckBean> xmlNodeMap = xmlParameter.getAllParamInfo();
            // Value validation runs before the count check, so a bad value is reported even when
            // the node count would also fail.
            if (noteList != null) {
                xmlParamValidator(noteList, xmlNodeMap, xmlParameter, resultMap, publicData);
                checkXmlParamNumber(validateObject, xmlNodeMap, xmlParameter, noteList);
            }
        } else {
            // Verify the configured parameters without checking the parameter number.
            validateParamNoCheckNumber(xmlParameter);
        }
    }

    /**
     * Parameter verification information. The parameter number is not checked, and the abnormal parameter is
     * allowed to pass.
     *
     * @param xmlParameter Parameter verification information.
     * @throws ValidateException               Abnormal system.
     * @throws ParamValueValidateFailException Verify the abnormality.
     * @throws ParseRequestDataException       XML parsing exception.
     */
    private void validateParamNoCheckNumber(XmlParameter xmlParameter)
            throws ValidateException, ParamValueValidateFailException, ParseRequestDataException {
        // Store the verification result.
        HashMap<String, ValidatorResult> resultMap = new HashMap<String, ValidatorResult>(RESULT_MAP_SIZE);
        List<BasicParamConfigBean> xmlNoteList = null;
        try {
            // If validateExceptionProcess returns, xmlNoteList stays null and only the entity
            // check runs.
            xmlNoteList = validateObject.getParamList(publicData.getRequestParamSetName());
        } catch (ValidateException ex) {
            validateExceptionProcess(resultMap, ex);
        }
        // The entity check runs before any parameter, so a rejected entity stops the request
        // before values are read.
        validateXmlEntity(validateObject.getXMLEntityParamList(publicData.getRequestParamSetName()),
                publicData, LogUtils.isContainXmlEntity(xmlParameter.getXmlData()), resultMap);
        if (xmlNoteList != null) {
            for (BasicParamConfigBean basicParamConfigBean : xmlNoteList) {
                validatorParam(xmlParameter, resultMap, basicParamConfigBean);
            }
        }
    }

    /**
     * Three-argument private overload of the public method, chosen by signature. It handles one
     * configuration entry.
     */
    private void validatorParam(XmlParameter xmlParameter, HashMap<String, ValidatorResult> resultMap,
            BasicParamConfigBean basicParamConfigBean)
            throws ParseRequestDataException, ParamValueValidateFailException, ValidateException {
        // Entries of other types are ignored, and without the full check nothing reports them.
        if (basicParamConfigBean instanceof ParameterConfigBean) {
            ParameterConfigBean parameterObject = (ParameterConfigBean) basicParamConfigBean;
            boolean isRequire = parameterObject.isRequired();
            String paramName = parameterObject.getName();

            // The error information defined in the return configuration file
            ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(),
                    parameterObject.getErrorMessage());
            // The XML is looked up by the configured name on every call, once per configured
            // parameter.
            List<String> paramValueList = xmlParameter.parseXmlValue(paramName);
            // Check whether the parameter needs verification.
            if (!isNeedCheck(isRequire, paramName, paramValueList, error, resultMap)) {
                return;
            }

            // Verify the parameters.
            validateParam(paramName, parameterObject, paramValueList, publicData, resultMap);
        }
    }
}
