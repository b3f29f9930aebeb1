package com.huawei.support.icscbb.util.xml.dom;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 实体解析工具：外部实体一律解析为空内容，不读取任何外部资源
 *
 */
public final class EntityResolverUtils {
    private static final EntityResolver NO_ENTITY_RESOLVER = (publicId, systemId) -> new InputSource(
        new StringReader(""));

    private EntityResolverUtils() {
    }

    public static EntityResolver getNoEntityResolver() {
        return NO_ENTITY_RESOLVER;
    }
}
