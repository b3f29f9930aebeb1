/*
 * Looks up the converter registered for a conversion request's document type and runs it, through
 * a lazily created singleton. A blank or unregistered type ends the call without converting and
 * without logging anything.
 */
package com.huawei.support.icscbb.convert.converter.office;

import com.huawei.support.icscbb.convert.dto.OfficeConvertDto;

import java.util.Optional;

/**
 * 转换执行环境
 */
public class ConverterContext {
    private ConverterContext() {
    }

    /**
     * 获取单例实例化
     *
     * @return ConverterContext
     */
    public static ConverterContext getInstance() {
        return ConverterContextHolder.INSTANCE;
    }

    /**
     * This holder class is loaded only on the first getInstance call, so JVM class initialization
     * creates the single instance exactly once, thread-safely and without locking.
     */
    private static class ConverterContextHolder {
        private static final ConverterContext INSTANCE = new ConverterContext();
    }

    /**
     * 开始转换
     *
     * @param officeConvertDto 转换数据
     */
    public void executeConvert(OfficeConvertDto officeConvertDto) {
        Optional<OfficeConverterTemplate> converterOptional = ConverterFactory.getInstance().getConverter(
                officeConvertDto.getDocType());
        if (!converterOptional.isPresent()) {
            return;
        }
        converterOptional.get().doConvert(officeConvertDto);
    }
}
