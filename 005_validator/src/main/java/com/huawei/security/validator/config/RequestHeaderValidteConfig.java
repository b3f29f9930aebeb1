/*
 * Reads an XML configuration stream into two results: the handler to use when request header
 * validation fails, and a list of header rules. initConfig hands the stream to loadXmlFile, which
 * parses the root element's access_denied_handler child first and its validate_headers child
 * second. The handler is built by reflection from the class attribute, with the other attributes
 * passed to matching setters, or else falls back to the default implementation. Each header
 * element becomes a HeaderParam whose child elements become ValidatorBean entries, and both
 * results are read back through the getters after initConfig returns.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.bean.HeaderParam;
import com.huawei.security.validator.bean.ValidatorBean;
import com.huawei.security.validator.exception.ParseValidateConfigException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.RequestHeaderValidateFailedHandler;
import com.huawei.security.validator.outerinterface.defaultimp.RequestHeaderValidateFailedHandlerImpl;
import com.huawei.security.validator.util.EmptyUtils;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.xml.sax.SAXException;

/**
 * Info: config obj.
 */
public class RequestHeaderValidteConfig {
    /**
     * Length of the "set" prefix, so a substring at this index turns a setter name such as
     * setErrorPage into ErrorPage before it is lowercased.
     */
    private static final int SUB_STARING_INDEX = 3;

    /**
     * The flag for register access_denied_handler.
     */
    private static final String ELEMENT_ACCESS_DENY_HANDLER = "access_denied_handler";

    private static final String ATTRIBUTE_CLASS = "class";

    /**
     * Unauthorized request url (error page).
     */
    private static final String ATTRIBUTE_ERROR_PAGE = "errorpage";

    private static final String ELEMENT_VALIDATOR_HEADERS = "validate_headers";

    private static final String ELEMENT_VALIDATOR_HEADER = "header";

    /**
     * Name of the header to validate.
     */
    private static final String ATTRIBUTE_NAME = "name";
    
    private static final String ATTRIBUTE_URL_PATTERN = "url_pattern";
    
    private static final String ATTRIBUTE_FORBIDDEN = "forbidden";

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Stays null until initConfig has run; after a parse it holds either the configured class or
     * the default implementation.
     */
    private RequestHeaderValidateFailedHandler validateFailedHandler;

    /**
     * Parsed rules are appended to this list in the document order of the header elements.
     */
    private List<HeaderParam> validateRuleList = new ArrayList<>(10);

    /**
     * Initialize configuration.
     */
    public void initConfig(InputStream xmlFileStream) throws ParseValidateConfigException {
        loadXmlFile(xmlFileStream);
    }

    /**
     * Get response when request header validation failed.
     */
    public RequestHeaderValidateFailedHandler getValidateFailedHandler() {
        return validateFailedHandler;
    }
    
    /**
     * Get all of the paras for validate.
     */
    public List<HeaderParam> getValidateRuleList() {
        return validateRuleList;
    }

    /**
     * Later parses add their rules into whatever list is set here.
     */
    public void setValidateRuleList(List<HeaderParam> validateRuleList) {
        this.validateRuleList = validateRuleList;
    }

    /**
     * Load xml file.
     */
    @SuppressWarnings("unchecked")
    private void loadXmlFile(InputStream xmlFileStream) throws ParseValidateConfigException {
        SAXReader reader = new SAXReader();

        try {
            // Security: reject DOCTYPE declarations
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            Document dom = reader.read(xmlFileStream);
            Element rootEl = dom.getRootElement();

            // The handler is resolved before the header rules, so an exception escaping
            // parseAccessDenyHandler leaves the rule list unchanged.
            Element denyHandlerElement = rootEl.element(ELEMENT_ACCESS_DENY_HANDLER);
            parseAccessDenyHandler(denyHandlerElement);

            Element validateHeaderElement = rootEl.element(ELEMENT_VALIDATOR_HEADERS);
            parseValidateHeaderConf(validateHeaderElement);

        } catch (DocumentException | SAXException ex) {
            LOG.warn("[WSF-HeaderValidate] Parse config failed: DocumentException or SAXException.");
            // Both parse errors reach the caller as ParseValidateConfigException with the original
            // exception as the cause.
            throw new ParseValidateConfigException("Parse config failed.", ex);
        }
    }

