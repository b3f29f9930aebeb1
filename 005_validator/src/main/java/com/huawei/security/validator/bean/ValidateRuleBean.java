/*
 * Stores the validation rule configured for one URL: fail handling settings, flags for body and
 * parameter checks, and a map from parameter-set name to ParameterConfigSet. Sets are registered
 * with addParameterSet and looked up by the per-kind getters, which all normalize the requested
 * name through getParameterSetKey so that a blank name reaches the default set. When the requested
 * name is not registered, each getter falls back to the first non-null set met while iterating the
 * map. It throws ValidateException when the map is empty or holds no usable set. The note and
 * query-string getters also consult FileCache and may refuse the fallback.
 */
package com.huawei.security.validator.bean;

import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.ParameterSetNameInterface;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.validators.ValidatorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 保存的参数校验配置信息
 */
public class ValidateRuleBean {
    private static final int INITIAL_CAPACITY = 3;

    /**
     * Map key shared by addParameterSet and all lookups whenever the set name is empty.
     */
    private static final String DEFAULT_SET_KEY = "huawei.wsf.parameter.set.default";

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * 配置的URL
     */
    private String url;

    /**
     * 校验失败跳转页面的路径
     */
    private String failPath;

    /**
     * 校验失败的处理类
     */
    private String errorHandler;

    private String dataPattern;

    private String conversionDataPattern;

    /**
     * parameterSet的名字
     */
    private String paramSetName;

    /**
     * Keyed by the normalized set name from getParameterSetKey; because it is a HashMap, the
     * fallback loops below see its values in no guaranteed order.
     */
    private Map<String, ParameterConfigSet> parameterSetMap = new HashMap<String, ParameterConfigSet>(INITIAL_CAPACITY);

    /**
     * 用户自定义类定义的规则名
     */
    private ParameterSetNameInterface paramSetNameInterface;

    /**
     * 是否需要检查Body
     */
    private boolean needCheckBody = false;

    private String allParameterCheck;

    /**
     * 最大允许的对象个数
     */
    private int maxObjSize;

    public int getMaxObjSize() {
        return maxObjSize;
    }

    public void setMaxObjSize(int maxObjSize) {
        this.maxObjSize = maxObjSize;
    }

    public ParameterSetNameInterface getValidatorSetHandler() {
        return paramSetNameInterface;
    }

    /**
     * A handler name without text leaves any handler resolved earlier in place; otherwise
     * ValidatorFactory resolves the name and may throw ValidateException.
     */
    public void setValidatorSetHandler(String validatorSetHandler) throws ValidateException {
        if (EmptyUtils.hasText(validatorSetHandler)) {
            this.paramSetNameInterface = ValidatorFactory.getParameterSetNameInterface(validatorSetHandler);
        }
    }

    /**
     * Resolves the note parameter list. An exact match on the normalized name wins; otherwise
     * checkFileCache may throw, and if it does not, the first non-null set in the map supplies its
     * note list. Example: with sets registered as a and b and a request for c, the result is the
     * note list of whichever set the HashMap yields first.
     */
    public List<BasicParamConfigBean> getParamList(String requestParamSetName) throws ValidateException {
        ParameterConfigSet paramConfigSet = getParamConfigSet(requestParamSetName);

        // 找不到参数集合配置，以任意一个配置的参数为校验规则
        if (paramConfigSet == null) {
            checkFileCache(requestParamSetName);

            for (ParameterConfigSet parameterConfigSet : parameterSetMap.values()) {
                // Skips null values, which addParameterSet stores when it is given a null set.
                if (parameterConfigSet != null) {
                    return parameterConfigSet.getNoteParamList();
                }
            }

            LOG.error("[WSF-ParamValidate] Can't find match common parameter list, parameterSet name is {}.",
                    LogUtils.cleanLog(getParameterSetKey(requestParamSetName)));

            throw new ValidateException("Can't find match common parameter list.");
        }

        return paramConfigSet.getNoteParamList();
    }

    /**
     * Logs the unknown set name as an error every time, and throws only when the common config
     * from FileCache has user-config checking switched on; otherwise it returns so the caller can
     * fall back.
     */
    private void checkFileCache(String requestParamSetName) throws ValidateException {
        LOG.error("[WSF-ParamValidate] ValidatorSetHandler return setName is not config, setName: {}.",
                LogUtils.cleanLog(requestParamSetName));
        if (FileCache.getInstance().getCommonConfigsBean().isCheckUserConfig()) {
            throw new ValidateException(
                    "Can't find match validatorSetHandler return setName. setName:" + LogUtils.cleanLog(requestParamSetName));
        }
    }

    /**
     * Throws when no set is registered at all and returns null for an unknown name, leaving the
     * fallback decision to the caller.
     */
    private ParameterConfigSet getParamConfigSet(String requestParamSetName) throws ValidateException {
        if (EmptyUtils.isEmpty(parameterSetMap)) {
            LOG.error("[WSF-ParamValidate] The configured parameterSet list is empty.");
            throw new ValidateException("The configured parameterSet list is empty.");
        }
        return parameterSetMap.get(getParameterSetKey(requestParamSetName));
    }

    /**
     * Unlike getParamList, this getter throws with its own message on an empty map, only warns on
     * an unknown name and never calls checkFileCache, so it falls back to another set's URL path
     * list whenever one exists.
     */
    public List<BasicParamConfigBean> getUrlPathParamList(String requestParamSetName) throws ValidateException {
        if (EmptyUtils.isEmpty(parameterSetMap)) {
            throw new ValidateException("Can't find match parameterSet.");
        }
        ParameterConfigSet paramConfigSet = parameterSetMap.get(getParameterSetKey(requestParamSetName));

        if (paramConfigSet == null) {
            LOG.warn("[WSF-ParamValidate] Config name is error.");

            for (ParameterConfigSet parameterConfigSet : parameterSetMap.values()) {
                if (parameterConfigSet != null) {
                    return parameterConfigSet.getUrlPathParamList();
                }
            }

            LOG.error("[WSF-ParamValidate] Can't find match url path parameter list, parameterSet name is {}.",
                    LogUtils.cleanLog(getParameterSetKey(requestParamSetName)));

            throw new ValidateException("Can't find match url path parameter list.");
        }

        return paramConfigSet.getUrlPathParamList();
    }

