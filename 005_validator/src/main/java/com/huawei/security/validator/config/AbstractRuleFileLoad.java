/*
 * Builds validation configuration from parsed dom4j XML documents. Per-URL param_validator nodes
 * become ValidateRuleBean entries keyed by request mapping. The common configuration document
 * fills a shared CommonConfigsBean and RootParamValidatorsBean, and template documents register
 * reusable parameter lists and validator groups in FileCache. addParamValidators walks each
 * param_validator: it builds the rule bean, resolves public validators, parses a default parameter
 * set plus any named parameter_validator_set children, rejects duplicate URL and method
 * registrations, and records the result in validateParamMap and validateRuleSizeMap. Template and
 * common documents must be parsed first, because parameter_template and publicvalidator references
 * are looked up in FileCache and in the common validators map.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ParameterConfigSet;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorBean;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.requestmapping.RequestMappingInfo;
import com.huawei.security.validator.requestmapping.RequestSpecificMappingInfo;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.RegExpExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;

/**
 * Base class for loading validate rule files
 *
 */
public abstract class AbstractRuleFileLoad {
    /**
     * Name given to the per-URL default parameter set, which holds parameters placed directly
     * under param_validator; each named set created later is linked to it as its parent.
     */
    private static final String DEFAULT_PARAM_CONFIG_SET_NAME = "";

    /**
     * Initial capacity for the alias-to-validators maps built from validators nodes; it only sizes
     * the HashMap and does not limit the number of aliases.
     */
    private static final int COMMON_VALIDATORS_MAP_SIZE = 32;

    /**
     * Initial capacity of the trimmed attribute map built for each validator element.
     */
    private static final int VALIDATOR_ATTRIBUTE_MAP_SIZE = 8;

    /**
     * Cap applied to the configured JSON nesting level; it is also reused as the initial capacity
     * of several working lists, where it sets no limit.
     */
    private static final int MAX_JSON_NESTING_LEVEL = 10;

    /**
     * Lower bound of the inclusive range accepted for the root stateCode attribute; with
     * MAX_STATE_CODE it admits 100 to 600, and anything else falls back to 400.
     */
    private static final int MIN_STATE_CODE = 100;

    private static final int MAX_STATE_CODE = 600;

    /**
     * Value lastIndexOf returns when the separator character does not occur in the path.
     */
    private static final int SYMBOLS_INDEX_NOT_EXIST = -1;

    private static final String FALSE_STR = "false";

    private static final String TRUE_STR = "true";

    /**
     * Inclusive maximum for a parameter or child parameter level; isLegalLevel accepts 0 to 10000.
     */
    private static final int LEVEL_UPPER_LIMIT = 10000;

    private static final Logger LOG = WSFValidatorLog.getLogger();

    String path;

    /**
     * Rule beans keyed by URL pattern, method list and data pattern. addParamValidators inserts
     * into it and checkUrlAndMethod scans its keys, so it must be non-null before any rule node is
     * added.
     */
    Map<RequestSpecificMappingInfo, ValidateRuleBean> validateParamMap;

    /**
     * For each key made of a URL and one method, holds the set of plain data patterns configured
     * for it; conversion patterns create the key but never add a pattern.
     */
    Map<String, Set<String>> validateRuleSizeMap;

    /**
     * Taken from FileCache when the loader is constructed; every add* method mutates this one
     * instance, and parseCommonConfigXml writes it back to FileCache so that later readers see the
     * merged settings.
     */
    private final CommonConfigsBean commonConfigBean = FileCache.getInstance().getCommonConfigsBean();

    /**
     * get the validate rule file path
     *
     * @return return the validate rule file path
     */
    public String getPath() {
        return path;
    }

    /**
     * set the validate rule file path
     *
     * @param path the validate rule file path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Load file configuration file to the Map object
     *
     * @throws ValidateException
     *             exception
     */
    public abstract void loadConfigFile() throws ValidateException;

    /**
     * get validate Map
     *
     * @return ValidateMap
     */
    public Map<RequestSpecificMappingInfo, ValidateRuleBean> getValidateMap() {
        // Returns the live map field itself, so callers see every entry added by later
        // addParamValidators calls.
        return validateParamMap;
    }

    /**
     * getValidateRuleSizeMap
     *
     * @return Map<String, Set<String>>
     */
    public Map<String, Set<String>> getValidateRuleSizeMap() {
        return validateRuleSizeMap;
    }

    /**
     * check file prefixAndSuffix
     *
     * @param filePath
     *            filePath
     * @return true, if file prefix and suffix right
     */
    boolean checkFilePrefixAndSuffix(String filePath) {
        String fileName = getFileName(filePath);
        // Matching is case-sensitive on the part after the last separator, e.g.
        // "conf/validate-rule-user.xml" yields "validate-rule-user.xml", which passes.
        return fileName.startsWith("validate-rule") && fileName.endsWith(".xml");
    }

    /**
     * check file prefixAndSuffix
     *
     * @param filePath
     *            filePath
     * @return true, if file prefix and suffix right
     */
    boolean checkTemplatePrefixAndSuffix(String filePath) {
        String fileName = getFileName(filePath);
        return fileName.startsWith("validate-template") && fileName.endsWith(".xml");
    }

    /**
     * check file prefixAndSuffix
     *
     * @param filePath
     *            filePath
     * @return true, if file prefix and suffix right
     */
    boolean checkValidatorsPrefixAndSuffix(String filePath) {
        String fileName = getFileName(filePath);
        return fileName.startsWith("validate-validator") && fileName.endsWith(".xml");
    }

    /**
     * Forward slash is tried first, so for "a\\b/c.xml" the result is "c.xml"; a backslash is only
     * searched when no forward slash exists.
     */
    private String getFileName(String filePath) {
        String fileName = "";
        if (filePath.lastIndexOf('/') != SYMBOLS_INDEX_NOT_EXIST) {
            fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
            return fileName;
        } else if (filePath.lastIndexOf('\\') != SYMBOLS_INDEX_NOT_EXIST) {
            fileName = filePath.substring(filePath.lastIndexOf('\\') + 1);
        }
        return fileName;
    }

    /**
     * Load configuration file and initialize bean value
     *
     * @param validateNote
     *            node
     * @return validatebean
     * @throws ValidateException
     *             exception
     */
    private ValidateRuleBean initValidateBean(Element validateNote) throws ValidateException {
        ValidateRuleBean validateBean = new ValidateRuleBean();

        // The URL is trimmed and one trailing slash is dropped, so "/api/user/" and "/api/user"
        // are stored as the same URL and later collide in the duplicate check.
        String url = validateNote.attributeValue("url").trim();
        LOG.info("[WSF-ParamValidate] Begin load config from: {}.", LogUtils.cleanLog(url));
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        validateBean.setUrl(url);

        // failpath, allParameterCheck and errorHandler are stored as read, without trimming or
        // checks; dom4j returns null for an absent attribute.
        validateBean.setFailPath(validateNote.attributeValue("failpath"));

        validateBean.setAllParameterCheck(validateNote.attributeValue("allParameterCheck"));

        validateBean.setErrorHandler(validateNote.attributeValue("errorHandler"));

        // Matched case-insensitively and normalized to a lowercase canonical value, e.g. "JSON"
        // becomes "json". Each conversion variant also records its underlying body format as the
        // conversion pattern. Any other value, including a missing attribute, is logged and
        // rejected.
        String dataPattern = validateNote.attributeValue("dataPattern");
        if ("json".equalsIgnoreCase(dataPattern)) {
            dataPattern = "json";
        } else if ("xml".equalsIgnoreCase(dataPattern)) {
            dataPattern = "xml";
        } else if ("form".equalsIgnoreCase(dataPattern)) {
            dataPattern = "form";
        } else if ("xml_conversion_form".equalsIgnoreCase(dataPattern)) {
            dataPattern = "xml_conversion_form";
            validateBean.setConversionDataPattern("xml");
        } else if ("json_conversion_form".equalsIgnoreCase(dataPattern)) {
            dataPattern = "json_conversion_form";
            validateBean.setConversionDataPattern("json");
        } else {
            LOG.error(
                "[WSF-ParamValidate] The param_validator node, url config:{}, dataPattern config is {}.",
                validateNote.attributeValue("url"), LogUtils.cleanLog(dataPattern));
            throw new ValidateException("The param_validator dataPattern config error.");
        }
        validateBean.setDataPattern(dataPattern);

        validateBean.setValidatorSetHandler(
            validateNote.attributeValue("validatorSetHandler"));
        // Parsed after the data pattern, so a bad dataPattern is reported before maxObjSize is
        // looked at.
        addMaxObjSize(validateNote, validateBean);

        return validateBean;
    }

