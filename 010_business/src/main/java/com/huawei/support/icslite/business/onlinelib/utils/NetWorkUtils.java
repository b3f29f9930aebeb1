package com.huawei.support.icslite.business.onlinelib.utils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Generated;

import org.apache.commons.collections4.MapUtils;

/**
 * 网络请求返回数据工具类
 */
public class NetWorkUtils {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(NetWorkUtils.class);

    private NetWorkUtils() {

    }

    /**
     * 截取data数据中的Json字段转换为list
     *
     * @param netRes 网络请求数据包
     * @param clazz  转换后对象
     * @param <T>    结构类型
     * @return 文档信息列表
     */
    public static <T> List<T> getJsonList(String netRes, Class<T> clazz) {
        Optional<Object> objectOptional = NetWorkUtils.getDataStr(netRes);
        if (!objectOptional.isPresent()) {
            return new ArrayList<>();
        }
        String docInfosJson = objectOptional.get().toString();
        List<T> infoDtos = new ArrayList<>();

        try {
            infoDtos = JSON.parseArray(docInfosJson, clazz);
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Json transform list fail.", e);
        }

        return infoDtos;
    }

    /**
     * 获取返回类型为list的数据
     *
     * @param netRes 网络请求数据包
     * @param clazz  转换后对象
     * @param <T>    结构类型
     * @return 列表
     */
    public static <T> List<T> getList(String netRes, Class<T> clazz) {
        Optional<Object> objectOptional = NetWorkUtils.getDataStr(netRes);
        if (!objectOptional.isPresent()) {
            return new ArrayList<>();
        }

        return JsonUtils.castList(objectOptional.get(), clazz);
    }

    private static Optional<Object> getDataStr(String netRes) {
        Map<String, Object> infoMap = JsonUtils.stringToMap(netRes);
        if (MapUtils.isEmpty(infoMap)) {
            return Optional.empty();
        }
        return Optional.ofNullable(infoMap.get("data"));
    }
}
