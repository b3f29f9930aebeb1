package com.huawei.security.validator.outerinterface;

import com.huawei.security.validator.bean.ValidatorResult;

import java.util.HashMap;

/**
 * 
 * 扩展接口类,<br>
 * 集成框架内部提供校验功能的扩展接口<br>
 * 
 * 
 */
public interface Validator
{
    /**
     * 
     * 实现该方法完成需要进行的校验功能,接入内部框架及添加内部校验功能需要实现该接口<br>
     * 
     * 
     * @param requestValue 请求对象
     * @param rulesMap 扩展校验规则
     * @param key 日志的key值
     * @param keyMessage 日志消息
     * @return ValidatorResult
     */
    ValidatorResult inputValidate(Object requestValue, HashMap<String, String> rulesMap, String key, String keyMessage);
}
