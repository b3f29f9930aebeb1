/*
 * Empty serializable type with a fixed serialVersionUID and no fields.
 */
package com.huawei.springframework.security.web.util;

import java.io.Serializable;

/**
 * 类描述：反序列化操作锁
 *
 */
public class SerializeLock implements Serializable {

    private static final long serialVersionUID = 8773852700554963495L;

}