    private void addMaxObjSize(Element validateNote, ValidateRuleBean validateBean) throws ValidateException {
        // A non-negative integer is stored as given. A missing, empty or negative value is stored
        // as Integer.MIN_VALUE. Text that is not a valid int, such as "10k" or "99999999999",
        // becomes a ValidateException wrapping the parse error.
        String maxObjSize = validateNote.attributeValue("maxObjSize");
        try {
            if (!EmptyUtils.isEmpty(maxObjSize)) {
                int size = Integer.parseInt(maxObjSize);
                if (size >= 0) {
                    validateBean.setMaxObjSize(size);
                } else {
                    validateBean.setMaxObjSize(Integer.MIN_VALUE);
                }
            } else {
                validateBean.setMaxObjSize(Integer.MIN_VALUE);
            }
        } catch (NumberFormatException ex) {
            LOG.error("[WSF-ParamValidate] The param_validator node, url config:{}, maxObjSize config is {}.",
                validateNote.attributeValue("url"), LogUtils.cleanLog(maxObjSize));
            throw new ValidateException("The param_validator maxObjSize config error.", ex);
        }
    }

    /**
     * loading validaters into bean objects.
     *
     * @param rootParam
     *            rootVaidator reference
     * @throws ValidateException
     *             exception
     */
    void addParamValidators(Element rootParam) throws ValidateException {
        // Nodes are processed in document order; an exception on any node aborts the rest, while
        // entries from earlier nodes stay in both maps.
        Iterator<Element> validateListNodes = rootParam.elementIterator("param_validator");

        while (validateListNodes.hasNext()) {
            Element validateNode = validateListNodes.next();
            // Required; it may list several methods separated by '|', e.g. "GET|POST".
            String method = validateNode.attributeValue("method");
            if (EmptyUtils.isEmpty(method)) {
                throw new ValidateException("The configuration validate rule method is null.");
            }
            ValidateRuleBean validateBean = initValidateBean(validateNode);
            String dataPattern = validateBean.getDataPattern();

            // Comma-separated aliases resolved once per node; the resulting validators are
            // appended to every parameter of the default set and of each named set of this node.
            String publicValidatorRef = validateNode.attributeValue("publicvalidator");
            List<ValidatorBean> publicValidatorList = getPublicValidators(publicValidatorRef);

            // url default parameterSetList
            ParameterConfigSet paramConfigSet = new ParameterConfigSet(DEFAULT_PARAM_CONFIG_SET_NAME);

            // The default set is filled from parameters placed directly under param_validator
            // before the named sets are built, because each named set takes it as its parent.
            parseParamValidatorSet(publicValidatorList, validateNode, validateBean, paramConfigSet, dataPattern);

            Iterator<Element> paramSetList = validateNode.elementIterator("parameter_validator_set");

            addParamValidator(validateBean, dataPattern, publicValidatorList, paramConfigSet, paramSetList);

            // Put the validate ULR address, the corresponding validater object,
            // request the way into the collection.
            String[] urlPattern = {validateBean.getUrl()};
            RequestSpecificMappingInfo mappingInfo = new RequestSpecificMappingInfo(urlPattern,
                method.split("\\|"), dataPattern);
            // The duplicate check runs before the put, so a clashing node throws without being
            // stored.
            checkUrlAndMethod(mappingInfo);
            validateParamMap.put(mappingInfo, validateBean);

            // One size-map key per method: for URL "/a" with "GET|POST" two keys are made, each
            // joining the URL and one method with the fixed separator.
            String[] methodArr = method.split("\\|");
            for (String mt : methodArr) {
                String realKey = validateBean.getUrl() + "##99@@99%%" + mt;
                addToValidatorRuleSizeMap(dataPattern, realKey);
            }
        }
    }

    private void addToValidatorRuleSizeMap(String dataPattern, String realKey) {
        // A key seen before gets the new plain pattern added, so a URL and method configured once
        // as json and once as xml ends with {json, xml}. A conversion pattern seen first still
        // creates the key, with an empty set.
        if (validateRuleSizeMap.containsKey(realKey)) {
            if (!isSpecialDataPattern(dataPattern)) {
                validateRuleSizeMap.get(realKey).add(dataPattern);
            }
        } else {
            Set dataPatterns = new HashSet<>();
            if (!isSpecialDataPattern(dataPattern)) {
                dataPatterns.add(dataPattern);
            }
            validateRuleSizeMap.put(realKey, dataPatterns);
        }
    }

    private void addParamValidator(ValidateRuleBean validateBean, String dataPattern,
            List<ValidatorBean> publicValidatorList, ParameterConfigSet paramConfigSet,
            Iterator<Element> paramSetList) throws ValidateException {
        // Without named sets, the default set alone is registered under a null name; otherwise
        // only the named sets are registered here, each linked to the default as its parent.
        if (!paramSetList.hasNext()) {
            LOG.debug("[WSF-ParamValidate] No parameter_validator_set config.");
            validateBean.addParameterSet(null, paramConfigSet);
        } else {
            while (paramSetList.hasNext()) {
                Element paramSetNode = paramSetList.next();
                String paramSetNodeName = paramSetNode.attributeValue("name");

                // Every named set is parsed with the same public validators and the node's data
                // pattern, so the form query-string rule applies to each set separately.
                ParameterConfigSet childParamConfigSet = new ParameterConfigSet(paramSetNodeName, paramConfigSet);
                parseParamValidatorSet(publicValidatorList, paramSetNode, validateBean, childParamConfigSet, dataPattern);
                // A repeated set name is rejected only while config checking is on; with
                // check-config-file disabled, the repeated name is passed on to addParameterSet
                // again.
                if (validateBean.hasParameterSet(paramSetNodeName) && commonConfigBean.isCheckUserConfig()) {
                    throw new ValidateException("URL: " + LogUtils.cleanLog(validateBean.getUrl()) + " configured parameterSet with the same name: "
                        + LogUtils.cleanLog(paramSetNodeName));
                }

                validateBean.addParameterSet(paramSetNodeName, childParamConfigSet);
            }
        }
    }

    private boolean isSpecialDataPattern(String dataPattern) {
        return "json_conversion_form".equalsIgnoreCase(dataPattern)
            || "xml_conversion_form".equalsIgnoreCase(dataPattern);
    }

