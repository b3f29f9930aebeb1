/*
 * Holds an HTTP status code and response body, both set by the constructor; Lombok adds accessors
 * and equality.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import lombok.Data;

/**
 * http请求的响应：状态码和响应体
 */
@Data
public class DMResponse {
    private int statusCode;

    private String body;

    public DMResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
