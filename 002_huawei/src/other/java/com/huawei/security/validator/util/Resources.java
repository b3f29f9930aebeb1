/*
 * Static entry points that locate classpath resources through one shared ClassLoaderWrapper and
 * return them as streams, URLs or loaded Properties. Each lookup either returns a non-null result
 * or throws IOException, so callers never receive null.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;

public final class Resources {

    private static final Logger LOG = WSFValidatorLog.getLogger();
    private static ClassLoaderWrapper classLoaderWrapper;

    static {
        classLoaderWrapper = new ClassLoaderWrapper();
    }

    private Resources() {
    }

    public static Properties getResourceAsProperties(String resource) throws IOException {
        Properties properties = new Properties();
        // The stream is closed as soon as loading finishes; a missing resource surfaces as the
        // IOException from getResourceAsStream.
        try (InputStream in = getResourceAsStream(resource)) {
            properties.load(in);
        }

        return properties;
    }

    public static Properties getResourceAsProperties(ClassLoader loader, String resource)
        throws IOException {
        Properties properties = new Properties();
        try (InputStream in = getResourceAsStream(loader, resource)) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * Passes a null loader, leaving the choice of loaders entirely to ClassLoaderWrapper.
     */
    public static InputStream getResourceAsStream(String streamResource) throws IOException {
        return getResourceAsStream(null, streamResource);
    }

    public static InputStream getResourceAsStream(ClassLoader classLoader, String resource) throws IOException {
        InputStream in = classLoaderWrapper.getResourceAsStream(resource, classLoader);
        if (in == null) {
            // A missing file ending in wsf-validate.properties is logged only as a warning; every
            // other missing resource is logged as an error before the same IOException is thrown.
            if (resource != null && resource.endsWith("wsf-validate.properties")) {
                LOG.warn("Could not find resource {}", resource);
            } else {
                LOG.error("Could not find resource {}", resource);
            }
            throw new IOException("Could not find resource");
        }
        return in;
    }

    public static URL getResourceURL(String resource) throws IOException {
        return getResourceURL(null, resource);
    }

    public static URL getResourceURL(ClassLoader classLoader, String resourceName) throws IOException {
        URL url = classLoaderWrapper.getResourceAsURL(resourceName, classLoader);
        if (url != null) {
            return url;
        }
        LOG.error("Could not find resource {}", resourceName);
        throw new IOException("Could not find resource");
    }

}