    /**
     * The order is: explicit and template parameters, then the wildcard parameters, then the form
     * query-string check over this set's query-string list.
     */
    private void parseParamValidatorSet(List<ValidatorBean> publicValidatorList, Element paramSetNode,
            ValidateRuleBean validateBean, ParameterConfigSet paramConfigSet, String dataPattern)
        throws ValidateException {
        List<Element> paramList = getParamList(paramSetNode);
        parseParamNodes(paramList, publicValidatorList, paramConfigSet, validateBean);
        loadWildCardElement(paramSetNode, paramConfigSet, publicValidatorList, validateBean);
        checkQueryString(dataPattern, paramConfigSet.getQueryStringParamList());
    }

    /**
     * Expands parameter_template references inline. With no templates, the direct parameter list
     * is returned as is; otherwise direct parameters come first, followed by each template's
     * parameters in template order.
     */
    private List<Element> getParamList(Element paramValidator) throws ValidateException {
        List<Element> parameterTemplate = paramValidator.elements("parameter_template");
        List<Element> parameterList = paramValidator.elements("parameter");

        if (EmptyUtils.isEmpty(parameterTemplate)) {
            return parameterList;
        }

        List<Element> resultList = new ArrayList<>(MAX_JSON_NESTING_LEVEL);
        if (!EmptyUtils.isEmpty(parameterList)) {
            resultList.addAll(parameterList);
        }
        for (Element templateObj : parameterTemplate) {
            String templateName = templateObj.attributeValue("name");
            if (EmptyUtils.isEmpty(templateName)) {
                // A template reference without a name stops loading, as does a name that has no
                // cached parameter list.
                throw new ValidateException("The template name cannot be empty.");
            }

            // The lookup depends on parseParamTemplate having already registered the template
            // files in FileCache.
            List<Element> templateParamList = FileCache.getInstance().getParameterListByName(templateName);
            if (EmptyUtils.isEmpty(templateParamList)) {
                LOG.error("[WSF-ParamValidate] Have not found the template:{}",
                    LogUtils.cleanLog(templateName));
                throw new ValidateException("Have not found the template");
            }

            // An empty or missing prefix makes resultList add the cached template elements
            // unchanged.
            String namePrefix = templateObj.attributeValue("parameterNamePrefix");
            resultList(resultList, templateParamList, namePrefix);
        }
        return resultList;
    }

    private void resultList(List<Element> resultList, List<Element> templateParamList, String namePrefix)
        throws ValidateException {
        // With a prefix, each template parameter is deep-cloned and renamed, e.g. prefix "user."
        // and template parameter "id" give "user.id". Renaming the clone leaves the cached
        // template element untouched for other references; without a prefix, the cached elements
        // themselves are added.
        if (EmptyUtils.hasText(namePrefix)) {
            for (Element paramEle : templateParamList) {
                String name = paramEle.attributeValue("name");
                Element eleTmp = null;
                // The type check guards the cast to Element; any other clone result stops loading.
                if (paramEle.clone() instanceof Element) {
                    eleTmp = (Element) paramEle.clone();
                } else {
                    throw new ValidateException("Can't add template parameter.");
                }

                eleTmp.addAttribute("name", namePrefix + name);
                resultList.add(eleTmp);
            }
        } else {
            resultList.addAll(templateParamList);
        }
    }

    private void parseParamNodes(List<Element> paramList, List<ValidatorBean> publicValidatorList,
            ParameterConfigSet paramConfigSet, ValidateRuleBean validateBean) throws ValidateException {
        // Parameters are routed by the source attribute. Only "qs" (trimmed, any case) goes to the
        // query-string list, a parameter without source text goes to body or path handling, and
        // any other source is rejected. Names are checked for duplicates in the target list before
        // adding.
        List<BasicParamConfigBean> queryStringParamList = paramConfigSet.getQueryStringParamList();
        for (Element paramNode : paramList) {
            ParameterConfigBean parameterObject = getParameterFromNodes(paramNode, publicValidatorList);
            String dataSource = paramNode.attributeValue("source");
            if (dataSource != null && isEqualIgnoreCase(dataSource.trim(), "qs")) {
                checkSameParameterName(queryStringParamList, parameterObject);
                queryStringParamList.add(parameterObject);
            } else if (!EmptyUtils.hasText(dataSource)) {
                List<BasicParamConfigBean> noteParamList = paramConfigSet.getNoteParamList();

                // The name is checked against body parameters before handlerParameterName decides
                // whether it is a path, entity or body parameter.
                checkSameParameterName(noteParamList, parameterObject);
                handlerParameterName(paramConfigSet, validateBean, paramNode, parameterObject, noteParamList);
            } else {
                LOG.error("[WSF-ParamValidate] DataSource config is error, the content is {}.",
                    LogUtils.cleanLog(dataSource));
                throw new ValidateException("DataSource config is error");
            }
        }
    }

    private void handlerParameterName(ParameterConfigSet paramConfigSet, ValidateRuleBean validateBean,
            Element paramNode, ParameterConfigBean parameterObject, List<BasicParamConfigBean> noteParamList)
        throws ValidateException {
        // A name wrapped in braces, such as "{userId}", is a URL path variable; the braces are
        // stripped only for the reserved-character test, and the stored bean keeps its full
        // trimmed name.
        String name = paramNode.attributeValue("name");
        if (name.startsWith("{") && name.endsWith("}")) {
            LOG.debug("[WSF-ParamValidate] Add url path parameter, name is {}.", LogUtils.cleanLog(name));
            String temName = name.substring(1, name.length() - 1);
            // A true result is treated as the path variable name containing one of the listed
            // reserved characters, and loading stops.
            boolean validateResult = RegExpExecutor.validate("[%/\\\"\\.\\\\#\\?;:\\$\\+@&=\\|\\^\\[\\]~<>`'\\*,]",
                false, temName, true);
            if (validateResult) {
                LOG.error("[WSF-ParamValidate] " + "Config url path parameter name contain "
                    + "reserved characters. Please modify parameter name.");
                throw new ValidateException("Config url path parameter name contain "
                    + "reserved characters.Please modify parameter name.");
            }

            List<BasicParamConfigBean> urlPathParamList = paramConfigSet.getUrlPathParamList();
            checkSameParameterName(urlPathParamList, parameterObject);
            urlPathParamList.add(parameterObject);
        } else if ("DOCTYPE-ENTITY-VALIDATE".equals(name)) {
            paramConfigSet.getXmlEntityParamList().add(parameterObject);
        } else {
            noteParamList.add(parameterObject);
            // Only required body parameters turn needCheckBody on. Nothing here resets it, so one
            // required parameter in any set of the URL leaves it true.
            if (parameterObject.isRequired()) {
                validateBean.setNeedCheckBody(true);
            }
        }
    }

    private void loadWildCardElement(Element parentElement, ParameterConfigSet paramConfigSet,
            List<ValidatorBean> publicValidatorList, ValidateRuleBean validateBean) throws ValidateException {
        // At most one wildcard element per set is allowed. Its parameters go through getParamList,
        // so templates work inside it, but they get only common settings and validators, never
        // dataPattern child handling.
        List<Element> wildcardElementList = parentElement.elements("wildcard");
        if (EmptyUtils.isEmpty(wildcardElementList)) {
            return;
        }

        if (wildcardElementList.size() > 1) {
            throw new ValidateException("Wildcard node can't config multiple.");
        }

        LOG.info("[WSF-ParamValidate] Config wildcard node.");

        List<Element> parameterList = getParamList(wildcardElementList.get(0));
        List<BasicParamConfigBean> wildcardParameterList = paramConfigSet.getWildcardParamList();
        for (Element paramNode : parameterList) {
            ParameterConfigBean parameterObject = new ParameterConfigBean();

            parseCommonParam(paramNode, parameterObject);

            // The validator list holds the parameter's own validators first and then the public
            // ones.
            List<ValidatorBean> validatorList = loadValidators(paramNode);
            validatorList.addAll(publicValidatorList);
            parameterObject.setValidatorList(validatorList);

            checkSameParameterName(wildcardParameterList, parameterObject);
            wildcardParameterList.add(parameterObject);
            if (parameterObject.isRequired()) {
                validateBean.setNeedCheckBody(true);
            }
        }
    }

