/*
 * Log4j message factory that masks each log line before Log4j formats it. Every overload ends in
 * newMessageBase. Objects are first serialized to JSON. Parameterized calls are formatted into a
 * full line, masked, and then rewrapped so a trailing Throwable argument is kept. newMessageBase
 * passes blank, escaped or already-marked lines through unchanged. While the client is
 * uninitialized it applies only the static regex rules; otherwise it runs the configured default
 * strategy.
 */
package com.huawei.his.xarmor.dm.sdk.factory;

import com.alibaba.fastjson2.JSON;
import com.huawei.his.xarmor.dm.sdk.DMClientUtil;
import com.huawei.his.xarmor.dm.sdk.common.StaticRule;
import com.huawei.his.xarmor.dm.sdk.util.DMCacheUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.message.AbstractMessageFactory;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.ParameterizedMessage;
import org.apache.logging.log4j.message.SimpleMessage;

/**
 * 数据脱敏对log4j消息工厂的实现
 */
public class DMLogMessageFactory extends AbstractMessageFactory {

    /**
     * The wrapper prefixes its output with the marker, so if that output reaches this factory
     * again it passes through unmasked.
     */
    private static final DMLoggerWrapper LOGGER = new DMLoggerWrapper(DMLogMessageFactory.class);

    @Override
    public Message newMessage(String message) {
        return newMessageBase(message);
    }

    @Override
    public Message newMessage(CharSequence message) {
        return newMessageBase(message);
    }

    @Override
    public Message newMessage(Object message) {
        return newMessageBase(JSON.toJSONString(message));
    }

    @Override
    public Message newMessage(String messagePattern, Object... params) {
        // Without parameters the pattern is masked as a plain line.
        if (params == null || params.length == 0) {
            return newMessageBase(messagePattern);
        }
        String logLine = ParameterizedMessage.format(messagePattern, params);
        Message message = newMessageBase(logLine);
        // This second message is built only to pull out a Throwable passed as the last argument,
        // e.g. log("failed {}", id, ex).
        Throwable throwable = new ParameterizedMessage(messagePattern, params).getThrowable();
        // The masked text is the only argument of a "{}" pattern, so braces inside it are not read
        // as placeholders again.
        return new ParameterizedMessage("{}", new Object[] {message.getFormattedMessage()}, throwable);
    }

    private Message newMessageBase(CharSequence message) {
        String logLine = String.valueOf(message);
        // 空行或空白行直接放行
        if (StringUtils.isEmpty(logLine) || StringUtils.isBlank(logLine)) {
            return new SimpleMessage(logLine);
        }
        // 避免在检测和处理日志脱敏中，记录日志后再检测和处理
        if (DMCacheUtils.isEscape()) {
            return new SimpleMessage(logLine);
        }
        // 避免多次调用同一接口多次处理日志，在前面添加一个特殊字符用来表示已经调用过
        if (logLine.startsWith(ExclusivePackage.EXCLUSIVE_PACKAGE)) {
            return new SimpleMessage(logLine);
        }
        // 如果客户端未初始化，只进行基础脱敏
        if (!DMClientUtil.isIsInitDMCache()) {
            for (StaticRule rule : StaticRule.values()) {
                // Each StaticRule regex replaces its matches with a fixed mask. The "[dm] " prefix
                // marks the line as masked by these basic rules only.
                logLine = logLine.replaceAll(rule.getRegex(), "[**********]");
            }
            return new SimpleMessage("[dm] " + logLine);
        }
        // 使用默认的脱敏策略进行处理
        String defaultStrategyId = DMCacheUtils.getConfig().getDefaultStrategyId();
        if (StringUtils.isNotEmpty(defaultStrategyId)) {
            try {
                logLine = DMCacheUtils.getLogInstance(defaultStrategyId).doMask(logLine);
            } catch (Exception exception) {
                // 避免使用slf4j日志字符串，在使用时再次递归调用当前方法导致无限递归
                LOGGER.error(exception.getMessage(), exception);
            }
        }
        return new SimpleMessage(logLine);
    }
}
