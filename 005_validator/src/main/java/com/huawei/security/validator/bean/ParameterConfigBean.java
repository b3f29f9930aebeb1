/*
 * Extends the shared parameter rule with a decode type, data pattern and data source. It adds
 * nested rule lists: childParamList for JSON and form children, and xmlEntityParamList for XML
 * ones.
 */
package com.huawei.security.validator.bean;

import java.util.List;

/**
 * paramConfig对象对应的实体类
 *
 */
public class ParameterConfigBean extends BasicParamConfigBean {
    /**
     * 编码类型
     */
    private String decode;

    /**
     * 数据格式类型
     */
    private String dataPattern;

    /**
     * 数据源
     */
    private String dataSource;

    /**
     * 校验json,form参数格式时子项规则
     */
    private List<BasicParamConfigBean> childParamList;

    /**
     * 校验xml参数格式时子项规则
     */
    private List<BasicParamConfigBean> xmlEntityParamList;

    /**
     * Neither nested list has a default; both stay null until set, and the setters keep the given
     * list itself.
     */
    public List<BasicParamConfigBean> getXmlEntityParamList() {
        return xmlEntityParamList;
    }

    public void setXmlEntityParamList(List<BasicParamConfigBean> xmlEntityParamList) {
        this.xmlEntityParamList = xmlEntityParamList;
    }

    public List<BasicParamConfigBean> getChildParamList() {
        return childParamList;
    }

    public void setChildParamList(List<BasicParamConfigBean> childParamList) {
        this.childParamList = childParamList;
    }

    /**
     * dataPattern, decode and dataSource are likewise null until set.
     */
    public String getDataPattern() {
        return dataPattern;
    }

    public void setDataPattern(String dataPattern) {
        this.dataPattern = dataPattern;
    }

    public String getDecode() {
        return decode;
    }

    public void setDecode(String decode) {
        this.decode = decode;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
}