    /**
     * Parse access deny handler.
     */
    @SuppressWarnings("unchecked")
    private void parseAccessDenyHandler(Element handlerElement) {
        List<Attribute> attrs = handlerElement.attributes();
        // If there is no class attribute the name stays empty, Class.forName fails, and the
        // default handler below is used.
        String handlerClass = "";
        // Attribute set values
        Map<String, String> attrMap = new HashMap<>(attrs.size());

        // Initialize map
        for (Attribute attr : attrs) {
            // Only the class attribute is matched without regard to case; every other attribute is
            // stored under its lowercased name so it can be matched against setter names in
            // execMethods.
            if (attr.getName().equalsIgnoreCase(ATTRIBUTE_CLASS)) {
                handlerClass = attr.getValue();
            } else {
                attrMap.put(attr.getName().toLowerCase(Locale.ENGLISH), attr.getValue());
            }
        }

        try {
            Class<?> cla = Class.forName(handlerClass);
            execMethods(attrMap, cla);
        } catch (ReflectiveOperationException | IllegalArgumentException ex) {
            // Use default return object
            RequestHeaderValidateFailedHandlerImpl errorHandler = new RequestHeaderValidateFailedHandlerImpl();
            // The default handler takes only the errorpage attribute; other attributes are ignored
            // on this path.
            if (attrMap.containsKey(ATTRIBUTE_ERROR_PAGE)) {
                errorHandler.setErrorPage(attrMap.get(ATTRIBUTE_ERROR_PAGE));
            }
            validateFailedHandler = errorHandler;
            LOG.error("[WSF-HeaderValidate] Parse accessDenyHandler failed, use default accessDenyHandler, errorInfo: {}",
                ex.getMessage());
        }
    }

    /**
     * Execute methods.
     */
    private void execMethods(Map<String, String> attrMap, Class<?> cla) throws ReflectiveOperationException {
        // Reflection allocation value
        Object handler = cla.newInstance();
        Method[] methods = cla.getMethods();

        // Find and call all methods start with "set"
        for (Method method : methods) {
            String methodName = method.getName();

            if (methodName.startsWith("set")) {
                // Example: setErrorPage gives ErrorPage, lowercased to errorpage, which matches an
                // attribute written as errorpage or ErrorPage because the keys were lowercased
                // too. A setter whose parameter is not a String throws IllegalArgumentException on
                // invoke, which sends the caller to the default handler.
                String value = attrMap.get(methodName.substring(SUB_STARING_INDEX).toLowerCase(Locale.ENGLISH));
                if (value != null) {
                    method.invoke(handler, value);
                }
            }
        }

        // The handler is stored only after every setter ran without error; a class that does not
        // implement the handler interface is rejected, so the caller falls back to the default.
        if (handler instanceof RequestHeaderValidateFailedHandler) {
            validateFailedHandler = (RequestHeaderValidateFailedHandler) handler;
        } else {
            throw new ReflectiveOperationException("Can't support the accessDenyHandler type.");
        }
    }

    /**
     * Parse config for validate headers.
     */
    @SuppressWarnings("unchecked")
    private void parseValidateHeaderConf(Element headersEl) {
        List<Element> headerEls = headersEl.elements(ELEMENT_VALIDATOR_HEADER);
        String name;
        String urlpattern;
        String forbidden;
        for (Element headerEl : headerEls) {
            // init
            name = null;
            urlpattern = "/**";
            forbidden = "false";
            List<Attribute> attrs = headerEl.attributes();
            for (Attribute attr : attrs) {
                // Attribute names here are matched case-sensitively, unlike the handler's class
                // attribute.
                if (attr.getName().equals(ATTRIBUTE_NAME)) {
                    name = attr.getValue().trim();
                } else if (attr.getName().equals(ATTRIBUTE_URL_PATTERN)){
                    urlpattern = attr.getValue().trim();
                }else if (attr.getName().equals(ATTRIBUTE_FORBIDDEN)){
                    forbidden = attr.getValue().trim();
                }else {
                    LOG.info("[WSF-HeaderValidate] Can't resolve the attribute name.");
                }
            }
            // A header with no name or an empty name is skipped entirely, including its
            // validators.
            if (!EmptyUtils.hasLength(name)) {
                continue;
            }
            HeaderParam headerParam = new HeaderParam();
            headerParam.setName(name);
            headerParam.setUrlPattern(urlpattern);
            // Only a case-insensitive true sets forbidden: TRUE gives true, while yes or 1 give
            // false.
            headerParam.setForbidden("true".equalsIgnoreCase(forbidden));
            headerParam.setValidatorList(parseValidator(headerEl));
            validateRuleList.add(headerParam);
        }
    }

    /**
     * Process validator Config information of each header config.
     */
    @SuppressWarnings("unchecked")
    private List<ValidatorBean> parseValidator(Element headerElement) {
        List<ValidatorBean> validators = new ArrayList<>(10);

        // Process each of the validator
        List<Element> validatorEls = headerElement.elements();
        for (Element validator : validatorEls) {
            ValidatorBean validatorObject = new ValidatorBean();
            HashMap<String, String> validatorAttributeValueMap = new HashMap<String, String>(16);
            // The element and an empty map go to FileUtil.trimMapData, and the map it fills
            // becomes the bean's attribute values.
            FileUtil.trimMapData(validator, validatorAttributeValueMap);

            validatorObject.setValidatorAttributeValue(validatorAttributeValueMap);

            validators.add(validatorObject);
        }
        return validators;
    }
}
