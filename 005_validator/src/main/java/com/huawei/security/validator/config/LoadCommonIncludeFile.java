/*
 * Loads one include XML file and turns its root's exclude-url and exclude-parameter sections into
 * a RootParamValidatorsBean and a CommonConfigsBean through FileUtil. The constructor does all the
 * work (load, then URL parsing, then parameter parsing), and the getters only return the results.
 * When no document is read, as for a "classpath:" path, both getters return null.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.WSFSaxRead;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.slf4j.Logger;

/**
 * Xml的root及其子节点的加载类
 */
public class LoadCommonIncludeFile {
    /**
     * log
     */
    private static final Logger LOG = WSFValidatorLog.getLogger();
    /**
     * 文档对象实体
     */
    private Document includeDocument;
    /**
     * 参数排除检查配置
     */
    private CommonConfigsBean commonConfigBean;

    /**
     * url排除检查配置
     */
    private RootParamValidatorsBean rootParamValidatorBean;

    /**
     * Xml的root及其子节点的加载类
     *
     * @param includeFilePath
     */
    public LoadCommonIncludeFile(String includeFilePath) throws ValidateException {
        // Both parse steps read includeDocument, so loading has to come first.
        loadFile(includeFilePath);
        parseExcludeUrl();
        parseExcludeParameter();
    }

    /**
     * getter
     *
     * @return commonConfigBean
     */
    public CommonConfigsBean getCommonConfigBean() {
        return commonConfigBean;
    }

    /**
     * getter
     *
     * @return rootParamValidatorBean
     */
    public RootParamValidatorsBean getRootParamValidatorBean() {
        return rootParamValidatorBean;
    }

    /**
     * 加载xml文件
     *
     * @param filePath
     * @throws ValidateException
     */
    private void loadFile(String filePath) throws ValidateException {
        try {
            // A "classpath:" path returns without reading anything, so includeDocument stays null
            // and both parse steps only log; a null path throws NullPointerException here.
            if (filePath.startsWith("classpath:")) {
                return;
            }
            File file = FileUtil.getFile(filePath);
            WSFSaxRead reader = new WSFSaxRead();
            includeDocument = reader.read(file);
        } catch (DocumentException e) {
            LOG.error("[WSF-ParamValidate] Load file fail.");
            throw new ValidateException(LogUtils.cleanLog(e.getMessage()), e);
        }
    }

    /**
     * 解析url排除检查名单
     */
    private void parseExcludeUrl() {
        if (includeDocument != null) {
            rootParamValidatorBean = new RootParamValidatorsBean();
            FileUtil.addUrlCheckNote(includeDocument.getRootElement(), rootParamValidatorBean);
        } else {
            LOG.error("[WSF-ParamValidate] Include file load exclude_url fail.");
        }
    }

    /**
     * 解析xml中参数排除检查名单的dom标签
     */
    private void parseExcludeParameter() throws ValidateException {
        if (includeDocument != null) {
            commonConfigBean = new CommonConfigsBean();
            // A duplicate parameter name makes this throw ValidateException out of the
            // constructor, leaving no object for the caller.
            FileUtil.addExcludedParameterCheckNote(includeDocument.getRootElement(), commonConfigBean);
        } else {
            LOG.error("[WSF-ParamValidate] Include file load exclude_parameter fail.");
        }
    }
}
