/*
 * Runs DesensitizationEngine.desensitize with a value and a JSON config naming the algorithm and
 * its parameters. It checks the masking, random, rounding and date-truncation rules. Random rules
 * are checked by format, prefix, length and Luhn validity rather than by exact output. Rounding
 * and truncation are checked by exact result, including what comes back for bad settings or
 * unparseable input.
 */
package com.huawei.his.xarmor.dm.engine;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.his.xarmor.dm.algorithm.util.Luhn;

import org.junit.jupiter.api.Test;

/**
 * The masking, random and scaling rules, run the way the SDK runs them: a value and a JSON algorithm config.
 */
class AlgorithmRulesTest {

    private static Object run(Object value, String config) {
        return DesensitizationEngine.desensitize(value, config);
    }

    @Test
    void maskMToNMasksPositionsMThroughN() {
        // m and n are 1-based positions: 4..7 turns "13812345678" into "138" + "****" + "5678".
        // n=0 masks from m to the end, so "abcdef" keeps "ab" and masks four characters.
        assertThat(run("13812345678", "{\"algorithm\":\"MaskM2N\",\"m\":4,\"n\":7,\"placeholder\":\"*\"}"))
                .isEqualTo("138****5678");
        assertThat(run("abcdef", "{\"algorithm\":\"MaskM2N\",\"m\":3,\"n\":0,\"placeholder\":\"#\"}"))
                .isEqualTo("ab####");
    }

    @Test
    void keepBeforeAndAfterMasksTheMiddle() {
        // RetainBeforeMAfterN keeps the first 3 and last 4 characters and masks the rest.
        // MaskBeforeMAfterN does the reverse: with m=2, n=1 it masks the first two and the last
        // one character of "abcdef".
        assertThat(run("13812345678",
                "{\"algorithm\":\"RetainBeforeMAfterN\",\"m\":3,\"n\":4,\"placeholder\":\"*\"}"))
                .isEqualTo("138****5678");
        assertThat(run("abcdef",
                "{\"algorithm\":\"MaskBeforeMAfterN\",\"m\":2,\"n\":1,\"placeholder\":\"*\"}"))
                .isEqualTo("**cde*");
    }

    @Test
    void randomValuesKeepTheirFormat() {
        String card = (String) run("6222020200001234567",
                "{\"algorithm\":\"RandomBankCard\",\"prefixCard\":\"6222\",\"size\":16}");
        assertThat(card).hasSize(16).startsWith("6222").containsOnlyDigits();
        // The Luhn check shows the random card ends in a valid check digit, not just 16 random
        // digits.
        assertThat(Luhn.checkLuhn(card)).isTrue();

        String ip = (String) run("10.0.0.1",
                "{\"algorithm\":\"RandomIPv4\",\"beginIp\":\"192.168.1.0\",\"endIp\":\"192.168.1.255\",\"bit\":24}");
        assertThat(ip).matches("192\\.168\\.1\\.\\d{1,3}");

        String email = (String) run("tom@example.com",
                "{\"algorithm\":\"RandomEmail\",\"beginEmail\":10,\"endEmail\":20}");
        assertThat(email).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

        String text = (String) run("secret", "{\"algorithm\":\"RandomString\",\"length\":12}");
        assertThat(text).hasSize(12);
    }

    @Test
    void randomIPv4WithAFailingConfigDoesNotReturnTheAddress() {
        // beginIp lies after endIp here, so the rule fails and yields null rather than the input
        // address.
        assertThat(run("10.0.0.1",
                "{\"algorithm\":\"RandomIPv4\",\"beginIp\":\"192.168.1.9\",\"endIp\":\"192.168.1.0\",\"bit\":24}"))
                .isNull();
    }

    @Test
    void digitRoundingRoundsAtTheChosenPlace() {
        // scale picks the place to round at: 1 rounds to units (12346), 2 to tens (12350), 5 to
        // ten-thousands (10000). The result is a Long.
        assertThat(run("12345.6", "{\"algorithm\":\"DigitRounding\",\"scale\":1}")).isEqualTo(12346L);
        assertThat(run("12345.6", "{\"algorithm\":\"DigitRounding\",\"scale\":2}")).isEqualTo(12350L);
        assertThat(run("12345.6", "{\"algorithm\":\"DigitRounding\",\"scale\":5}")).isEqualTo(10000L);
        // A scale outside 1..5 or a value that is no number gives 0.
        assertThat(run("12345.6", "{\"algorithm\":\"DigitRounding\",\"scale\":6}")).isEqualTo(0L);
        assertThat(run("n/a", "{\"algorithm\":\"DigitRounding\",\"scale\":1}")).isEqualTo(0L);
    }

    @Test
    void digitRoundingRoundsNegativeValuesToTheNearerPlace() {
        // -16 lies nearer -20 than -10, so rounding at the tens gives -20.
        assertThat(run("-16", "{\"algorithm\":\"DigitRounding\",\"scale\":2}")).isEqualTo(-20L);
    }

    @Test
    void dateTruncationCutsToDayMonthOrYear() {
        String date = "2024-05-17 13:45:10";
        // The date code picks the cut: 5 zeroes the time of day, 2 also resets the day to 01, and
        // 1 also resets the month to 01.
        assertThat(run(date, "{\"algorithm\":\"DateTruncation\",\"date\":5}")).isEqualTo("2024-05-17 00:00:00");
        assertThat(run(date, "{\"algorithm\":\"DateTruncation\",\"date\":2}")).isEqualTo("2024-05-01 00:00:00");
        assertThat(run(date, "{\"algorithm\":\"DateTruncation\",\"date\":1}")).isEqualTo("2024-01-01 00:00:00");
        // A value that is no date is returned as it was.
        assertThat(run("17/05/2024", "{\"algorithm\":\"DateTruncation\",\"date\":2}")).isEqualTo("17/05/2024");
    }
}
