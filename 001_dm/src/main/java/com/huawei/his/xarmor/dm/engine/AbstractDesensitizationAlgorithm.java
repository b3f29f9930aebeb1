/*
 * Base for desensitization algorithms: desensitize runs the value check, then the config check,
 * then the subclass's doDesensitize, and returns handleException's result instead of throwing when
 * any of them raises an Exception. configTemplate takes a subclass's blank config and stamps it
 * with the category code and class simple name set in the constructor.
 */
package com.huawei.his.xarmor.dm.engine;

import com.alibaba.fastjson2.JSON;
import com.huawei.his.xarmor.dm.algorithm.random.DmSrand;

/**
 * @description 抽象脱敏引擎算法
 **/
public abstract class AbstractDesensitizationAlgorithm<T, R, P extends Config> implements DesensitizationAlgorithm<T, R, P> {

    protected static final DmSrand DM_SRAND = new DmSrand();

    /**
     * Result returned on failure; it stays null unless a subclass assigns it.
     */
    protected R emptyObj;

    /**
     * 算法分类
     */
    protected String categoryCode;
    protected String categoryName;
    protected String algorithmCode;
    protected String algorithmName;
    protected Integer temp;

    public AbstractDesensitizationAlgorithm(AlgorithmCategory algorithmCategory, String algorithmName) {
        this.categoryCode = algorithmCategory.name();
        this.categoryName = algorithmCategory.getCategoryName();
        this.algorithmCode = this.getClass().getSimpleName();
        this.algorithmName = algorithmName;
    }

    @Override
    public R desensitize(T value, P config) {
        try {
            this.doVerifyValue(value);
            this.doVerifyConfig(config);
            return this.doDesensitize(value, config);
        }catch (Exception e) {
            return this.handleException(value, config, e);
        }
    }

    /**
     * 脱敏失败时的返回值 默认返回 emptyObj 如果项目有特殊需求 可以重写这个方法
     */
    protected R handleException(T value, P config,Exception e){
        return this.emptyObj;
    }

    protected void doVerifyValue(T t){
        temp = 1;
    }

    /**
     * 校验参数是否合法 子类可重写
     */
    protected void doVerifyConfig(P config){
        temp = 1;
    }

    protected abstract R doDesensitize(T value, P config);

    /**
     * 脱敏算法参数检验器 校验后返回参数的 JSON 字符串
     */
    @Override
    public String verifyConfig(P config) {
        // Unlike desensitize, an exception thrown by doVerifyConfig here reaches the caller.
        this.doVerifyConfig(config);
        return JSON.toJSONString(config);
    }

    @Override
    public P configTemplate() {
        P config = this.doConfigTemplate();
        config.setCategory(categoryCode);
        // Class simple name, the same key the factory stores instances under, so a template's
        // algorithm value finds this instance again.
        config.setAlgorithm(algorithmCode);
        return config;
    }

    public abstract P doConfigTemplate();

}
