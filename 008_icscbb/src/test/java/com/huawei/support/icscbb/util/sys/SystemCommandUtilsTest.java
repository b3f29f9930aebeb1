package com.huawei.support.icscbb.util.sys;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class SystemCommandUtilsTest {
    @Test
    void cmdExecRunsCommandWithArguments() {
        assertThat(SystemCommandUtils.cmdExec("echo hello")).isEqualTo("hello");
    }

    @Test
    void cmdExecKeepsSeparatorsEscaped() {
        assertThat(SystemCommandUtils.cmdExec("echo R&D a^b")).isEqualTo("R^&D a^^b");
    }
}
