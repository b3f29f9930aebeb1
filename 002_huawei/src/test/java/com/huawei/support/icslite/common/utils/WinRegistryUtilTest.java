/*
 * Drives WinRegistryUtil through two round trips. The first writes a named value under the
 * program's registry path, reads it back, is refused an overwrite, overwrites it, and deletes it.
 * The second writes a key's default value, reads it back, and removes the whole branch. Each
 * assertion depends on the state the previous call left, so the steps must keep their order.
 */
package com.huawei.support.icslite.common.utils;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.common.constant.RegistryConstants;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * Registry reads and writes as the program makes them, answered on Linux by the reg stand-in
 * (stubs/bin/reg, on the tests' PATH; its store is REG_STORE_FILE in the build folder).
 */
class WinRegistryUtilTest {
    /**
     * The parts are joined with File.separator, so the separator follows the platform the test
     * runs on; RegTest is a key the test creates and removes itself.
     */
    private static final String URL_PROTOCOL_KEY =
        "HKEY_CURRENT_USER" + File.separator + "Software" + File.separator + "Classes" + File.separator + "RegTest";

    @Test
    void namedValueWrittenIsReadBackAndDeleted() {
        String key = RegistryConstants.LITE_REGISTY_PATH;
        // Clears any value an earlier run left behind; the result is ignored, so the first
        // modifyWinRegistry below starts from an absent value and can return true.
        WinRegistryUtil.deleteWinRegistry(key, RegistryConstants.IS_ALLOWED_AUTO_RUN);

        assertThat(WinRegistryUtil.modifyWinRegistry(key, RegistryConstants.IS_ALLOWED_AUTO_RUN,
            RegistryConstants.REGISTY_TYPE, "1")).isTrue();
        assertThat(WinRegistryUtil.queryWinRegistryValueContent(key, RegistryConstants.IS_ALLOWED_AUTO_RUN,
            RegistryConstants.REGISTY_TYPE)).isEqualTo("1");
        // Without /f an existing value is not overwritten; updateWinRegistry adds with /f.
        assertThat(WinRegistryUtil.modifyWinRegistry(key, RegistryConstants.IS_ALLOWED_AUTO_RUN,
            RegistryConstants.REGISTY_TYPE, "0")).isFalse();
        // The result is not checked here; only the query that follows shows the overwrite took
        // effect.
        WinRegistryUtil.updateWinRegistry(key, RegistryConstants.IS_ALLOWED_AUTO_RUN, RegistryConstants.REGISTY_TYPE,
            "0");
        assertThat(WinRegistryUtil.queryWinRegistryValueContent(key, RegistryConstants.IS_ALLOWED_AUTO_RUN,
            RegistryConstants.REGISTY_TYPE)).isEqualTo("0");

        // After the delete, the query returns an empty string rather than null, which is what
        // isEmpty requires.
        assertThat(WinRegistryUtil.deleteWinRegistry(key, RegistryConstants.IS_ALLOWED_AUTO_RUN)).isTrue();
        assertThat(WinRegistryUtil.queryWinRegistryValueContent(key, RegistryConstants.IS_ALLOWED_AUTO_RUN,
            RegistryConstants.REGISTY_TYPE)).isEmpty();
    }

    @Test
    void defaultValueWrittenIsReadBackUntilBranchIsDeleted() {
        assertThat(WinRegistryUtil.modifyWinDefaultRegistry(URL_PROTOCOL_KEY, "REG_SZ", "URL:Reg Test")).isTrue();
        assertThat(WinRegistryUtil.queryDefaultWinRegistryValueContent(URL_PROTOCOL_KEY, "REG_SZ"))
            .isEqualTo("URL:Reg Test");

        assertThat(WinRegistryUtil.deleteBranch(URL_PROTOCOL_KEY)).isTrue();
        assertThat(WinRegistryUtil.queryDefaultWinRegistryValueContent(URL_PROTOCOL_KEY, "REG_SZ")).isEmpty();
        // Deleting the branch a second time returns false, so deleteBranch reports whether
        // anything was there to remove.
        assertThat(WinRegistryUtil.deleteBranch(URL_PROTOCOL_KEY)).isFalse();
    }
}
