/*
 * Truncates a Date to the start of its day, month or year in the JVM's default time zone. It reads
 * the year, month and day from a Calendar, resets the lower fields and returns the new instant;
 * the three named methods only pick the type code that truncate uses.
 */
package com.huawei.his.xarmor.dm.algorithm.transform;

import java.util.Calendar;
import java.util.Date;

public class DateTruncate {

    private static final int TRUNCATE_DAY = 1;
    private static final int TRUNCATE_MONTH = 2;
    private static final int TRUNCATE_YEAR = 3;

    public static Date truncateDay(Date date) {
        return truncate(date, TRUNCATE_DAY);
    }

    public static Date truncateMonth(Date date) {
        return truncate(date, TRUNCATE_MONTH);
    }

    public static Date truncateYear(Date date) {
        return truncate(date, TRUNCATE_YEAR);
    }

    public static Date truncate(Date date, int type) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Any type other than 2 or 3, including 1, takes the day branch. For month, day 17 at
        // 13:45:10 becomes day 1 at 00:00:00 of the same month.
        switch (type) {
            case TRUNCATE_MONTH:
                cal.set(year, month, 1, 0, 0, 0);
                break;
            case TRUNCATE_YEAR:
                cal.set(year, 0, 1, 0, 0, 0);
                break;
            default:
                cal.set(year, month, day, 0, 0, 0);
                break;
        }
        // The six-argument set leaves milliseconds untouched, so they are cleared here; without
        // this step the result keeps the input's millisecond part.
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }
}
