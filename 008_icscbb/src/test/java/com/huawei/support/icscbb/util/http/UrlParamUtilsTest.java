package com.huawei.support.icscbb.util.http;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * Query parameters of a URL become the JSON body of a POST in OkHttpClientUtils.
 */
class UrlParamUtilsTest {
    @Test
    void parsesAndDecodesQuery() {
        UrlParamUtils.UrlDto dto = UrlParamUtils.parse("https://host/path?lang=zh%2DCN&name=a+b&flag&lang2=x#frag");
        assertThat(dto.getParams()).containsEntry("lang", "zh-CN").containsEntry("name", "a b")
            .containsEntry("flag", "").containsEntry("lang2", "x").hasSize(4);
        dto.getParams().put("extra", "1");
        assertThat(UrlParamUtils.parse("https://host/path").getParams()).isEmpty();
    }
}