    /**
     * Loading general method into the general attribute of parameter objects
     *
     * @param paramNode
     *            paramNode
     * @param publicValidatorList
     *            public
     * @return parameterObject
     * @throws ValidateException
     *             Configuration file exception
     */
    private ParameterConfigBean getParameterFromNodes(Element paramNode, List<ValidatorBean> publicValidatorList)
        throws ValidateException {
        ParameterConfigBean parameterObject = new ParameterConfigBean();
        parseCommonParam(paramNode, parameterObject);

        // With dataPattern json or xml (any case), child_parameter nodes are parsed and the public
        // validators go to each child; any other non-blank value is stored without building a
        // validator list. Without dataPattern, the parameter gets its own validators followed by
        // the public ones.
        String paramDataPattern = paramNode.attributeValue("dataPattern");
        if (EmptyUtils.hasText(paramDataPattern)) {
            String dataPattern = paramDataPattern.trim();
            parameterObject.setDataPattern(dataPattern);
            if ("json".equalsIgnoreCase(dataPattern)
                || "xml".equalsIgnoreCase(dataPattern)) {
                processDataPattern(paramNode, publicValidatorList, parameterObject);
            }
        } else {
            List<ValidatorBean> validatorList = loadValidators(paramNode);
            validatorList.addAll(publicValidatorList);
            parameterObject.setValidatorList(validatorList);
        }
        return parameterObject;
    }

    private void parseCommonParam(Element paramNode, ParameterConfigBean parameterObject) throws ValidateException {
        // The name is required. required defaults to true, and only "false" in any case after
        // trimming makes it optional, e.g. "FALSE " gives false and "no" gives true.
        String name = paramNode.attributeValue("name");
        if (name == null) {
            LOG.error("[WSF-ParamValidate] Parameter name is not config.");
            throw new ValidateException("Parameter name is not config.");
        }
        parameterObject.setName(name.trim());

        String required = paramNode.attributeValue("required");
        if (required == null || !isEqualIgnoreCase(FALSE_STR, required.trim())) {
            parameterObject.setRequired(true);
        } else {
            parameterObject.setRequired(false);
        }

        String decode = paramNode.attributeValue("decode");
        if (EmptyUtils.hasText(decode)) {
            parameterObject.setDecode(decode.trim());
        }
        // The untrimmed name is passed on; addErrorHandlerConfig trims it before using it as the
        // fallback error key.
        addErrorHandlerConfig(paramNode, parameterObject, name);
        addMaxArraySize(paramNode, parameterObject);
        addJsonValidateSpecialConfig(paramNode, parameterObject);

        // Path-variable settings are read only when the trimmed name is wrapped in braces.
        String parmaName = name.trim();
        boolean isUrlParam = parmaName.startsWith("{")
            && parmaName.endsWith("}");
        if (isUrlParam) {
            addUrlParamSpecialConfig(paramNode, parameterObject);
        }
    }

    private void addErrorHandlerConfig(Element paramNode, ParameterConfigBean parameterObject, String name) {
        // The error key falls back to the trimmed parameter name, so each parameter ends with a
        // non-empty key; the error message is set only when text is given.
        String errorKey = paramNode.attributeValue("errorKey");
        if (EmptyUtils.hasText(errorKey)) {
            parameterObject.setErrorKey(errorKey.trim());
        } else {
            parameterObject.setErrorKey(name.trim());
        }

        String errorMessage = paramNode.attributeValue("errorMessage");
        if (EmptyUtils.hasText(errorMessage)) {
            parameterObject.setErrorMessage(errorMessage.trim());
        }
    }

    private void addJsonValidateSpecialConfig(Element paramNode, ParameterConfigBean parameterObject)
        throws ValidateException {
        // Must be an integer from 0 to 10000 after trimming; "-1", "abc" or an overflowing number
        // stop loading.
        String level = paramNode.attributeValue("level");
        if (EmptyUtils.hasText(level)) {
            if (!isLegalLevel(level.trim())) {
                LOG.error("[WSF-ParamValidate] Level config may be illegal,the value is {}.",
                    LogUtils.cleanLog(level.trim()));
                throw new ValidateException("Level config may be illegal.");
            }
            parameterObject.setLevel(level.trim());
        }

        String listObjectCheck = paramNode.attributeValue("listObjectCheck");
        // Set only for "true" in any case; any other value leaves the bean's own default.
        if (listObjectCheck != null && isEqualIgnoreCase(TRUE_STR, listObjectCheck.trim())) {
            parameterObject.setListObjectCheck(true);
        }
    }

    private void addUrlParamSpecialConfig(Element paramNode, ParameterConfigBean parameterObject) {
        String urlParamDecode = paramNode.attributeValue("urlParmaDecode");
        String charset = paramNode.attributeValue("charSet");
        // Always set explicitly: true only when urlParmaDecode is "true" in any case, false when
        // absent or anything else. charSet is stored only when given.
        boolean needDecodeUrlParam = urlParamDecode != null && isEqualIgnoreCase(TRUE_STR, urlParamDecode.trim());
        parameterObject.setUrlParamDecode(needDecodeUrlParam);
        if (EmptyUtils.hasText(charset)) {
            parameterObject.setCharSet(charset.trim());
        }
    }

