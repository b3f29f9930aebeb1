/*
 * Holds one process-wide message bundle used to turn validation message keys into localized text.
 * A caller sets the locale first, then runs one of the three init variants; each replaces the
 * shared bundle only when its own loading succeeds. getMessage then looks keys up in whatever
 * bundle was loaded last, and the locale also drives MessageFormat argument formatting. With no
 * bundle loaded, or a key absent from it, the key itself comes back as the message.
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

import org.slf4j.Logger;

public final class InternalMessage {
    private static final Logger LOG = WSFValidatorLog.getLogger();
    private static final Object LOCK = new Object();
    private static final String PROPERTY_KEY = ".properties";

    /**
     * Volatile, so a bundle assigned by one thread is visible to readers on other threads; stays
     * null until some init succeeds.
     */
    private static volatile ResourceBundle resourceBundle = null;
    /**
     * Read by every init variant and by getMessage, so it must be set before init for the chosen
     * locale to apply.
     */
    private static Locale localeValue = null;

    private InternalMessage() {
    }

    public static void setLocaleValue(final Locale localeValue) {
        InternalMessage.localeValue = localeValue;
    }

    public static void init() {
        // Without a locale nothing is loaded, and any earlier bundle stays in place.
        if (localeValue == null) {
            LOG.debug("[WSF-ParamValidate] Can't find i18n files.");
            return;
        }

        try {
            resourceBundle = ResourceBundle.getBundle("validator.locale.resource.message", localeValue);
        } catch (MissingResourceException e) {
            LOG.debug("[WSF-ParamValidate] Can't find i18n files occur MissingResourceException.");
        }
    }

    public static void init(ClassLoader clazz, String contextPath) {
        Locale locale = localeValue;
        // Falls back to Locale.CHINA, so the lookup then targets the zh_CN bundle.
        if (locale == null) {
            LOG.debug("[WSF-ParamValidate] The request language is empty, localeValue is null.");
            locale = Locale.CHINA;
        }

        try {
            resourceBundle = ResourceBundle.getBundle("validator.locale.resource.message", locale);
        } catch (MissingResourceException e) {
            // Tries each non-null loader in order without stopping, so a later loader that also
            // finds the bundle replaces the one found earlier.
            ClassLoader[] loaders =
                new ClassLoader[] {clazz, Thread.currentThread().getContextClassLoader(),
                    InternalMessage.class.getClassLoader(), ClassLoader.getSystemClassLoader(),};
            for (ClassLoader loader : loaders) {
                // if current classLoader is not null
                if (loader != null) {
                    try {
                        resourceBundle =
                            ResourceBundle.getBundle("validator.locale.resource.message", locale, loader);
                    } catch (MissingResourceException ex) {
                        // If the resource bundle cannot be loaded, try the next ClassLoader.
                    }
                }
            }
        }

        // The lock together with the second null check in setResourceBundle keeps concurrent
        // callers that both saw null from both doing the file load.
        if (resourceBundle == null) {
            synchronized (LOCK) {
                setResourceBundle(clazz, contextPath, locale);
            }
        }
    }

    private static void setResourceBundle(ClassLoader clazz, String contextPath, Locale locale) {
        if (resourceBundle == null) {
            // contextPath is prepended as-is, so it must end with a separator; for locale en_US
            // the result is contextPath +
            // WEB-INF/classes/validator/locale/resource/message_en_US.properties.
            String i18nFileName = contextPath + "WEB-INF" + File.separator + "classes" + File.separator + "validator"
                + File.separator + "locale" + File.separator + "resource" + File.separator + "message_"
                + locale.toString() + PROPERTY_KEY;

            File i18nFile = FileUtil.getFile(i18nFileName);
            if (i18nFile.exists()) {
                try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(i18nFile))) {
                    resourceBundle = new PropertyResourceBundle(inputStream);
                } catch (IOException e) {
                    LOG.debug("[WSF-ParamValidate] Could not find resource message_{}.properties.", locale.toString());
                }
            } else {
                // When the file is absent under the web root, the same relative resource is read
                // through Resources, which throws IOException if no loader finds it; that failure
                // is only logged.
                try (InputStream inputStream = Resources.getResourceAsStream(clazz,
                    "validator/locale/resource/message_" + locale.toString() + PROPERTY_KEY)) {
                    resourceBundle = new PropertyResourceBundle(inputStream);
                } catch (IOException e) {
                    LOG.debug("[WSF-ParamValidate] Could not find resource message_{}.properties.", locale.toString());
                }
            }
        }
    }

    /**
     * load files
     *
     * @param baseName path of the i18n properties file, without locale suffix and extension
     */
    public static void init(String baseName) {
        // With no locale set, the locale suffix defaults to en_US, e.g. baseName msg tries
        // msg_en_US.properties first and then msg.properties.
        String localeString = "en_US";
        if (localeValue != null) {
            localeString = localeValue.toString();
        }

        // baseName_locale.properties
        File i18nFile = FileUtil.getFile(baseName + "_" + localeString + PROPERTY_KEY);
        if (!i18nFile.exists()) {
            // baseName.properties
            i18nFile = FileUtil.getFile(baseName + PROPERTY_KEY);
        }

        if (i18nFile.exists()) {
            try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(i18nFile))) {
                resourceBundle = new PropertyResourceBundle(inputStream);
            } catch (IOException e) {
                LOG.debug("[WSF-ParamValidate] Load i18n files failed: {}", e.getMessage());
            }
        } else {
            LOG.debug("[WSF-ParamValidate] Can't find i18n files.");
        }
    }

    /**
     * @param key i18n key
     * @param <T> Type
     * @param params i18n Params
     * @return i18n value
     */
    public static <T> String getMessage(String key, T... params) {
        // An empty key yields an empty string; a key missing from the bundle is returned unchanged
        // and params are ignored.
        String message = "";
        if (EmptyUtils.hasText(key)) {
            message = key;
            if (resourceBundle == null) {
                return message;
            }
            if (resourceBundle.containsKey(key)) {
                String resource = resourceBundle.getString(key);
                // Placeholders are filled from params, e.g. the text Length of {0} exceeds {1}
                // with params (name, 10) gives Length of name exceeds 10.
                MessageFormat format = new MessageFormat(resource,
                    localeValue == null ? Locale.getDefault(Locale.Category.FORMAT) : localeValue);
                message = format.format(params);
            }
        } else {
            LOG.warn("[WSF-ParamValidate] ErrorMessage attribute is not config.");
        }
        return message;
    }

    /**
     * Returns the raw bundle text without MessageFormat processing, so placeholders and doubled
     * quotes stay literal.
     */
    public static String getMessage(String key) {
        if (EmptyUtils.hasText(key)) {
            if (resourceBundle != null && resourceBundle.containsKey(key)) {
                return resourceBundle.getString(key);
            } else {
                return key;
            }
        } else {
            LOG.warn("[WSF-ParamValidate] ErrorMessage attribute is not config.");
            return "";
        }
    }
}
