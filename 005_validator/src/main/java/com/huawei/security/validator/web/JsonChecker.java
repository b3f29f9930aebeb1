package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.config.FileCache;

/**
 * json格式检查类，通过实现此类的preCheck接口，完成格式检查。
 *
 */
public interface JsonChecker {
    /**
     * 公共配置类
     */
    CommonConfigsBean COMMON_CONFIG_BEAN = FileCache.getInstance().getCommonConfigsBean();

    /**
     * 检查json字符串
     *
     * @param jsonStr    Json对象字符串
     * @param maxObjSize 客户自定义配置的Json数据最大可以包含对象的个数
     * @return 返回校验结果
     */
    boolean preCheck(String jsonStr, int maxObjSize);
}
