package com.huawei.support.icscbb.util.date;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Formats the note filters and records rely on.
 */
class DateUtilsTest {
    @Test
    void dayFilterBecomesNextMidnight() {
        // DocNoteConverter turns an end day into the next day's midnight
        String end = DateUtils.formatDateToString(DateUtils.plusNumDays(
            DateUtils.parseStringToDate("2024-02-28", DateUtils.DAY_TIME_FORMATTER), 1), DateUtils.SECOND_TIME_FORMATTER);
        assertThat(end).isEqualTo("2024-02-29 00:00:00");
    }

    @Test
    void formatChecksAreStrict() {
        assertThat(DateUtils.isDayFormat("2024-02-30")).isFalse();
        assertThat(DateUtils.isDayFormat("2024-2-3")).isFalse();
        assertThat(DateUtils.isDayFormat(null)).isFalse();
        assertThat(DateUtils.isSecondFormat("2024-02-29 23:59:59")).isTrue();
        assertThat(DateUtils.isSecondFormat("2024-02-29")).isFalse();
        assertThatThrownBy(() -> DateUtils.parseStringToDate("2024-13-01", DateUtils.DAY_TIME_FORMATTER))
            .isInstanceOf(DateTimeParseException.class);
    }

    @Test
    void millisAndMonthsUseLocalTime() {
        LocalDateTime time = LocalDateTime.of(2024, 1, 31, 8, 5, 9);
        Date date = Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
        assertThat(DateUtils.parseLongToString(date.getTime())).isEqualTo("2024-01-31 08:05:09");
        assertThat(DateUtils.formatDateToString(DateUtils.plusNumMonths(date, 1), DateUtils.SECOND_TIME_FORMATTER))
            .isEqualTo("2024-02-29 08:05:09");
    }
}
