/*
 * Keeps a static map from mode name to DataSecurity handler, filled once when the class loads, and
 * getInstance looks handlers up by that name. Only the DPAPI key is ever put, so "KMC" or any
 * other key returns null.
 */
package com.huawei.support.icscbb.adapter.encryption.factory;

import com.huawei.support.icscbb.adapter.encryption.service.DataSecurity;
import com.huawei.support.icscbb.adapter.encryption.service.impl.DpapiDataSecurityHandler;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 数据安全处理工厂
 */
public class DataSecurityHandlerFactory {
    /**
     * 数据安全处理方式：KMC
     */
    public static final String ENCRYPT_MODE_KMC = "KMC";

    /**
     * 数据安全处理方式：DPAPI
     */
    public static final String ENCRYPT_MODE_DPAPI = "DPAPI";

    private static ConcurrentHashMap<String, DataSecurity> handlerMap = new ConcurrentHashMap<>();

    static {
        init();
    }

    private DataSecurityHandlerFactory() {

    }

    private static void init() {
        DataSecurity handler = DpapiDataSecurityHandler.getInstance();
        // For a plain object ObjectUtils.isNotEmpty only rejects null, so a null handler leaves
        // the map without a DPAPI entry.
        if (ObjectUtils.isNotEmpty(handler)) {
            handlerMap.put(ENCRYPT_MODE_DPAPI, handler);
        }

    }

    /**
     * 获取数据处理handler
     *
     * @param type 数据安全处理方式
     * @return DataSecurity 数据安全处理接口
     */
    public static DataSecurity getInstance(String type) {
        return handlerMap.get(type);
    }
}
