/*
 * Supplies user-facing error messages from localized properties bundles, cached per Locale in a
 * concurrent map. The bundle is chosen by a per-thread request locale that falls back to zh_CN.
 * One of the init overloads must run for a locale before getMessage can translate; until then
 * getMessage returns the key itself. The plain init loads the classpath bundle
 * validator.locale.resource.message, the ClassLoader overload also tries several loaders and then
 * a file under the web context, and the baseName overload reads a properties file directly.
 * Bundles are only added through computeIfAbsent or putIfAbsent and are never replaced or evicted
 * here.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.config.FileUtil;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;

/**
 * 描述：该类用于加载国际化资源文件，获取返回给用户的错误信息.
 *
 */
public final class InternalMessage {
    /**
     * 描述:日志统一记录到WSF业务表示WSF-ParamValidate.
     */
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * The Constant LOCK.
     */
    private static final Object LOCK = new Object();

    /**
     * 描述：配置文件名称后缀部分.
     *
     */
    private static final String PROPERTY_KEY = ".properties";

    /**
     * 描述:系统默认使用语言。 .
     *
     */
    private static final Locale DEFAULT_LOCALE = new Locale("zh", "CN");

    /**
     * 描述:定义成员变量关联i18n国际化资源文件对象变量.
     *
     */
    private static final ConcurrentMap<Locale, ResourceBundle> RESOURCE_BUNDLE = new ConcurrentHashMap<>();

    /**
     * 描述: 用于从request请求中获取语言的标识属性 .
     *
     */
    private static final ThreadLocal<Locale> LOCALE_FROM_REQUEST = new ThreadLocal<>();

    /**
     * 描述:私有构造函数.
     *
     */
    private InternalMessage() {
    }

    /**
     * 描述: 用于赋值请求的语言标识属性.
     *
     * @param localeValue 解析后的语言标识
     */
    public static void setLocaleValue(Locale localeValue) {
        // The value stays bound to the calling thread until removeRequestLocale runs; on a pooled
        // thread a later task would otherwise see it.
        LOCALE_FROM_REQUEST.set(localeValue);
    }

    /**
     * Gets the request locale.
     *
     * @return the request locale
     */
    public static Locale getRequestLocale() {
        // Never returns null, because a thread with no locale set gets zh_CN.
        if (LOCALE_FROM_REQUEST.get() != null) {
            return LOCALE_FROM_REQUEST.get();
        }
        return DEFAULT_LOCALE;
    }

    /**
     * Removes the request locale.
     *
     */
    public static void removeRequestLocale() {
        LOCALE_FROM_REQUEST.remove();
    }

    /**
     * 描述:系统初始化时调用该类加载配置文件.
     *
     */
    public static void init() {
        Locale localeValue = getRequestLocale();
        if (localeValue == null) {
            LOG.debug("[WSF-ParamValidate] Can't find i18n files.");
            return;
        }
        try {
            // If the bundle is missing, getBundle throws through computeIfAbsent and nothing is
            // cached, so later calls try again.
            RESOURCE_BUNDLE.computeIfAbsent(localeValue,
                k -> ResourceBundle.getBundle("validator.locale.resource.message", localeValue));
        } catch (MissingResourceException e) {
            LOG.debug("[WSF-ParamValidate] Can't find i18n files occur MissingResourceException.");
        }
    }

    /**
     * INIT.
     *
     * @param clazz       class
     * @param contextPath contextPath
     */
    public static void init(ClassLoader clazz, String contextPath) {
        Locale locale = getRequestLocale();
        try {
            RESOURCE_BUNDLE.computeIfAbsent(locale,
                k -> ResourceBundle.getBundle("validator.locale.resource.message", locale));
        } catch (MissingResourceException e) {
            // Loaders are tried in this order: the given one, the thread context loader, this
            // class's loader, then the system loader. Null loaders are skipped. Once one succeeds,
            // computeIfAbsent skips the rest because the key is now present.
            final ClassLoader[] loaders = {clazz, Thread.currentThread().getContextClassLoader(), InternalMessage.class.getClassLoader(),
                ClassLoader.getSystemClassLoader(),};
            for (final ClassLoader loader : loaders) {
                if (loader != null) {
                    try {
                        RESOURCE_BUNDLE.computeIfAbsent(locale,
                            k -> ResourceBundle.getBundle("validator.locale.resource.message", locale, loader));
                    } catch (MissingResourceException ex) {
                        // Ignored
                    }
                }
            }
        }
        // When no loader found the bundle, the file fallback runs under LOCK. setResourceBundle
        // re-reads the map, so a thread that waited on the lock does not load the bundle a second
        // time.
        ResourceBundle resourceBundle = RESOURCE_BUNDLE.get(locale);
        if (resourceBundle == null) {
            synchronized (LOCK) {
                InternalMessage.setResourceBundle(clazz, contextPath, locale);
            }
        }
    }