    /**
     * Same lookup and fallback rules as getUrlPathParamList, but returns the XML entity list.
     */
    public List<BasicParamConfigBean> getXMLEntityParamList(String requestParamSetName) throws ValidateException {
        if (EmptyUtils.isEmpty(parameterSetMap)) {
            throw new ValidateException("Can't find match parameterSet.");
        }

        ParameterConfigSet paramConfigSet = parameterSetMap.get(getParameterSetKey(requestParamSetName));

        if (paramConfigSet == null) {
            LOG.warn("[WSF-ParamValidate] Config name is error.");

            for (ParameterConfigSet parameterConfigSet : parameterSetMap.values()) {
                if (parameterConfigSet != null) {
                    return parameterConfigSet.getXmlEntityParamList();
                }
            }

            LOG.error("[WSF-ParamValidate] Can't find match xml entity parameter list, parameterSet name is {}.",
                    LogUtils.cleanLog(getParameterSetKey(requestParamSetName)));

            throw new ValidateException("Can't find match xml entity parameter list.");
        }

        return paramConfigSet.getXmlEntityParamList();
    }

    /**
     * Same lookup and fallback rules as getUrlPathParamList, but returns the wildcard list.
     */
    public List<BasicParamConfigBean> getWildCardParamList(String requestParamSetName) throws ValidateException {
        if (EmptyUtils.isEmpty(parameterSetMap)) {
            throw new ValidateException("Can't find match parameterSet.");
        }

        ParameterConfigSet paramConfigSet = parameterSetMap.get(getParameterSetKey(requestParamSetName));

        if (paramConfigSet == null) {
            LOG.warn("[WSF-ParamValidate] Config name is error.");

            for (ParameterConfigSet parameterConfigSet : parameterSetMap.values()) {
                if (parameterConfigSet != null) {
                    return parameterConfigSet.getWildcardParamList();
                }
            }

            LOG.error("[WSF-ParamValidate] Can't find match wild card parameter list, parameterSet name is {}.",
                    LogUtils.cleanLog(getParameterSetKey(requestParamSetName)));

            throw new ValidateException("Can't find match wild card parameter list.");
        }

        return paramConfigSet.getWildcardParamList();
    }

    /**
     * Follows the same rules as getParamList, including the FileCache check before falling back,
     * but returns the query-string list.
     */
    public List<BasicParamConfigBean> getQueryStringParamList(String requestParamSetName) throws ValidateException {
        ParameterConfigSet paramConfigSet = getParamConfigSet(requestParamSetName);

        // 找不到参数集合配置，以任意一个配置的参数为校验规则
        if (paramConfigSet == null) {
            checkFileCache(requestParamSetName);

            for (ParameterConfigSet parameterConfigSet : parameterSetMap.values()) {
                if (parameterConfigSet != null) {
                    return parameterConfigSet.getQueryStringParamList();
                }
            }

            LOG.error("[WSF-ParamValidate] Can't find matching QueryString parameter list, parameterSet name is {}.",
                    LogUtils.cleanLog(getParameterSetKey(requestParamSetName)));

            throw new ValidateException("Can't find matching QueryString parameter list.");
        }

        return paramConfigSet.getQueryStringParamList();
    }

    /**
     * Stores the set under the normalized key, so a set added with a blank key becomes the default
     * set; an existing entry under the same key is replaced.
     */
    public void addParameterSet(String key, ParameterConfigSet parameterSet) {
        this.parameterSetMap.put(getParameterSetKey(key), parameterSet);
    }

    /**
     * Reports false both for an unknown key and for a key mapped to null.
     */
    public boolean hasParameterSet(String key) {
        return this.parameterSetMap.get(getParameterSetKey(key)) != null;
    }

    public String getParamSetName() {
        return paramSetName;
    }

    public void setParamSetName(String paramSetName) {
        this.paramSetName = paramSetName;
    }

    public String getDataPattern() {
        return dataPattern;
    }

    public void setDataPattern(String dataPattern) {
        this.dataPattern = dataPattern;
    }

    public String getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(String errorHandler) {
        this.errorHandler = errorHandler;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFailPath() {
        return failPath;
    }

    public void setFailPath(String failPath) {
        this.failPath = failPath;
    }

    public boolean isNeedCheckBody() {
        return needCheckBody;
    }

    public void setNeedCheckBody(boolean needCheckBody) {
        this.needCheckBody = needCheckBody;
    }

    public String getConversionDataPattern() {
        return conversionDataPattern;
    }

    public void setConversionDataPattern(String conversionDataPattern) {
        this.conversionDataPattern = conversionDataPattern;
    }

    public String getAllParameterCheck() {
        return allParameterCheck;
    }

    public void setAllParameterCheck(String allParameterCheck) {
        this.allParameterCheck = allParameterCheck;
    }

    /**
     * Maps a name that EmptyUtils.isEmpty reports as empty to DEFAULT_SET_KEY and returns any
     * other name unchanged, so registration and lookup agree on the key.
     */
    private String getParameterSetKey(String requestParamSetName) {
        if (EmptyUtils.isEmpty(requestParamSetName)) {
            return DEFAULT_SET_KEY;
        } else {
            return requestParamSetName;
        }
    }
}
