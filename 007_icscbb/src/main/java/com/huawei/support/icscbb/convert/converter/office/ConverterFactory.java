/*
 * Maps lower-cased file extensions to one shared converter per family (Word, Excel or PowerPoint)
 * and hands them out through a lazily created singleton. The static table is filled once when the
 * class loads and is only read afterwards. Every extension of a family returns the same converter
 * object, so concurrent conversions of that family run on one instance.
 */
package com.huawei.support.icscbb.convert.converter.office;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * 转换工厂类
 */
public class ConverterFactory {
    private static final Map<String, OfficeConverterTemplate> CONVERTER_MAP = new HashMap<>();

    static {
        // Each family uses one instance for all of its extensions. The converters shown keep no
        // instance fields, so sharing them across requests carries no per-call state.
        WordConverter wordConverter = new WordConverter();
        ExcelConverter excelConverter = new ExcelConverter();
        PptConverter pptConverter = new PptConverter();
        CONVERTER_MAP.put("doc", wordConverter);
        CONVERTER_MAP.put("docx", wordConverter);
        CONVERTER_MAP.put("docm", wordConverter);
        CONVERTER_MAP.put("xls", excelConverter);
        CONVERTER_MAP.put("xlsx", excelConverter);
        CONVERTER_MAP.put("xlsm", excelConverter);
        CONVERTER_MAP.put("xlsb", excelConverter);
        CONVERTER_MAP.put("ppt", pptConverter);
        CONVERTER_MAP.put("pptx", pptConverter);
        CONVERTER_MAP.put("pptm", pptConverter);
    }

    private ConverterFactory() {
    }

    /**
     * 获取单例实例化
     *
     * @return ConverterFactory
     */
    public static ConverterFactory getInstance() {
        return ConverterFactoryHolder.INSTANCE;
    }

    private static class ConverterFactoryHolder {
        private static final ConverterFactory INSTANCE = new ConverterFactory();
    }

    /**
     * 获取文档转换器
     *
     * @param docType 文档类型
     * @return 转换器
     */
    public Optional<OfficeConverterTemplate> getConverter(String docType) {
        // A null or blank type returns empty. Otherwise the type is lower-cased with a fixed
        // English locale, so "DOCX" finds "docx" whatever the default locale is. An unregistered
        // type such as "pdf" also returns empty.
        if (StringUtils.isBlank(docType)) {
            return Optional.empty();
        }
        OfficeConverterTemplate converter = CONVERTER_MAP.get(docType.toLowerCase(Locale.ENGLISH));
        return Optional.ofNullable(converter);
    }
}
