/*
 * Wraps a throwable for Log4j so that messages are hidden in its extended stack trace text. After
 * the parent class renders the trace, the source throwable, its suppressed throwables and its
 * cause chain are walked depth-first. For each throwable that ThrowableMsgFilterConfig marks as
 * sensitive, its localized message is replaced with the configured anonymous text.
 */
package com.huawei.his.xarmor.dm.sdk.exception.filter;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.core.impl.ThrowableProxy;
import org.apache.logging.log4j.core.pattern.TextRenderer;

/**
 * 异常堆栈代理：属于 msgExBlacklist 中异常类型（含子类）的异常，其消息在堆栈文本中替换为匿名信息
 */
public class CustomThrowableProxy extends ThrowableProxy {
    private static final long serialVersionUID = 1L;

    private final transient Throwable source;

    public CustomThrowableProxy(Throwable throwable) {
        super(throwable);
        this.source = throwable;
    }

    @Override
    public String getExtendedStackTraceAsString(List<String> ignorePackages, TextRenderer textRenderer,
            String suffix) {
        String stackTrace = super.getExtendedStackTraceAsString(ignorePackages, textRenderer, suffix);
        ThrowableMsgFilterConfig filterConfig = ThrowableMsgFilterConfig.getInstance();
        // The identity-based visited set stops the walk at any throwable reached twice, such as in
        // a cause cycle, and ignores any equals override.
        Set<Throwable> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        return hideMessages(stackTrace, source, filterConfig, visited);
    }

    private String hideMessages(String stackTrace, Throwable throwable, ThrowableMsgFilterConfig filterConfig,
            Set<Throwable> visited) {
        if (throwable == null || !visited.add(throwable)) {
            return stackTrace;
        }
        String result = stackTrace;
        String message = throwable.getLocalizedMessage();
        if (filterConfig.isSensitiveThrowable(throwable) && message != null && !message.isEmpty()) {
            // The replacement is plain text over the whole trace, so every occurrence of ":
            // message" changes. For example, "IOException: abc" becomes "IOException:" followed by
            // the anonymous text.
            result = result.replace(": " + message, ":" + filterConfig.getAnonymousMsg());
        }
        for (Throwable suppressed : throwable.getSuppressed()) {
            result = hideMessages(result, suppressed, filterConfig, visited);
        }
        return hideMessages(result, throwable.getCause(), filterConfig, visited);
    }
}
