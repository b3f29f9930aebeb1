package com.huawei.support.icscbb.util.http;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

/**
 * URL参数解析工具类
 *
 */
public final class UrlParamUtils {
    private UrlParamUtils() {
    }

    /**
     * 解析URL中?后的参数，参数值按UTF-8解码；同名参数取最后一个，没有=的参数值为空串
     *
     * @param url 请求地址
     * @return 解析结果，参数表可修改
     */
    public static UrlDto parse(String url) {
        UrlDto urlDto = new UrlDto();
        if (url == null) {
            return urlDto;
        }
        int queryIndex = url.indexOf('?');
        if (queryIndex < 0) {
            return urlDto;
        }
        String query = url.substring(queryIndex + 1);
        int fragmentIndex = query.indexOf('#');
        if (fragmentIndex >= 0) {
            query = query.substring(0, fragmentIndex);
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eqIndex = pair.indexOf('=');
            String name = eqIndex < 0 ? pair : pair.substring(0, eqIndex);
            String value = eqIndex < 0 ? "" : pair.substring(eqIndex + 1);
            if (name.isEmpty()) {
                continue;
            }
            urlDto.params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return urlDto;
    }

    /**
     * URL的参数
     */
    @Getter
    public static class UrlDto {
        private final Map<String, String> params = new HashMap<>();
    }
}