    private static void setResourceBundle(ClassLoader clazz, String contextPath, Locale locale) {
        ResourceBundle resourceBundle = RESOURCE_BUNDLE.get(locale);
        if (resourceBundle == null) {
            // contextPath is used as given, so it must end with a separator. With Unix separators,
            // /app/ and zh_CN give
            // /app/WEB-INF/classes/validator/locale/resource/message_zh_CN.properties.
            String i18nFileName = (new StringBuilder(contextPath).append("WEB-INF").append(File.separator).append("classes")
                .append(File.separator).append("validator").append(File.separator).append("locale").append(File.separator)
                .append("resource").append(File.separator).append("message").append('_').append(locale.toString())
                .append(PROPERTY_KEY)).toString();
            File i18nFile = FileUtil.getFile(i18nFileName);
            if (i18nFile.exists()) {
                try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(i18nFile))) {
                    ResourceBundle bundle = new PropertyResourceBundle(inputStream);
                    RESOURCE_BUNDLE.putIfAbsent(locale, bundle);
                } catch (IOException ex) {
                    LOG.debug("[WSF-ParamValidate] Could not find resource message_{}.properties.", locale.toString());
                }
            } else {
                // If that file is absent, the same relative name is looked up as a resource
                // through Resources with the given loader.
                try (InputStream inputStream = Resources
                        .getResourceAsStream(clazz, "validator/locale/resource/message" + '_' + locale.toString() + ".properties")) {
                    ResourceBundle bundle = new PropertyResourceBundle(inputStream);
                    RESOURCE_BUNDLE.putIfAbsent(locale, bundle);
                } catch (IOException e) {
                    LOG.debug("[WSF-ParamValidate] Could not find resource message_{}.properties.", locale.toString());
                }
            }
        }
    }

    /**
     * 描述:系统初始化时调用该类加载配置文件.
     *
     * @param baseName i18n资源文件基本名称（不含语言标识，不含后缀，国际化文件名称中可以包含“/”）
     */
    public static void init(String baseName) {
        Locale requestLocale = getRequestLocale();
        String localeString = requestLocale.toString();
        // Example: baseName conf/msg with zh_CN tries conf/msg_zh_CN.properties, then
        // conf/msg.properties. Either file is cached under the request locale, and putIfAbsent
        // leaves a bundle already cached for that locale unchanged.
        File i18nFile = FileUtil.getFile(baseName + '_' + localeString + PROPERTY_KEY);
        if (!i18nFile.exists()) {
            i18nFile = FileUtil.getFile(baseName + PROPERTY_KEY);
        }

        if (i18nFile.exists()) {
            try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(i18nFile))) {
                ResourceBundle resourceBundle = new PropertyResourceBundle(inputStream);
                RESOURCE_BUNDLE.putIfAbsent(requestLocale, resourceBundle);
            } catch (IOException ex) {
                LOG.debug("[WSF-ParamValidate] Load i18n files failed: {}", ex.getMessage());
            }
        } else {
            LOG.debug("[WSF-ParamValidate] Can't find i18n files.");
        }
    }

    /**
     * 描述:根据输入的key得到对应的字符串的值.
     *
     * @param key 读取虚拟信息的key值
     * @return 返回读取的字符串信息
     * @param params 不定个数入参数组
     * @param <T>    the generic type
     */
    public static <T> String getMessage(String key, T... params) {
        // An empty key gives an empty string and a warning. With no bundle for the locale, or no
        // entry for the key, the key itself is returned unformatted. A found pattern goes through
        // MessageFormat, so {0} is invalid with param age yields age is invalid.
        Locale localeValue = getRequestLocale();
        ResourceBundle resourceBundle = RESOURCE_BUNDLE.get(localeValue);
        String message = "";
        if (EmptyUtils.hasText(key)) {
            message = key;
            if (resourceBundle == null) {
                return message;
            }
            if (resourceBundle.containsKey(key)) {
                String resource = resourceBundle.getString(key);
                MessageFormat format = new MessageFormat(resource, localeValue);
                message = format.format(params);
            }
        } else {
            LOG.warn("[WSF-ParamValidate] ErrorMessage attribute is not config.");
        }
        return message;
    }

    /**
     * 描述:根据输入的key得到对应的字符串的值.
     *
     * @param key 读取虚拟信息的key值
     * @return 返回读取的字符串信息
     */
    public static String getMessage(String key) {
        // Same lookup as the varargs form but without MessageFormat, so placeholders and doubled
        // quotes in the pattern come back literally.
        Locale localeValue = getRequestLocale();
        ResourceBundle resourceBundle = RESOURCE_BUNDLE.get(localeValue);
        if (EmptyUtils.hasText(key)) {
            if (resourceBundle != null) {
                if (resourceBundle.containsKey(key)) {
                    return resourceBundle.getString(key);
                }
            }
            return key;
        } else {
            LOG.warn("[WSF-ParamValidate] ErrorMessage attribute is not config.");
        }
        return "";
    }
}
