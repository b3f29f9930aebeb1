package com.huawei.security.validator.util;

import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * Reads resource files from the class path. This class performs most of
 * the same functions as java.lang.Class and java.lang.ClassLoader but
 * includes simplified exception handling and some additional convenience
 * methods.
 */
public final class Resources {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * The classloader wrapper.
     */
    private static ClassLoaderWrapper classLoaderWrapper = new ClassLoaderWrapper();

    /**
     * Private constructor.
     */
    private Resources() {
    }

    /**
     * Returns the resource as properties.
     *
     * @param resource resource name
     * @return the resource as properties
     * @throws IOException when the resource can not be found or read
     */
    public static Properties getResourceAsProperties(String resource)
            throws IOException {
        Properties properties = new Properties();
        // The stream is closed after loading. A missing resource throws IOException before load is
        // reached.
        try (InputStream in = getResourceAsStream(resource)) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * Get property value by specified key.
     *
     * @param resource     resource name
     * @param key          key
     * @param defaultValue default property value
     * @return the value of the key
     * @throws IOException IOException
     */
    public static String getPropertyByKey(String resource, String key, String defaultValue) throws IOException {
        // The default only covers a missing key. A missing resource still throws IOException. The
        // resource is reread on every call.
        Properties properties = getResourceAsProperties(resource);
        return properties.getProperty(key, defaultValue);
    }

    /**
     * Returns the resource as properties.
     *
     * @param loader   the classloader to use.
     * @param resource resource name
     * @return the resource as properties
     * @throws IOException when the resource can not be found or read
     */
    public static Properties getResourceAsProperties(ClassLoader loader,
                                                     String resource) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = getResourceAsStream(loader, resource)) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * Returns the resource as InputStream.
     *
     * @param streamResource resource name
     * @return the resource as a InputStream
     * @throws IOException when can not find the specified resource
     */
    public static InputStream getResourceAsStream(String streamResource) throws IOException {
        // No explicit loader is passed; which loaders are tried is left to ClassLoaderWrapper.
        return getResourceAsStream(null, streamResource);
    }

    /**
     * Returns the resource as InputStream.
     *
     * @param classLoader the classloader to use.
     * @param resource    resource name
     * @return the resource as a InputStream
     * @throws IOException when can not find the specified resource
     */
    public static InputStream getResourceAsStream(ClassLoader classLoader,
                                                  String resource) throws IOException {
        // Never returns null: a missing resource always throws IOException. The caller must close
        // the returned stream.
        InputStream in = classLoaderWrapper.getResourceAsStream(resource, classLoader);
        if (in == null) {
            // A missing resource ending in wsf-validate.properties is logged as a warning, any
            // other as an error. The exception message omits the name, which appears only in the
            // log.
            if (resource != null && resource.endsWith("wsf-validate.properties")) {
                LOG.warn("Could not find resource {}", resource);
            } else {
                LOG.error("Could not find resource {}", resource);
            }
            throw new IOException("Could not find resource");
        }
        return in;
    }

    /**
     * Returns the requested resource as a URL object. If your
     * application needs to know exactly where the resource resides
     * (for diagnostic purposes, for example) then this method may
     * be useful.
     *
     * @param resource A String identifying the resource (file).
     * @return A URL object pointing to the specified location.
     * @throws IOException If the resource cannot be found.
     */
    public static URL getResourceURL(String resource) throws IOException {
        return getResourceURL(null, resource);
    }

    /**
     * Returns the requested resource as an URL object. If your
     * application needs to know exactly where the resource resides
     * (for diagnostic purposes, for example) then this method may
     * be useful.
     *
     * @param classLoader  the classloader to use.
     * @param resourceName A String identifying the resource (file).
     * @return A URL object pointing to the specified location.
     * @throws IOException If the resource cannot be found.
     */
    public static URL getResourceURL(ClassLoader classLoader,
                                     String resourceName)
            throws IOException {
        // Like getResourceAsStream, a missing resource throws IOException rather than returning
        // null.
        URL url = classLoaderWrapper.getResourceAsURL(resourceName, classLoader);

        if (url != null) {
            return url;
        }
        LOG.error("Could not find resource {}", resourceName);
        throw new IOException("Could not find resource");
    }

}
