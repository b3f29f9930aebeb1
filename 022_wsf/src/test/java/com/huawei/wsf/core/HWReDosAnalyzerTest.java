package com.huawei.wsf.core;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class HWReDosAnalyzerTest {
    @Test
    void flagsCatastrophicPatternAndPassesSafeOne() {
        assertThat(HWReDosAnalyzer.isEvil("(a|aa){25}b")).isTrue();
        assertThat(HWReDosAnalyzer.isEvil("^[a-z0-9_]{3,16}$")).isFalse();
    }

    @Test
    void nullOrInvalidPatternIsNotEvil() {
        assertThat(HWReDosAnalyzer.isEvil(null)).isFalse();
        assertThat(HWReDosAnalyzer.isEvil("(a+")).isFalse();
        // Backreferences are beyond the converter: reported as not evil.
        assertThat(HWReDosAnalyzer.isEvil("(a)\\1")).isFalse();
    }
}
