/*
 * Formats and parses Dates in one of three field orders (ISO year-first, European day-first, US
 * month-first) at millisecond, second or day precision. Nine shared SimpleDateFormat instances are
 * built once in a table indexed by order, then by precision. Each integer-coded method locks the
 * instance it uses, because SimpleDateFormat keeps mutable state while it formats and parses.
 * Codes at or above their bounds fall back to 0, and parse failures are logged and returned as an
 * empty Optional. The pattern-string overloads build a fresh formatter on every call instead.
 */
package com.huawei.his.xarmor.dm.algorithm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日期工具类，可以将日期按照指定格式字符串或指定格式输出。
 *
 */
public class DateUtil {

    /*ISO:yyyy-MM-dd HH:mm:ss 欧式:dd-MM-yyyy HH:mm:ss 美式:MM-dd-yyyy HH:mm:ss*/
    public static final int DATE_FMT_ISO = 0;
    public static final int DATE_FMT_EUR = 1;
    public static final int DATE_FMT_USA = 2;
    /**
     * This is an upper bound for format codes, not a format; codes at or above it count as out of
     * range.
     */
    public static final int DATE_FMT_BUTT = 3;

    public static final int DATE_PRECISION_MILLISECOND = 0;/*带毫秒yyyy-MM-dd HH:mm:ss.SSS*/
    public static final int DATE_PRECISION_SECOND = 1;/*精确到秒yyyy-MM-dd HH:mm:ss*/
    public static final int DATE_PRECISION_DAY = 2;/*精确到天yyyy-MM-dd*/
    /**
     * This is an upper bound for precision codes, and the methods compare against it.
     */
    public static final int DATE_PRECISION_BUTT = 3;

    /**
     * Used by the overloads that take no codes; it is shared, so every use locks on it.
     */
    private static final SimpleDateFormat DEFAULT_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The row index is the format code and the column is the precision code, so the constants must
     * stay 0, 1 and 2 to match the table; sdf[1][2], for example, uses dd-MM-yyyy. The formatters
     * use the JVM's default locale and time zone.
     */
    private static SimpleDateFormat[][] sdf = {{new SimpleDateFormat(getDateFmtString(DATE_FMT_ISO, DATE_PRECISION_MILLISECOND)),
        new SimpleDateFormat(getDateFmtString(DATE_FMT_ISO, DATE_PRECISION_SECOND)),
        new SimpleDateFormat(getDateFmtString(DATE_FMT_ISO, DATE_PRECISION_DAY))},{
        new SimpleDateFormat(getDateFmtString(DATE_FMT_EUR, DATE_PRECISION_MILLISECOND)),
        new SimpleDateFormat(getDateFmtString(DATE_FMT_EUR, DATE_PRECISION_SECOND)),
        new SimpleDateFormat(getDateFmtString(DATE_FMT_EUR, DATE_PRECISION_DAY))},{
        new SimpleDateFormat(getDateFmtString(DATE_FMT_USA, DATE_PRECISION_MILLISECOND)),
        new SimpleDateFormat(getDateFmtString(DATE_FMT_USA, DATE_PRECISION_SECOND)),
        new SimpleDateFormat(getDateFmtString(DATE_FMT_USA, DATE_PRECISION_DAY))}};

    private static String getDateFmtString(int dateformat, int precision) {
        // Codes at or above the bounds get the ISO millisecond pattern. Negative codes pass this
        // test but still reach the same pattern below.
        if ((dateformat >= DATE_FMT_BUTT) || (precision >= DATE_PRECISION_BUTT)) {
            return "yyyy-MM-dd HH:mm:ss.SSS";
        }

        Optional<String> dataFormat;
        if (dateformat == DATE_FMT_ISO) {
            dataFormat = isoDataFormat(precision);
            if (dataFormat.isPresent()) {
                return dataFormat.get();
            }
        } else if (dateformat == DATE_FMT_EUR) {
            dataFormat = eurDataFormat(precision);
            if (dataFormat.isPresent()) {
                return dataFormat.get();
            }
        } else {
            // Negative format codes also land in this branch, which is why usaDataFormat checks
            // the format code again.
            dataFormat = usaDataFormat(dateformat, precision);
            if (dataFormat.isPresent()) {
                return dataFormat.get();
            }
        }

        // Reached when a negative precision makes the helper return empty.
        return "yyyy-MM-dd HH:mm:ss.SSS";
    }

    private static Optional<String> isoDataFormat(int precision) {
        if (precision == DATE_PRECISION_MILLISECOND) {
            return Optional.of("yyyy-MM-dd HH:mm:ss.SSS");
        } else if (precision == DATE_PRECISION_SECOND) {
            return Optional.of("yyyy-MM-dd HH:mm:ss");
        } else if (precision == DATE_PRECISION_DAY) {
            return Optional.of("yyyy-MM-dd");
        }
        return Optional.empty();
    }

    private static Optional<String> eurDataFormat(int precision) {
        if (precision == DATE_PRECISION_MILLISECOND) {
            return Optional.of("dd-MM-yyyy HH:mm:ss.SSS");
        } else if (precision == DATE_PRECISION_SECOND) {
            return Optional.of("dd-MM-yyyy HH:mm:ss");
        } else if (precision == DATE_PRECISION_DAY) {
            return Optional.of("dd-MM-yyyy");
        }
        return Optional.empty();
    }

    private static Optional<String> usaDataFormat(int dateFormat, int precision) {
        if (dateFormat == DATE_FMT_USA) {
            if (precision == DATE_PRECISION_MILLISECOND) {
                return Optional.of("MM-dd-yyyy HH:mm:ss.SSS");
            } else if (precision == DATE_PRECISION_SECOND) {
                return Optional.of("MM-dd-yyyy HH:mm:ss");
            } else if (precision == DATE_PRECISION_DAY) {
                return Optional.of("MM-dd-yyyy");
            }
        }
        return Optional.empty();
    }

