/*
 * Zeroes sensitive data in place: clearBytes fills a byte array with zeros, and clearString
 * reaches the private value array of a String through reflection and fills it the same way.
 */
package com.huawei.support.icscbb.adapter.encryption.util;

import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.Arrays;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 
 * String utility
 * 
 */
@Slf4j
public class EncryptionUtils {
    /**
     * 清除内存
     * 
     * @param inputString
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    public static void clearString(String inputString) throws NoSuchFieldException, IllegalAccessException {
        // Zeroing the backing array changes that String object for everyone holding it, interned
        // literals included; the cast expects byte[] storage.
        Field valueFieldOfString = String.class.getDeclaredField("value");

        ReflectUtil.setAccessible(valueFieldOfString);
        byte[] value = (byte[]) valueFieldOfString.get(inputString);
        Arrays.fill(value, (byte) 0);
    }

    /**
     * clear bytes[] from memory
     * 
     * @param bytes
     */
    public static void clearBytes(byte[] bytes) {
        // Null and zero-length arrays return without any action.
        if (ObjectUtils.isEmpty(bytes)) {
            return;
        }
        Arrays.fill(bytes, (byte) 0);
    }
}