    private boolean isLegalLevel(String levelStr) {
        try {
            // Values too large for int throw NumberFormatException and count as illegal, as does
            // non-numeric text.
            final int levelNum = Integer.parseInt(levelStr);
            return levelNum >= 0 && levelNum <= LEVEL_UPPER_LIMIT;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    private boolean isEqualIgnoreCase(String first, String another) {
        // The first argument must be non-null; callers pass a constant or a checked value first. A
        // null second argument yields false, so a missing attribute never matches.
        return first.equalsIgnoreCase(another);
    }

    private void processDataPattern(Element paramNode, List<ValidatorBean> publicValidatorList,
            ParameterConfigBean parameterObject) throws ValidateException {
        // Each child gets its own validators plus the public ones. Children lacking errorMessage
        // use the parent's, and children without a required attribute inherit the parent's flag,
        // e.g. a required parent gives its unmarked children required = true.
        List<BasicParamConfigBean> childParamList = new ArrayList<>(MAX_JSON_NESTING_LEVEL);
        List<BasicParamConfigBean> xmlEntityChildParamList = new ArrayList<>(MAX_JSON_NESTING_LEVEL);
        List<Element> elementList = paramNode.elements("child_parameter");
        String errorMessage = paramNode.attributeValue("errorMessage");

        for (Element childParam : elementList) {
            BasicParamConfigBean childParamConfig = new BasicParamConfigBean();
            String childParamName = childParam.attributeValue("name");
            childParamConfig.setName(childParamName.trim());

            addErrorHandlerConfig(errorMessage, childParam, childParamConfig, childParamName);
            addMaxArraySize(childParam, childParamConfig);

            String childIsRequired = childParam.attributeValue("required");
            if (EmptyUtils.isEmpty(childIsRequired)) {
                childParamConfig.setRequired(parameterObject.isRequired());
            } else {
                childParamConfig.setRequired(!isEqualIgnoreCase(FALSE_STR, childIsRequired.trim()));
            }

            initChildLevelAndListCheckParam(parameterObject, childParam, childParamConfig);

            List<ValidatorBean> validatorList = loadValidators(childParam);
            validatorList.addAll(publicValidatorList);
            childParamConfig.setValidatorList(validatorList);

            // Duplicate names are checked only against regular children; a child named
            // DOCTYPE-ENTITY-VALIDATE (exact case) goes to the entity list instead.
            checkSameParameterName(childParamList, childParamConfig);
            if ("DOCTYPE-ENTITY-VALIDATE".equals(childParamName)) {
                xmlEntityChildParamList.add(childParamConfig);
            } else {
                childParamList.add(childParamConfig);
            }
        }
        parameterObject.setChildParamList(childParamList);
        parameterObject.setXmlEntityParamList(xmlEntityChildParamList);
    }

    private void addErrorHandlerConfig(String errorMessage, Element childParam,
            BasicParamConfigBean childParamConfig, String childParamName) {
        // errorKey falls back to the trimmed child name. errorMessage falls back to the parent's
        // trimmed message, or to an empty string when the parent has none, so children never get a
        // null message.
        String childParamErrorKey = childParam.attributeValue("errorKey");
        if (EmptyUtils.hasText(childParamErrorKey)) {
            childParamConfig.setErrorKey(childParamErrorKey.trim());
        } else {
            childParamConfig.setErrorKey(childParamName.trim());
        }

        String childParamErrorMessage = childParam.attributeValue("errorMessage");
        if (EmptyUtils.hasText(childParamErrorMessage)) {
            childParamConfig.setErrorMessage(childParamErrorMessage);
        } else {
            childParamConfig.setErrorMessage(errorMessage == null ? "" : errorMessage.trim());
        }
    }

    private void initChildLevelAndListCheckParam(ParameterConfigBean parameterObject, Element childParam,
            BasicParamConfigBean childParamConfig) throws ValidateException {
        // The level follows the same 0 to 10000 rule as parameters, but is not inherited.
        // listObjectCheck inherits the parent's value when absent or empty, and is otherwise true
        // only for "true" in any case.
        String childLevel = childParam.attributeValue("level");
        if (EmptyUtils.hasText(childLevel)) {
            if (!isLegalLevel(childLevel.trim())) {
                LOG.error("[WSF-ParamValidate] Child level config may be illegal,the value is {}.",
                    LogUtils.cleanLog(childLevel.trim()));
                throw new ValidateException("Child level config may be illegal.");
            }
            childParamConfig.setLevel(childLevel.trim());
        }

        String childListObjectCheck = childParam.attributeValue("listObjectCheck");
        if (EmptyUtils.isEmpty(childListObjectCheck)) {
            childParamConfig.setListObjectCheck(parameterObject.isListObjectCheck());
        } else {
            childParamConfig.setListObjectCheck(isEqualIgnoreCase(TRUE_STR, childListObjectCheck.trim()));
        }
    }

    private void checkSameParameterName(List<BasicParamConfigBean> noteParamList,
            BasicParamConfigBean parameterObject) throws ValidateException {
        // A linear scan with an exact, case-sensitive comparison of names; the first match logs
        // and throws, so the list never holds two beans with the same name.
        for (BasicParamConfigBean paramConfig : noteParamList) {
            // Compare if the same name exists in the list, and it is trimmed
            if (paramConfig.getName().equals(parameterObject.getName())) {
                // Throw exception
                String message = "Config parameter exist same name, please modify. Parameter name is "
                    + paramConfig.getName();
                LOG.error("[WSF-ParamValidate] {}.", LogUtils.cleanLog(message));
                throw new ValidateException(LogUtils.cleanLog(message));
            }
        }
    }

    /**
     * Load common configuration file it contains ignored url, global
     * parameters, verification of common parameters, common configuration of
     * the cushion collection
     *
     * @param document
     *            document
     * @param validatorRuleFilePath
     *            validatorRuleFilePath
     */
    void parseCommonConfigXml(Document document, String validatorRuleFilePath) {
        LOG.info("[WSF-ParamValidate] Begin parse validate-common-conf.xml file.");
        // Load xml nodes from memory
        Element rootParam = document.getRootElement();
        // The root bean is read from FileCache, filled here, and stored back after the include
        // file is merged.
        RootParamValidatorsBean rootParamBean = FileCache.getInstance().getRootParamBean();

        // Loading url to negative list
        addUrlCheckNote(rootParam, rootParamBean);

        // Load global cushion collection to common area
        Iterator<Element> validatorsList = rootParam.elementIterator("validators");
        // Aliases from this document are loaded first; the putAll below then lets cached validator
        // templates replace any alias with the same name, e.g. alias "base" defined in both keeps
        // the template's list.
        HashMap<String, List<ValidatorBean>> commonValidatorsMap =
            new HashMap<>(COMMON_VALIDATORS_MAP_SIZE);
        while (validatorsList.hasNext()) {
            Element validators = validatorsList.next();
            String alias = validators.attributeValue("alias");
            List<ValidatorBean> validatorList = loadValidators(validators);
            commonValidatorsMap.put(alias, validatorList);
        }
        commonValidatorsMap.putAll(FileCache.getInstance().getValidatorTemplates());
        commonConfigBean.setCommonValidatorsMap(commonValidatorsMap);

        // Errors from the excluded-parameter section are only logged; parsing of the remaining
        // settings continues.
        try {
            FileUtil.addExcludedParameterCheckNote(rootParam, commonConfigBean);
        } catch (ValidateException e) {
            LOG.error("[WSF-ParamValidate] Parse validate-common-conf.xml occur exception. {}", e.getMessage());
        }

        // When ignore-appname exists, disabled="true" in any case sets addAppName to true, and any
        // other value sets it to false; an absent element leaves it unchanged.
        Element serverNameOnElement = rootParam.element("ignore-appname");
        if (serverNameOnElement != null) {
            String value = serverNameOnElement.attributeValue("disabled");
            commonConfigBean.setAddAppName("true".equalsIgnoreCase(value));
        }
        // Merge the configuration of the include file
        addIncludeFileConfig(rootParam, validatorRuleFilePath, rootParamBean);
        FileCache.getInstance().setRootParamBean(rootParamBean);

        // Amend the xml entity configuration
        addXmlEntitySetValue(rootParam);
        addJsonNestingLevelConfig(rootParam);
        addInputStreamMaxSizeConfig(rootParam);
        addInterceptOnFailedConfig(rootParam);
        addCheckUrlAndMethod(rootParam);
        addAllowEmptyValue(rootParam);
        addFormBodyCheck(rootParam);
        addDuplicateKeyCheck(rootParam);
        addParseEmptyMapArrayValue(rootParam);
        addLimitArraySizeConfig(rootParam);
        addI18nConfig(rootParam);
        addJsonParserType(rootParam);
        addJsonParserClassPath(rootParam);
        addJsonPreCheck(rootParam);
        FileCache.getInstance().setCommonConfigsBean(commonConfigBean);

        LOG.info("[WSF-ParamValidate] End parse validate-common-conf.xml file.");
    }

    /**
     * @param rootParam
     *            rootParam
     */
    private void addJsonPreCheck(Element rootParam) {
        // getAttributeValue never returns null, so it is safe to pass its result as the second
        // argument here.
        String enableValue = getAttributeValue(rootParam, "json-pre-check", "enable");
        if (isEqualIgnoreCase(TRUE_STR, enableValue)) {
            commonConfigBean.setJsonPreCheck(true);
        }

        String sizeValue = getAttributeValue(rootParam, "json-pre-check", "maxObjSize");
        // Only a non-negative int is stored; negative, non-numeric or missing values are logged
        // and leave the bean's existing size in place.
        try {
            int size = Integer.parseInt(sizeValue);
            if (size >= 0) {
                commonConfigBean.setJsonObjMaxSize(size);
            } else {
                LOG.error("[WSF-ParamValidate] Config maxObjSize is not correct, The default is 30000.");
            }
        } catch (NumberFormatException ex) {
            if (EmptyUtils.hasText(sizeValue)) {
                LOG.error("[WSF-ParamValidate] Config maxObjSize is not correct, The default is 30000.");
            } else {
                LOG.info("[WSF-ParamValidate] The maxObjSize not config, The default is 30000.");
            }
        }

        // Stored even when absent, in which case the path becomes an empty string.
        String jsonPreCheckPath = getAttributeValue(rootParam, "json-pre-check", "classpath");
        commonConfigBean.setJsonPreCheckPath(jsonPreCheckPath);
        addMinJsonCheckLength(rootParam);
    }

    /**
     * 添加json校验的最小长度
     *
     * @param rootParam
     *            rootParam
     */
    private void addMinJsonCheckLength(Element rootParam) {
        String minJsonCheckLength = getAttributeValue(rootParam, "json-pre-check",
            "minJsonCheckLength");

        // Parsed as a long with the same rule: only a non-negative value replaces the bean's
        // current length.
        try {
            final long length = Long.parseLong(minJsonCheckLength);
            if (length >= 0) {
                commonConfigBean.setMinJsonCheckLength(length);
            } else {
                LOG.error("[WSF-ParamValidate] Config minJsonCheckLength is not correct, The default is 51200.");
            }
        } catch (NumberFormatException ex) {
            if (EmptyUtils.hasText(minJsonCheckLength)) {
                LOG.error("[WSF-ParamValidate] Config minJsonCheckLength is not correct, The default is 51200.");
            } else {
                LOG.info("[WSF-ParamValidate] The minJsonCheckLength not config, The default is 51200.");
            }
        }
    }

    /**
     * 解析json转换嵌套的层级
     *
     * @param rootParam
     *            rootParam
     */
    private void addJsonNestingLevelConfig(Element rootParam) {
        String value = getAttributeValue(rootParam, "nesting-level", "maxlevel");
        // Values 1 to 10 are stored as given, larger values are clamped to 10 (e.g. 15 becomes
        // 10), and 0, negatives or non-numeric text leave the current setting.
        try {
            final int valueInt = Integer.parseInt(value);
            if (valueInt <= 0) {
                LOG.error("[WSF-ParamValidate] Json nesting level config error. The default value is 5.");
            } else if (valueInt > MAX_JSON_NESTING_LEVEL) {
                LOG.error("[WSF-ParamValidate] Json nesting level can't larger than {} levels. Set the value is {}.",
                    MAX_JSON_NESTING_LEVEL, MAX_JSON_NESTING_LEVEL);
                commonConfigBean.setJsonKeyMaxNesting(MAX_JSON_NESTING_LEVEL);
            } else {
                commonConfigBean.setJsonKeyMaxNesting(valueInt);
            }
        } catch (NumberFormatException ex) {
            if (EmptyUtils.hasText(value)) {
                LOG.error("[WSF-ParamValidate] Json nesting level config error. The default value is 5.");
            } else {
                LOG.info("[WSF-ParamValidate] Json nesting level not config. The default value is 5.");
            }
        }
    }

    private void addInputStreamMaxSizeConfig(Element rootParam) {
        String value = getAttributeValue(rootParam, "inputstream", "maxsize");
        // Parsed as a long; only a non-negative value is stored.
        try {
            final long longValue = Long.parseLong(value);
            if (longValue >= 0) {
                commonConfigBean.setInputStreamMaxSize(longValue);
            } else {
                LOG.error("[WSF-ParamValidate] Config inputStream maxsize is not correct, The default is 102400 byte.");
            }
        } catch (NumberFormatException ex) {
            if (EmptyUtils.hasText(value)) {
                LOG.error("[WSF-ParamValidate] Config inputStream maxsize is not correct, The default is 102400 byte.");
            } else {
                LOG.info("[WSF-ParamValidate] The inputStream maxsize not config, The default is 102400 byte.");
            }
        }
    }

    private void addInterceptOnFailedConfig(Element rootParam) {
        String value = getAttributeValue(rootParam, "intercept-on-failed", "enable");
        // Only an explicit "false" in any case disables it; any other value, or absence, keeps the
        // current setting.
        if (isEqualIgnoreCase(FALSE_STR, value)) {
            commonConfigBean.setInterceptOnFailed(false);
        }
    }

    private void addCheckUrlAndMethod(Element rootParam) {
        String value = getAttributeValue(rootParam, "check-config-file", "disabled");
        // disabled="true" turns off config checking, which both the duplicate URL and method check
        // and the duplicate parameter set name check consult.
        if (TRUE_STR.equalsIgnoreCase(value)) {
            commonConfigBean.setCheckUserConfig(false);
        }
    }

    private void addAllowEmptyValue(Element rootParam) {
        String value = getAttributeValue(rootParam, "allow-empty-value", "enable");
        if (isEqualIgnoreCase(FALSE_STR, value)) {
            commonConfigBean.setAllowEmptyValue(false);
        }
    }

    private void addFormBodyCheck(Element rootParam) {
        String value = getAttributeValue(rootParam, "form-body-check", "enable");
        if (isEqualIgnoreCase(TRUE_STR, value)) {
            commonConfigBean.setFormBodyCheck(true);
        }
    }

    private void addDuplicateKeyCheck(Element rootParam) {
        String value = getAttributeValue(rootParam, "allow-duplicate-key", "enable");
        if (isEqualIgnoreCase(FALSE_STR, value)) {
            commonConfigBean.setAllowDuplicateKey(false);
        }
    }

    private void addParseEmptyMapArrayValue(Element rootParam) {
        String value = getAttributeValue(rootParam, "parse-empty-map-array", "enable");
        if (isEqualIgnoreCase(FALSE_STR, value)) {
            commonConfigBean.setParseEmptyMapArray(false);
        }
    }

    private void addXmlEntitySetValue(Element rootParam) {
        // Reset to "reject" on every call, then switched only by an exact lowercase "permit", so
        // "Permit" stays "reject".
        commonConfigBean.setXmlEntity("reject");
        String value = getAttributeValue(rootParam, "xml-entity", "value");
        if ("permit".equals(value)) {
            commonConfigBean.setXmlEntity(value);
        }
    }

    private void addLimitArraySizeConfig(Element rootParam) {
        // The enable flag and the size are read independently; a valid maxArraySize is stored even
        // when limiting is disabled.
        String enableValue = getAttributeValue(rootParam, "limit-array-size", "enable");
        if (isEqualIgnoreCase(FALSE_STR, enableValue)) {
            commonConfigBean.setLimitArraySize(false);
        }

        String sizeValue = getAttributeValue(rootParam, "limit-array-size", "maxArraySize");
        try {
            int size = Integer.parseInt(sizeValue);
            if (size >= 0) {
                commonConfigBean.setMaxArraySize(size);
            } else {
                LOG.error("[WSF-ParamValidate] Config maxArraySize is not correct, The default is 50.");
            }
        } catch (NumberFormatException ex) {
            if (EmptyUtils.hasText(sizeValue)) {
                LOG.error("[WSF-ParamValidate] Config maxArraySize is not correct, The default is 50.");
            } else {
                LOG.info("[WSF-ParamValidate] The maxArraySize not config, The default is 50.");
            }
        }
    }

    private void addI18nConfig(Element rootParam) {
        String value = getAttributeValue(rootParam, "i18n", "baseName");
        // getAttributeValue yields an empty string for a missing element or attribute, so the
        // isEmpty check covers both.
        if (!value.isEmpty()) {
            commonConfigBean.setI18nBaseName(value);
        }
    }

    private void addJsonParserType(Element rootParam) {
        String value = getAttributeValue(rootParam, "json-parser", "type");
        if (!value.isEmpty()) {
            commonConfigBean.setJsonParserType(value);
        }
    }

    private void addJsonParserClassPath(Element rootParam) {
        String value = getAttributeValue(rootParam, "json-parser", "classpath");
        if (!value.isEmpty()) {
            commonConfigBean.setClassPath(value);
        }
    }

    private String getAttributeValue(Element rootElement, String elementName, String attributeName) {
        // A null-safe chain: a missing root, child element or attribute gives "", and a present
        // value is trimmed; dom4j's element(name) reads only the first child with that name.
        return Optional.ofNullable(rootElement).map(parent -> parent.element(elementName))
            .map(element -> element.attribute(attributeName)).map(attribute -> attribute.getValue())
            .map(attrValue -> attrValue.trim()).orElse("");
    }

    private void addMaxArraySize(Element paramNode, BasicParamConfigBean parameterObject) throws ValidateException {
        // A blank value copies the global maximum as it is at parse time, so later changes to the
        // global value do not reach this bean. Negative or non-numeric values stop loading.
        String maxArraySize = paramNode.attributeValue("maxArraySize");
        if (EmptyUtils.hasText(maxArraySize)) {
            try {
                final int maxArraySizeInt = Integer.parseInt(maxArraySize);
                if (maxArraySizeInt < 0) {
                    LOG.error("[WSF-ParamValidate] MaxArraySize config error, the value is {}.",
                        LogUtils.cleanLog(maxArraySize));
                    throw new ValidateException("Parsing maxArraySize occur exception.");
                }
                parameterObject.setMaxArraySize(maxArraySizeInt);
            } catch (NumberFormatException ex) {
                LOG.error("[WSF-ParamValidate] MaxArraySize config error, the value is {}.",
                    LogUtils.cleanLog(maxArraySize));
                throw new ValidateException("Parsing maxArraySize occur exception.");
            }
        } else {
            parameterObject.setMaxArraySize(commonConfigBean.getMaxArraySize());
        }
    }

    // Load the include file and merge its configuration
    private void addIncludeFileConfig(Element rootParam, String validatorRuleFilePath,
            RootParamValidatorsBean rootParamBean) {
        // A missing include node, an empty file name or a load failure all give null, and the
        // merge is skipped.
        LoadCommonIncludeFile includeFile = getIncludeFile(rootParam, validatorRuleFilePath);
        if (includeFile == null) {
            return;
        }
        if (includeFile.getRootParamValidatorBean() != null) {
            // The include's excluded URL patterns are appended to this file's list.
            List<String> includeUrlList = includeFile.getRootParamValidatorBean().getExcludeUrlPattern();
            rootParamBean.getExcludeUrlPattern().addAll(includeUrlList);
        }

        CommonConfigsBean configBean = includeFile.getCommonConfigBean();
        if (configBean == null) {
            return;
        }

        // Public collection

        commonConfigBean.getExcludeParam().addAll(configBean.getExcludeParam());
        // Parameter and URL-path exclusions from the include are added to the shared sets.
        commonConfigBean.getExcludeUrlPathParam().addAll(configBean.getExcludeUrlPathParam());

        // xml public parameter acquisition
        Set<String> includePublicXmlParamSet = configBean.getPublicXmlParam();
        // The include's public XML parameters are first added to every per-URL exclusion set this
        // file already has. Its own map is merged afterwards, so its entries are not touched by
        // the loop, and on a shared key its set replaces this file's set.
        commonConfigBean.getPublicXmlParam().addAll(includePublicXmlParamSet);

        for (Set<String> xmlParameters : commonConfigBean.getExcludeXmlParamMap().values()) {
            xmlParameters.addAll(includePublicXmlParamSet);
        }
        commonConfigBean.getExcludeXmlParamMap().putAll(configBean.getExcludeXmlParamMap());

        // json public parameter acquisition
        Set<String> publicJsonParamSet = configBean.getPublicJsonParam();
        // The same order as for XML: public JSON parameters reach this file's existing per-URL
        // sets before the include's map is merged over them.
        commonConfigBean.getPublicJsonParam().addAll(publicJsonParamSet);

        for (Set<String> jsonParams : commonConfigBean.getExcludeJsonParamMap().values()) {
            jsonParams.addAll(publicJsonParamSet);
        }
        commonConfigBean.getExcludeJsonParamMap().putAll(configBean.getExcludeJsonParamMap());

        // QueryString positive publicParam
        Set<String> publicQueryParamSet = configBean.getPublicQueryStringParam();
        // The same order again for query-string parameters: they extend existing sets first, then
        // the include's map is merged in and wins on shared keys.
        commonConfigBean.getPublicQueryStringParam().addAll(publicQueryParamSet);

        for (Set<String> queryStringParams : commonConfigBean.getExcludeQueryStingParamMap().values()) {
            queryStringParams.addAll(publicQueryParamSet);
        }

        commonConfigBean.getExcludeQueryStingParamMap().putAll(configBean.getExcludeQueryStingParamMap());
    }

    private void addUrlCheckNote(Element commonRootParam, RootParamValidatorsBean rootParamBean) {
        // A root element is preferred, with exclude-url as the fallback; in the fallback case the
        // document root goes to FileUtil, while the attributes below come from exclude-url. When
        // neither exists, nothing on the root bean is set.
        Element root = commonRootParam.element("root");
        if (root == null) {
            root = commonRootParam.element("exclude-url");
            if (root == null) {
                LOG.error("[WSF-ParamValidate] Config file is not config exclude-url node.");
                return;
            }
            FileUtil.addUrlCheckNote(commonRootParam, rootParamBean);
        } else {
            FileUtil.addUrlCheckNote(root, rootParamBean);
        }

        // Any value other than "false" (any case), including a missing attribute, enables
        // allUrlCheck.
        String allUrlCheck = root.attributeValue("allUrlCheck");
        if (isEqualIgnoreCase(FALSE_STR, allUrlCheck)) {
            rootParamBean.setAllUrlCheck(false);
            LOG.warn("[WSF-ParamValidate] AllUrlCheck config value is false, probably some request is not verified.");
        } else {
            rootParamBean.setAllUrlCheck(true);
        }

        rootParamBean.setFailPath(root.attributeValue("failpath"));

        setStateCode(rootParamBean, root);

        rootParamBean.setErrorHandlerClassName(root.attributeValue("errorHandler"));
    }

    private void setStateCode(RootParamValidatorsBean rootParamBean, Element root) {
        // The range is inclusive: 403 is kept, while 700, a missing value or "abc" all become 400.
        String stateCode = root.attributeValue("stateCode");
        try {
            final int stateCodeInt = Integer.parseInt(stateCode);
            if (stateCodeInt >= MIN_STATE_CODE && stateCodeInt <= MAX_STATE_CODE) {
                rootParamBean.setStateCode(stateCodeInt);
            } else {
                LOG.error("[WSF-ParamValidate] State code config error, use the default value {}.",
                    400);
                rootParamBean.setStateCode(400);
            }
        } catch (NumberFormatException ex) {
            if (EmptyUtils.hasText(stateCode)) {
                LOG.error("[WSF-ParamValidate] State code config error, use the default value {}.",
                    400);
            } else {
                LOG.info("[WSF-ParamValidate] State code not config, use the default value {}.",
                    400);
            }
            rootParamBean.setStateCode(400);
        }
    }

    private LoadCommonIncludeFile getIncludeFile(Element commonRootParam, String validatorRuleFilePath) {
        Element includeNode = commonRootParam.element("include");
        LoadCommonIncludeFile commonIncludeFile = null;

        if (includeNode == null) {
            LOG.info("[WSF-ParamValidate] The validate-common-config.xml is not config include node.");
            return commonIncludeFile;
        }

        String fileName = includeNode.attributeValue("file");

        if (EmptyUtils.isEmpty(fileName)) {
            return commonIncludeFile;
        }
        try {
            // For a non-classpath location the file name is appended directly, so the path must
            // already end with a separator, e.g. "/etc/conf/" plus "inc.xml"; classpath locations
            // get a "/" inserted. A ValidateException is logged and null is returned.
            if (!validatorRuleFilePath.startsWith("classpath:")) {
                commonIncludeFile = new LoadCommonIncludeFile(validatorRuleFilePath + fileName);
            } else {
                commonIncludeFile = new LoadCommonIncludeFile(
                    validatorRuleFilePath + "/" + fileName);
            }
        } catch (ValidateException e) {
            LOG.error("[WSF-ParamValidate] Load include file occur exception. {}", e.getMessage());
        }
        return commonIncludeFile;
    }

    private List<ValidatorBean> loadValidators(Element paramNode) {
        // Each validator child becomes a bean holding its trimmed attribute map. The list returned
        // is new and mutable, because callers append public validators to it, and it is empty when
        // there are no validators.
        Iterator<Element> validatorNodes = paramNode.elementIterator("validator");
        List<ValidatorBean> validatorList = new ArrayList<>(MAX_JSON_NESTING_LEVEL);
        while (validatorNodes.hasNext()) {
            Element validator = validatorNodes.next();
            HashMap<String, String> validatorAttributeValueMap = new HashMap<>(VALIDATOR_ATTRIBUTE_MAP_SIZE);

            FileUtil.trimMapData(validator, validatorAttributeValueMap);
            ValidatorBean validatorObject = new ValidatorBean();
            validatorObject.setValidatorAttributeValue(validatorAttributeValueMap);
            validatorList.add(validatorObject);
        }
        return validatorList;
    }

    private List<ValidatorBean> getPublicValidators(String publicValidator) throws ValidateException {
        List<ValidatorBean> validatorList = new ArrayList<>(MAX_JSON_NESTING_LEVEL);
        // Aliases are split on commas and looked up exactly as split, e.g. "a,b" gives the
        // validators of "a" followed by those of "b". A null map or an unknown alias stops
        // loading, and a blank reference returns an empty list.
        if (EmptyUtils.hasText(publicValidator)) {
            Map<String, List<ValidatorBean>> validatorMap = commonConfigBean.getCommonValidatorsMap();
            if (validatorMap == null) {
                LOG.error("[WSF-ParamValidate] Need public validators, "
                    + "but not reference common file config.");
                throw new ValidateException("Need public validators, "
                    + "but not reference common file config.");
            }
            String[] validatorRefArray = publicValidator.split(",");
            for (String validatorRefName : validatorRefArray) {
                List<ValidatorBean> validatorCatchList = validatorMap.get(validatorRefName);
                if (validatorCatchList == null) {
                    throw new ValidateException("Config public validators alias name is error.");
                }
                validatorList.addAll(validatorCatchList);
            }
        } else {
            LOG.debug("[WSF-ParamValidate] Public validator is not config.");
        }
        return validatorList;
    }

    private void checkUrlAndMethod(RequestSpecificMappingInfo mappingInfo) throws ValidateException {
        // Skipped when config checking is disabled. Otherwise each stored mapping with the same
        // first pattern and the same data pattern is compared method by method, ignoring case:
        // "/a" with GET|POST as json then "/a" with post as json fails, while "/a" with POST as
        // xml is allowed.
        if (!commonConfigBean.isCheckUserConfig()) {
            return;
        }

        for (RequestMappingInfo cacheMappingInfo : validateParamMap.keySet()) {
            if (!cacheMappingInfo.getPatterns()[0].equals(mappingInfo.getPatterns()[0])
                || !Objects.equals(mappingInfo.getDataPattern(), cacheMappingInfo.getDataPattern())) {
                continue;
            }

            for (String cacheMethod : cacheMappingInfo.getMethods()) {
                for (String method : mappingInfo.getMethods()) {
                    errorMessage(cacheMappingInfo, cacheMethod, method);
                }
            }
        }
    }

    private void errorMessage(RequestMappingInfo cacheMappingInfo, String cacheMethod, String method)
        throws ValidateException {
        // Throws on the first pair of methods that are equal ignoring case; otherwise it has no
        // effect.
        if (cacheMethod.equalsIgnoreCase(method)) {
            String errorMessage = "The same URI address, the request method "
                + "is the inclusion of the relationship. URL is "
                + cacheMappingInfo.getPatterns()[0] + ", Method1 is " + cacheMethod + ", method2 is " + method;
            LOG.error("[WSF-ParamValidate] {}.", LogUtils.cleanLog(errorMessage));
            throw new ValidateException(LogUtils.cleanLog(errorMessage));
        }
    }

    private void checkQueryString(String dataPattern, List<BasicParamConfigBean> queryStringList) throws ValidateException {
        // Applied per parameter set: a form URL may not declare query-string parameters in any of
        // its sets.
        if ("form".equalsIgnoreCase(dataPattern) && !EmptyUtils.isEmpty(queryStringList)) {
            LOG.error("[WSF-ParamValidate] When dataPattern is form, it shouldn't config querystring.");
            throw new ValidateException("When dataPattern is form, it shouldn't config querystring.");
        }
    }

    /**
     * Loading into a template
     *
     * @param rootEle
     *            rootEle
     * @throws ValidateException
     *             ValidateException
     */
    void parseParamTemplate(Element rootEle) throws ValidateException {
        // Each template needs a name and at least one parameter element, and its raw parameter
        // elements are registered in FileCache under that name; getParamList later resolves
        // references against them.
        List<Element> templateEleList = rootEle.elements("parameter_template");
        for (Element template : templateEleList) {
            String name = template.attributeValue("name");
            if (EmptyUtils.isEmpty(name)) {
                throw new ValidateException("The template name cannot be empty.");
            }

            List<Element> paramList = template.elements("parameter");
            if (EmptyUtils.isEmpty(paramList)) {
                throw new ValidateException("The parameter cannot be empty.");
            }

            FileCache.getInstance().addTemplates(name, paramList);
        }
    }

    /**
     * parseValidatorsTemplates
     *
     * @param rootEle
     *            rootEle
     */
    void parseValidatorsTemplates(Element rootEle) {
        // Aliases from this document are collected first; putAll then lets templates already in
        // FileCache win on a shared alias, so a file parsed earlier keeps precedence before the
        // map is stored back.
        Iterator<Element> validatorsList = rootEle.elementIterator("validators");
        HashMap<String, List<ValidatorBean>> validatorsMap =
            new HashMap<>(COMMON_VALIDATORS_MAP_SIZE);
        while (validatorsList.hasNext()) {
            Element validators = validatorsList.next();
            String alias = validators.attributeValue("alias");
            List<ValidatorBean> validatorList = loadValidators(validators);
            validatorsMap.put(alias, validatorList);
        }
        validatorsMap.putAll(FileCache.getInstance().getValidatorTemplates());
        FileCache.getInstance().setValidatorTemplates(validatorsMap);
    }
}
