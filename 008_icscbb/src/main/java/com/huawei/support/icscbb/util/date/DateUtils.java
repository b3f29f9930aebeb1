package com.huawei.support.icscbb.util.date;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

/**
 * 日期工具类，时间按本机时区处理
 *
 * @since 2020-01-01
 */
public final class DateUtils {
    /**
     * 精确到秒：yyyy-MM-dd HH:mm:ss
     */
    public static final DateTimeFormatter SECOND_TIME_FORMATTER = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss")
        .withResolverStyle(ResolverStyle.STRICT);

    /**
     * 精确到天：yyyy-MM-dd
     */
    public static final DateTimeFormatter DAY_TIME_FORMATTER = DateTimeFormatter.ofPattern("uuuu-MM-dd")
        .withResolverStyle(ResolverStyle.STRICT);

    private DateUtils() {
    }

    /**
     * 当前时间，格式yyyy-MM-dd HH:mm:ss
     *
     * @return 当前时间字符串
     */
    public static String getCurrentDateStr() {
        return LocalDateTime.now().format(SECOND_TIME_FORMATTER);
    }

    /**
     * 毫秒时间转为yyyy-MM-dd HH:mm:ss字符串
     *
     * @param time 毫秒时间
     * @return 时间字符串
     */
    public static String parseLongToString(long time) {
        return formatDateToString(new Date(time), SECOND_TIME_FORMATTER);
    }

    /**
     * 按格式输出日期
     *
     * @param date 日期
     * @param formatter 格式
     * @return 日期字符串，date为null时返回空串
     */
    public static String formatDateToString(Date date, DateTimeFormatter formatter) {
        if (date == null) {
            return "";
        }
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).format(formatter);
    }

    /**
     * 按格式解析日期，只有日期部分时取当天零点
     *
     * @param dateStr 日期字符串
     * @param formatter 格式
     * @return 日期
     * @throws DateTimeParseException 字符串与格式不符
     */
    public static Date parseStringToDate(String dateStr, DateTimeFormatter formatter) {
        TemporalAccessor parsed = formatter.parseBest(dateStr, LocalDateTime::from, LocalDate::from);
        LocalDateTime dateTime = parsed instanceof LocalDateTime
            ? (LocalDateTime) parsed : ((LocalDate) parsed).atStartOfDay();
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * 日期加若干天
     *
     * @param date 日期
     * @param days 天数
     * @return 新日期
     */
    public static Date plusNumDays(Date date, int days) {
        LocalDateTime dateTime = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).plusDays(days);
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * 日期加若干月
     *
     * @param date 日期
     * @param months 月数
     * @return 新日期
     */
    public static Date plusNumMonths(Date date, int months) {
        LocalDateTime dateTime = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).plusMonths(months);
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * 是否为yyyy-MM-dd格式的有效日期
     *
     * @param dateStr 日期字符串
     * @return 是否匹配
     */
    public static boolean isDayFormat(String dateStr) {
        return matches(dateStr, DAY_TIME_FORMATTER);
    }

    /**
     * 是否为yyyy-MM-dd HH:mm:ss格式的有效时间
     *
     * @param dateStr 时间字符串
     * @return 是否匹配
     */
    public static boolean isSecondFormat(String dateStr) {
        return matches(dateStr, SECOND_TIME_FORMATTER);
    }

    private static boolean matches(String dateStr, DateTimeFormatter formatter) {
        if (dateStr == null) {
            return false;
        }
        try {
            formatter.parse(dateStr);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }
}