    /**
     * 将java.util.Date的对象按照指定的dateformat和precision输出为字符串。 可能导致精度丢失，精确到天则时分秒丢失。
     * 当传入的dateformat和precision的值超出合理范围，则使用ISO的默认格式。
     *
     * @param date 要转化为字符串的Date对象
     * @param dateFormat 格式.0表示 ISO; 1表示 EUR; 2 表示 USA.
     * @param datePrecision 精度
     * @return 格式化后的日期的字符串
     */
    public static String formatDate(Date date, int dateFormat, int datePrecision) {
        int fmt = 0, precision = 0;
        // A code at or above the bound leaves the default 0, so formatDate(d, 5, 1) formats as ISO
        // with seconds.
        if (dateFormat < DATE_FMT_BUTT) {
            fmt = dateFormat;
        }

        if (datePrecision < DATE_PRECISION_BUTT) {
            precision = datePrecision;
        }

        // Negative codes are not replaced by defaults; they fail this check and give an empty
        // string. Precision needs no upper check here, because it is already below
        // DATE_PRECISION_BUTT, which equals the row length.
        if (fmt >= 0 && fmt < sdf.length && precision >= 0) {
            // Only the formatter in use is locked, so calls with different codes don't block each
            // other.
            synchronized (sdf[fmt][precision]) {
                return sdf[fmt][precision].format(date);
            }
        }

        return "";
    }

    /**
     * 按照指定的格式及精度解析日期字符串，并转化为java.util.Date对象。 当传入的dateformat和precision的值超出合理范围，则使用ISO的默认格式。
     *
     * @param strDate 要解析的日期字符串
     * @param dateFormat 日期格式.0表示 ISO; 1表示 EUR; 2 表示 USA.
     * @param datePrecision 解析精度
     * @return 解析得到的Date对象，当解析失败的时候，返回为空
     */
    public static Optional<Date> parse(String strDate, int dateFormat, int datePrecision) {
        int fmt = 0, precision = 0;
        if (dateFormat < DATE_FMT_BUTT) {
            fmt = dateFormat;
        }

        if (datePrecision < DATE_PRECISION_BUTT) {
            precision = datePrecision;
        }

        // Range handling matches formatDate: a negative code gives an empty Optional with nothing
        // logged.
        if (fmt >= 0 && fmt < sdf.length && precision >= 0) {
            synchronized (sdf[fmt][precision]) {
                try {
                    return Optional.of(sdf[fmt][precision].parse(strDate));
                } catch (ParseException ex) {
                    // The exception is logged at SEVERE with no message, and the method then
                    // returns an empty Optional.
                    Logger.getLogger(DateUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            return Optional.empty();
        }

        return Optional.empty();
    }

    /**
     * 将java.util.Date的对象按照yyyy-MM-dd HH:mm:ss格式输出为字符串
     *
     * @param date Date对象
     * @return yyyy-MM-dd HH:mm:ss格式日期的字符串
     */
    public static String formatDate(Date date) {
        // DEFAULT_SDF has the same pattern as sdf[0][1] but is a separate instance with its own
        // lock.
        synchronized (DEFAULT_SDF) {
            return DEFAULT_SDF.format(date);
        }
    }

    /**
     * 按照yyyy-MM-dd HH:mm:ss格式解析日期字符串，并转化为java.util.Date对象
     *
     * @param strDate 要解析的日期字符串
     * @return 解析得到的Date对象，当解析失败的时候，返回为空
     */
    public static Optional<Date> parse(String strDate) {
        synchronized (DEFAULT_SDF) {
            try {
                return Optional.of(DEFAULT_SDF.parse(strDate));
            } catch (ParseException ex) {
                Logger.getLogger(DateUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return Optional.empty();
    }

    /**
     * 将java.util.Date的对象按照指定的格式输出为字符串
     *
     * @param date 要转化为字符串的Date对象
     * @param pattern 日期格式
     * @return 格式化后的日期的字符串
     */
    public static String formatDate(Date date, String pattern) {
        // A new formatter per call needs no lock. An invalid pattern makes the SimpleDateFormat
        // constructor throw IllegalArgumentException.
        SimpleDateFormat dateFmt = new SimpleDateFormat(pattern);
        return dateFmt.format(date);
    }

    /**
     * 按照指定的格式解析日期字符串，并转化为java.util.Date对象
     *
     * @param strDate 要解析的日期字符串
     * @param pattern 解析日期格式 
     * @return 解析得到的Date对象，当解析失败的时候，返回为空
     */
    public static Optional<Date> parse(String strDate, String pattern) {
        SimpleDateFormat dateFmt = new SimpleDateFormat(pattern);
        try {
            return Optional.of(dateFmt.parse(strDate));
        } catch (ParseException ex) {
            Logger.getLogger(DateUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return Optional.empty();
    }

    /**
     * 按照指定的格式解析日期字符串，并转化为java.util.Date对象
     *
     * @param strDate 要解析的日期字符串
     * @param dateFmt 日期格式
     * @return 解析得到的Date对象，当解析失败的时候，返回为空
     */
    public static Optional<Date> parse(String strDate, SimpleDateFormat dateFmt) {
        // The lock is on the caller's instance, so it excludes only code that locks that same
        // object.
        synchronized (dateFmt) {
            try {
                return Optional.of(dateFmt.parse(strDate));
            } catch (ParseException ex) {
                Logger.getLogger(DateUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return Optional.empty();
    }
}
