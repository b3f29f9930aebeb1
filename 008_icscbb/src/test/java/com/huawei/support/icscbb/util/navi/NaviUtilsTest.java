package com.huawei.support.icscbb.util.navi;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * Navigation attributes are written between the quotes of a hand-built JSON string.
 */
class NaviUtilsTest {
    @Test
    void escapedValueSurvivesJsonRoundTrip() {
        String raw = "Say \"hi\" \\ path\nnext\u0001";
        String json = String.format("{\"txt\":\"%s\"}", NaviUtils.handlerSpecialCharacter(raw));
        assertThat(JSONObject.parseObject(json).getString("txt")).isEqualTo(raw);
        assertThat(NaviUtils.handlerSpecialCharacter(null)).isEmpty();
    }
}
