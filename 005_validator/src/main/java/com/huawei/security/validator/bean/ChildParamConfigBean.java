package com.huawei.security.validator.bean;

/**
 * paramConfig中childParamList对象对应的实体类
 *
 */
public class ChildParamConfigBean extends BasicParamConfigBean {

}
