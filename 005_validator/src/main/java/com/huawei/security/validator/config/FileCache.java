/*
 * Holds the loaded validation configuration in one eagerly created instance reached through
 * getInstance. Loaders and callers store the root rule bean, the common config, parameter
 * templates and validator templates here through setters and adders. The two rule maps are not set
 * directly; they are fetched on first request from the loader given to setRuleFile and then kept.
 * Parameter templates are keyed by unique name, so clearTemplates must run before the same
 * templates are added again.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.bean.ValidateFileConfig;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorBean;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.requestmapping.RequestSpecificMappingInfo;
import com.huawei.security.validator.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

/**
 * 用于保持存储各个校验规则持久
 */
public final class FileCache {

    private static final FileCache INSTANCE = new FileCache();
    /**
     * 规则映射关系
     */
    private Map<RequestSpecificMappingInfo, ValidateRuleBean> validateParamMap;
    /**
     * 规则大小映射
     */
    private Map<String, Set<String>> validateRuleSizeMap;
    /**
     * 规则文件
     */
    private RootParamValidatorsBean rootParamBean = new RootParamValidatorsBean();
    /**
     * 规则配置
     */
    private CommonConfigsBean commonConfigsBean = new CommonConfigsBean();

    /**
     * 参数模板
     */
    private Map<String, List<Element>> templates = new HashMap<>(16);

    /**
     * 校验器模板
     */
    private Map<String, List<ValidatorBean>> validatorTemplates = new HashMap<>(16);
    /**
     * Source of the two rule maps; stays null until setRuleFile is called.
     */
    private AbstractRuleFileLoad ruleFile = null;

    private ValidateFileConfig fileConfig;

    /**
     * constructor
     */
    private FileCache() {
    }

    public static FileCache getInstance() {
        return INSTANCE;
    }

    public RootParamValidatorsBean getRootParamBean() {
        return rootParamBean;
    }

    public void setRootParamBean(RootParamValidatorsBean rootParamBean) {
        this.rootParamBean = rootParamBean;
    }

    public CommonConfigsBean getCommonConfigsBean() {
        return commonConfigsBean;
    }

    public void setCommonConfigsBean(CommonConfigsBean commonConfigsBean) {
        this.commonConfigsBean = commonConfigsBean;
    }

    /**
     * Fetched lazily from ruleFile on the first call, which throws NullPointerException if
     * setRuleFile has not run yet. Once non-null, the reference is kept, so a later loader or
     * reload does not change what is returned.
     */
    public Map<RequestSpecificMappingInfo, ValidateRuleBean> getValidateParam() {
        if (this.validateParamMap == null) {
            this.validateParamMap = this.ruleFile.getValidateMap();
        }
        return validateParamMap;
    }

    /**
     * Same lazy fetch and caching as getValidateParam, taken from the loader's rule size map.
     */
    public Map<String, Set<String>> getValidateRuleSize() {
        if (this.validateRuleSizeMap == null) {
            this.validateRuleSizeMap = this.ruleFile.getValidateRuleSizeMap();
        }
        return validateRuleSizeMap;
    }

    public void setRuleFile(AbstractRuleFileLoad ruleFile) {
        this.ruleFile = ruleFile;
    }

    public ValidateFileConfig getFileConfig() {
        return fileConfig;
    }

    public void setFileConfig(ValidateFileConfig fileConfig) {
        this.fileConfig = fileConfig;
    }

    /**
     * Returns null for an unknown template name.
     */
    public List<Element> getParameterListByName(String templateName) {
        return templates.get(templateName);
    }

    /**
     * 清空模板的方法
     */
    public void clearTemplates() {
        this.templates.clear();
    }

    /**
     * A name already present is rejected with ValidateException rather than overwritten; the name
     * is cleaned before it goes into the message.
     */
    public void addTemplates(String name, List<Element> parameterList) throws ValidateException {
        if (this.templates.containsKey(name)) {
            throw new ValidateException("The template name " + LogUtils.cleanLog(name) + " have exist.");
        }
        this.templates.put(name, parameterList);
    }

    public Map<String, List<ValidatorBean>> getValidatorTemplates() {
        return validatorTemplates;
    }

    /**
     * Replaces the whole map instead of merging into it.
     */
    public void setValidatorTemplates(Map<String, List<ValidatorBean>> validatorTemplates) {
        this.validatorTemplates = validatorTemplates;
    }
}
