/*
 * Holds one shared table from uppercase file-type keys to line parser instances, built once when
 * the INSTANCE singleton is created, and answers lookups through getLineParser. Several keys share
 * a single parser object, so any state a parser keeps is shared across those file types. Any key
 * not in the table falls back to the parser stored under OTHER.
 */
package com.huawei.his.xarmor.dm.sdk.enums;

import com.huawei.his.xarmor.dm.sdk.service.HtmlLineParserService;
import com.huawei.his.xarmor.dm.sdk.service.JavaJsLineParserService;
import com.huawei.his.xarmor.dm.sdk.service.JsLineParserService;
import com.huawei.his.xarmor.dm.sdk.service.JsonLineParserService;
import com.huawei.his.xarmor.dm.sdk.service.LineParser;
import com.huawei.his.xarmor.dm.sdk.service.OtherLineParserService;
import com.huawei.his.xarmor.dm.sdk.service.PropertyLineParserService;
import com.huawei.his.xarmor.dm.sdk.service.PythonLineParserService;
import com.huawei.his.xarmor.dm.sdk.service.ScalaLineParserService;
import com.huawei.his.xarmor.dm.sdk.service.XmlLineParserService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按文件类型缓存的行解析器
 */
public enum LineParserEnum {
    INSTANCE;
    private Map<String, LineParser> cache = null;

    LineParserEnum() {
        cache = new ConcurrentHashMap<>(16);
        LineParser javaLineParser = new JavaJsLineParserService();
        LineParser xmlLineParser = new HtmlLineParserService();
        LineParser propertyLineParser = new PropertyLineParserService();
        LineParser other = new OtherLineParserService();
        // JAVA and SQL get the same JavaJsLineParserService instance, while JS gets its own
        // JsLineParserService.
        cache.put("JAVA", javaLineParser);
        cache.put("JS", new JsLineParserService());
        cache.put("SQL", javaLineParser);
        cache.put("PY", new PythonLineParserService());
        cache.put("SCALA", new ScalaLineParserService());

        // Property-style and config formats, including SH, YML and INI, all share one
        // PropertyLineParserService instance.
        cache.put("PROPERTY", propertyLineParser);
        cache.put("PROPERTIES", propertyLineParser);
        cache.put("SH", propertyLineParser);
        cache.put("YML", propertyLineParser);
        cache.put("CONF", propertyLineParser);
        cache.put("CONFIG", propertyLineParser);
        cache.put("INI", propertyLineParser);
        cache.put("ENV", propertyLineParser);
        cache.put("DIST", propertyLineParser);
        cache.put("TRAVIS", propertyLineParser);
        cache.put("EXAMPLE", propertyLineParser);

        cache.put("JSON", new JsonLineParserService());

        cache.put("XML", new XmlLineParserService());
        // HTML and GO share one HtmlLineParserService instance, while XML above gets a separate
        // XmlLineParserService.
        cache.put("HTML", xmlLineParser);
        cache.put("GO", xmlLineParser);
        // 未匹配的文件类型使用该解析器
        cache.put("OTHER", other);
    }

    public LineParser getLineParser(String key) {
        // Lookup is exact and case-sensitive, so "java" misses and returns the OTHER parser; a
        // null key throws NullPointerException because ConcurrentHashMap rejects null keys.
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        return cache.get("OTHER");
    }
}
