package com.huawei.security.validator.util;

import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.InputStream;
import java.net.URL;
import java.util.Optional;

import org.slf4j.Logger;

/**
 * Handling ClassLoader when loading class resource file
 */
public class ClassLoaderWrapper {

    private static final Logger LOG = WSFValidatorLog.getLogger();

    private ClassLoader systemClassLoader;

    /**
     * constructor
     */
    ClassLoaderWrapper() {
        try {
            // getSystemClassLoader can throw SecurityException; construction still succeeds and
            // the system slot stays null.
            systemClassLoader = ClassLoader.getSystemClassLoader();
        } catch (SecurityException ignore) {
            LOG.error("[WSF-ParamValidate] Failed to get system class loader.");
        }
    }

    /**
     * Get resource - URL by filename
     *
     * @param resource path filename
     * @return URL
     */
    public URL getResourceAsURL(String resource) {
        // No explicit loader is given, so the first slot is null and the search starts at the
        // thread context loader.
        return getResourceAsURL(resource, getClassLoaders(null));
    }

    /**
     * Get resource - URL by filename
     *
     * @param resource    path filename
     * @param classLoader class loader
     * @return URL
     */
    public URL getResourceAsURL(String resource, ClassLoader classLoader) {
        return getResourceAsURL(resource, getClassLoaders(classLoader));
    }

    /**
     * Get resource - URL by filename
     *
     * @param resource     path filename
     * @param classLoaders class loader collection
     * @return URL
     */
    public URL getResourceAsURL(String resource, ClassLoader[] classLoaders) {
        // Returns null, not an empty Optional, when no loader finds the resource.
        return getOptionalURL(resource, classLoaders).orElse(null);
    }

    /**
     * Loaders are tried in array order and the first hit wins. Null entries are skipped, so an
     * all-null or empty array gives an empty result.
     */
    private Optional<URL> getOptionalURL(String resource, ClassLoader[] classLoaders) {
        for (ClassLoader cl : classLoaders) {
            if (null != cl) {
                URL returnValue = cl.getResource(resource);
                // If we did not find what we were looking for,
                // try with a forward slash '/' instead of no slash ''
                if (null == returnValue) {
                    // For example, "conf/a.xml" is retried as "/conf/a.xml" on the same loader
                    // before the next loader is tried.
                    returnValue = cl.getResource("/" + resource);
                }

                if (null != returnValue) {
                    return Optional.of(returnValue);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Try various implementations of ClassLoader to fetch a resource
     *
     * @param resourceName filename to be loaded
     * @return InputStream
     */
    public InputStream getResourceAsStream(String resourceName) {
        return getResourceAsStream(resourceName, getClassLoaders(null));
    }

    /**
     * getInputStream
     *
     * @param resourceName specified Filename
     * @param classLoader  classLoader specified
     * @return getInputStream
     */
    public InputStream getResourceAsStream(String resourceName, ClassLoader classLoader) {
        return getResourceAsStream(resourceName, getClassLoaders(classLoader));
    }

    /**
     * getInputStream
     *
     * @param resource     specified Filename
     * @param classLoaders classLoaders specified
     * @return getInputStream
     */
    public InputStream getResourceAsStream(String resource, ClassLoader[] classLoaders) {
        return getOptionalResourceAsStream(resource, classLoaders).orElse(null);
    }

    /**
     * Uses the same order and slash retry as getOptionalURL. Only the stream that is found is
     * returned, and the caller must close it.
     */
    private Optional<InputStream> getOptionalResourceAsStream(String resource, ClassLoader[] classLoaders) {
        for (ClassLoader cl : classLoaders) {
            if (cl != null) {
                InputStream returnValue = cl.getResourceAsStream(resource);

                // If we did not find what we were looking for,
                // try with a forward slash '/' instead of no slash ''
                if (null == returnValue) {
                    returnValue = cl.getResourceAsStream("/" + resource);
                }

                if (null != returnValue) {
                    return Optional.of(returnValue);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * The fixed order is: the explicit loader, the thread context loader, the loader of this
     * class, then the system loader. Any of these may be null.
     */
    private ClassLoader[] getClassLoaders(ClassLoader classLoader) {
        return new ClassLoader[] {
                classLoader,
                Thread.currentThread().getContextClassLoader(),
                getClass().getClassLoader(),
                systemClassLoader
        };
    }

}
