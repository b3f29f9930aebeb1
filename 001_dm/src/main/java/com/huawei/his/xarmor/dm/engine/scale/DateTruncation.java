/*
 * Rounds a timestamp string down to the start of its day, month or year. doDesensitize parses the
 * text with the fixed pattern yyyy-MM-dd HH:mm:ss. It hands the Date to the DateTruncate helper
 * chosen by the config's Calendar field, then formats the result back with the same pattern.
 * doConfigTemplate supplies an empty config whose date field must be set before use.
 */
package com.huawei.his.xarmor.dm.engine.scale;

import com.huawei.his.xarmor.dm.algorithm.transform.DateTruncate;
import com.huawei.his.xarmor.dm.engine.AbstractDesensitizationAlgorithm;
import com.huawei.his.xarmor.dm.engine.AlgorithmCategory;
import com.huawei.his.xarmor.dm.engine.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 日期取整
 */
public class DateTruncation
extends AbstractDesensitizationAlgorithm<String, String, DateTruncation.DateTruncationAlgorithmConfig> {

    public DateTruncation() {
        super(AlgorithmCategory.SCALE, "日期取整");
    }

    @Override
    protected String doDesensitize(String dateStr, DateTruncationAlgorithmConfig config) {
      int dateField = config.getDate();
        // A new formatter is built on each call because SimpleDateFormat keeps mutable parsing
        // state and is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(dateStr);
            // The date field holds a Calendar field constant: Calendar.DATE (5) selects day
            // truncation, MONTH (2) month and YEAR (1) year.
            if (dateField == Calendar.DATE) {
                return simpleDateFormat.format(DateTruncate.truncateDay(date));
            } else if (dateField == Calendar.MONTH) {
                return simpleDateFormat.format(DateTruncate.truncateMonth(date));
            } else if (dateField == Calendar.YEAR) {
                return simpleDateFormat.format(DateTruncate.truncateYear(date));
            }
        } catch (ParseException exception) {
            throw new IllegalArgumentException("非法参数");
        }
        // Reached when the field matches none of the three branches, for example the default 0 of
        // a fresh template.
        throw new IllegalArgumentException("非法参数");


    }


    @Override
    public DateTruncationAlgorithmConfig doConfigTemplate() {
        return new DateTruncationAlgorithmConfig();
    }


    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class DateTruncationAlgorithmConfig extends Config {
        private int date;
    }
}
