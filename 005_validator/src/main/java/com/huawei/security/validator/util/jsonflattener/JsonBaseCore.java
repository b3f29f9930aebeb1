package com.huawei.security.validator.util.jsonflattener;

/**
 * JSON Object、JSON Array、JSON 通用值的根接口
 */
public interface JsonBaseCore<V extends JsonBaseCore<V>> {

    /**
     * 将自身转换成 JSON Object 的基类接口实现类
     * 
     * @return JSON Object 的基类接口实现类
     */
    JsonObjectCore<V> asObject();

    /**
     * 将自身转换成 JSON Array 的基类接口实现类
     * 
     * @return JSON Array 的基类接口实现类
     */
    JsonArrayCore<V> asArray();

    /**
     * 将自身转换成 JSON 通用值的基类接口实现类
     * 
     * @return JSON 通用值的基类接口实现类
     */
    JsonBaseCore<V> asValue();

    /**
     * 获取 JSON 通用值的基类接口实现类的实现类的源数据
     * 
     * @return 源数据（Object）
     */
    Object getSource();

    /**
     * 判断 JSON 通用值是否为 JSON Object
     * 
     * @return true：是JSON Object  false：不是JSON Object
     */
    boolean isObject();

    /**
     * 判断 JSON 通用值是否为 JSON Array
     * 
     * @return true：是JSON Array  false：不是JSON Array
     */
    boolean isArray();

    /**
     * 判断 JSON 通用值是否为 String
     * 
     * @return true：是String  false：不是String
     */
    boolean isString();

    /**
     * 将 JSON 通用值转换为String
     * 
     * @return String
     */
    String asString();

    /**
     * 判断 JSON 通用值是否为空
     * 
     * @return true：为空  false：不为空
     */
    boolean isNull();
}
