/*
 * Log4j2 converter plugin, bound to the xcwEx, xcwThrowable and xcwException pattern keys, that
 * writes the logged throwable's extended stack trace as produced by CustomThrowableProxy. Building
 * the plugin calls init, which loads the shared ThrowableMsgFilterConfig unless the filter switch
 * is off. format delegates to formatReal, which either appends the whole trace or splits it on the
 * configured line separator. In the split case it keeps only as many lines as the pattern options
 * allow.
 */
package com.huawei.his.xarmor.dm.sdk.exception.filter;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.pattern.ConverterKeys;
import org.apache.logging.log4j.core.pattern.ThrowablePatternConverter;
import org.apache.logging.log4j.util.Strings;

/**
 * @description: 自定义log4j2异常堆栈打印风格
 */
@Plugin(name = "CustomThrowablePatternConverter", category = "Converter")
@ConverterKeys({ "xcwEx", "xcwThrowable", "xcwException" })
public class CustomThrowablePatternConverter extends ThrowablePatternConverter {

    // Read once at class load, defaulting to "true"; only the exact string "false" turns the
    // filter off.
    private static final String SENSITIVE_EXCEPTION_FILTER_ENABLE_SWITCH = FilterThrowConfigUtil.getStringValueByName(
            "sensitive.exception.filter.enable", "true");

    private CustomThrowablePatternConverter(
            final Configuration config, final String[] options
    ) {
        super("CustomExtendedThrowable", "throwable", options, config);
        // 初始化敏感信息过滤配置
        this.init();
    }

    public static CustomThrowablePatternConverter newInstance(
            final Configuration config,
            final String[] options
    ) {
        return new CustomThrowablePatternConverter(config, options);
    }

    private void formatReal(final LogEvent event, final StringBuilder toAppendTo) {
        final Throwable throwable = event.getThrown();
        // Appends nothing when the event has no throwable or the options request zero lines.
        if (throwable != null && options.anyLines()) {
            CustomThrowableProxy proxy = new CustomThrowableProxy(throwable);
            String suffix = getSuffix(event);
            final String extStackTrace = proxy.getExtendedStackTraceAsString(
                    options.getIgnorePackages(), options.getTextRenderer(), suffix);
            final int len = toAppendTo.length();
            // Adds one space so the trace does not run into the preceding text.
            if (len > 0 && !Character.isWhitespace(toAppendTo.charAt(len - 1))) {
                toAppendTo.append(' ');
            }
            // 异常输出换行符
            String lineSeparator = ThrowableMsgFilterConfig.getInstance().getLineSeparator();
            // Append stack trace to a StringBuilder
            if (options.allLines()
                    && (!Strings.isNotBlank(lineSeparator) || lineSeparator.equals(options.getSeparator()))) {
                toAppendTo.append(extStackTrace);
            } else {
                final StringBuilder sb = new StringBuilder();
                // 按换行符拆分堆栈
                String[] array = extStackTrace.split(lineSeparator);
                final int limit = options.minLines(array.length) - 1;
                for (int i = 0; i <= limit; i++) {
                    sb.append(array[i]);
                    if (i < limit) {
                        sb.append(options.getSeparator());
                    }
                }
                toAppendTo.append(sb.toString());
                // 追加一个换行符
                toAppendTo.append(lineSeparator);
            }
        }
    }

    private void init() {
        // 设置是否对堆栈进行过滤开关
        if ("false".equals(SENSITIVE_EXCEPTION_FILTER_ENABLE_SWITCH)) {
            return;
        }
        // 设置加载自定义敏感信息过滤配置实例
        if (ThrowableMsgFilterConfig.getInstance() != null) {
            ThrowableMsgFilterConfig.getInstance().init();
        }
    }

    public void format(final LogEvent event, final StringBuilder toAppendTo) {
        formatReal(event, toAppendTo);
    }
}
