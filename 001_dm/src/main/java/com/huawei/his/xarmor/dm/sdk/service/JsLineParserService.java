package com.huawei.his.xarmor.dm.sdk.service;

/**
 * JS 与 Java 一样按 ';' 拼接语句
 */
public class JsLineParserService extends JavaJsLineParserService {
}
