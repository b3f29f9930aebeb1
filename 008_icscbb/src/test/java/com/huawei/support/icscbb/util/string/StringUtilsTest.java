package com.huawei.support.icscbb.util.string;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * Rules the callers rely on: null-safe checks, split on separator characters, suffix checks.
 */
class StringUtilsTest {
    @Test
    void endsWithAnyByIgnoreCaseMatchesSuffixInAnyCase() {
        assertThat(StringUtils.endsWithAnyByIgnoreCase("C:/lib/Topic.HTML", "html", "htm", "txt")).isTrue();
        assertThat(StringUtils.endsWithAnyByIgnoreCase("topic.pdf", "html", "htm", "txt")).isFalse();
        assertThat(StringUtils.endsWithAnyByIgnoreCase(null, "html")).isFalse();
    }

    @Test
    void nullSafeChecks() {
        assertThat(StringUtils.isBlank(" \t")).isTrue();
        assertThat(StringUtils.isAnyBlank("a", null)).isTrue();
        assertThat(StringUtils.equals(null, null)).isTrue();
        assertThat(StringUtils.equalsAny("DELETE", "ADD", "DELETE")).isTrue();
        assertThat(StringUtils.defaultIfBlank(" ", "200000")).isEqualTo("200000");
    }

    @Test
    void splitTreatsSeparatorAsCharacterSet() {
        // callers split "a|||b" by "|||" and "x\\|y" by "\\|"
        assertThat(StringUtils.split("a|||b", "|||")).containsExactly("a", "b");
        assertThat(StringUtils.split("p1@n1|p2@n2", "\\|")).containsExactly("p1@n1", "p2@n2");
        assertThat(StringUtils.split(null, ",")).isNull();
    }
}
