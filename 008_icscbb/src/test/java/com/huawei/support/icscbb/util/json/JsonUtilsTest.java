package com.huawei.support.icscbb.util.json;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSON;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * JSON conversions of JsonUtils.
 */
class JsonUtilsTest {
    @Test
    void arraysOfValuesAndOfObjectsAreConverted() {
        Map<String, Object> map = JsonUtils.parseJsonToMap(
            JSON.parseObject("{\"tags\":[\"a\",\"b\"],\"sizes\":[1,2],\"docs\":[{\"id\":\"d1\"}]}"));

        assertThat(map.get("tags")).isEqualTo(List.of("a", "b"));
        assertThat(map.get("sizes")).isEqualTo(List.of(1, 2));
        assertThat(map.get("docs")).isEqualTo(List.of(Map.of("id", "d1")));
    }
}
