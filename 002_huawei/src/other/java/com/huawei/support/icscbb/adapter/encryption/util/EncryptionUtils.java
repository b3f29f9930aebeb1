/*
 * Zeroes secret data in place: clearBytes fills a byte array with zeros and returns at once for
 * null or empty arrays, while clearString uses reflection inside a privileged block to fill the
 * string's internal value array with zero chars.
 */
package com.huawei.support.icscbb.adapter.encryption.util;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;

import org.apache.commons.lang3.ObjectUtils;

/**
 * DPAPI加密工具类
 * 
 */
public class EncryptionUtils {

    /**
     * 将明文密码清空操作
     * 
     * @param inputString 明文字符串
     * @throws PrivilegedActionException
     */
    public static void clearString(String inputString) throws PrivilegedActionException {

        AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {

            @Override
            public Object run() throws NoSuchFieldException, IllegalAccessException {
                // string对象内的char数组
                final Field valueFieldOfString = String.class.getDeclaredField("value");
                // 取消Java语言访问检查
                valueFieldOfString.setAccessible(true);
                // A NoSuchFieldException or IllegalAccessException thrown here reaches the caller
                // wrapped in PrivilegedActionException.
                char[] value = (char[]) valueFieldOfString.get(inputString);
                // Strings are shared objects, so zeroing this array changes every reference to the
                // same instance, including interned literals.
                Arrays.fill(value, (char) 0);
                return null;
            }
        });

    }

    /**
     * 将明文密码清空操作
     * 
     * @param bytes 明文字节数组
     */
    public static void clearBytes(byte[] bytes) {
        if (ObjectUtils.isEmpty(bytes)) {
            return;
        }
        Arrays.fill(bytes, (byte) 0);
    }

}
