package com.huawei.support.icslite.util;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;

import lombok.experimental.Delegate;

/**
 * 可校验的列表：请求体为 JSON 数组时，@Validated 会校验其中每个元素
 *
 * @param <E> 元素类型
 */
public class ValidList<E> implements List<E> {
    @Valid
    @Delegate
    private List<E> list = new ArrayList<>();
}
