package com.huawei.support.icslite.business.common.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The certificate site wraps its data in "result": the network handler hands on the result as JSON
 * text, and the certificate handler reads one field of it.
 */
class HoupHttpsUtilsTest {
    @Test
    void resultIsHandedOnAsJsonText() {
        assertThat(HoupHttpsUtils.parseResult("{\"code\":0,\"result\":[{\"id\":1}]}")).isEqualTo("[{\"id\":1}]");
        // A plain string result stays quoted; the software search strips the quotes itself.
        assertThat(HoupHttpsUtils.parseResult("{\"result\":\"https://x/y\"}")).isEqualTo("\"https://x/y\"");
        assertThat(HoupHttpsUtils.parseResult("{\"code\":1}")).isEmpty();
        assertThat(HoupHttpsUtils.parseResult("not json")).isEmpty();
        assertThat(HoupHttpsUtils.parseResult("")).isEmpty();
    }

    @Test
    void certificateFieldIsReadFromTextOrParsedResult() {
        assertThat(HoupHttpsUtils.getResultValue("{\"certContent\":\"PEM\"}", true, "certContent")).contains("PEM");
        assertThat(HoupHttpsUtils.getResultValue(Collections.singletonMap("certContent", "PEM"), false,
            "certContent")).contains("PEM");
        assertThat(HoupHttpsUtils.getResultValue("{\"other\":1}", true, "certContent")).isEmpty();
        assertThat(HoupHttpsUtils.getResultValue(null, false, "certContent")).isEmpty();
    }
}
