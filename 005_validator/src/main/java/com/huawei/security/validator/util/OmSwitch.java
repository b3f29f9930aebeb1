/*
 * Builds a Properties object for each instance. It first tries to read the configured name as a
 * file-system path, then falls back to class-path lookups. Callers get an instance from
 * getInstance or updateSwitch and then read values with getProperty.
 */
package com.huawei.security.validator.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * om switch
 */
public class OmSwitch {
    private static final Logger LOG = LoggerFactory.getLogger(OmSwitch.class);

    /**
     * Default name, used both as a file path and as a class-path resource name when the
     * constructor gets no text.
     */
    private String resourceFileName = "wsf-om.properties";

    /**
     * Stays empty if no source can be read, so getProperty then returns null for every key.
     */
    private Properties properties = new java.util.Properties();

    private OmSwitch(String propertyFile) {
        if (EmptyUtils.hasText(propertyFile)) {
            this.resourceFileName = propertyFile;
        } else {
            LOG.info("[WSF-Upload] Config properties file path is empty, use default: {}.", resourceFileName);
        }
        LOG.info("[WSF-Upload] Attempting to load properties file: {}.", resourceFileName);
        // Only an IOException here, such as a missing file, leads to the class-path fallback
        // below.
        try (InputStream pStream = new FileInputStream(resourceFileName)) {
            properties.load(pStream);
        } catch (IOException e) {
            InputStream cStream = null;
            try {
                // The loaders are tried in order, each only if the previous one found nothing. The
                // null check is there because getClassLoader returns null for bootstrap-loaded
                // classes.
                if (getClass().getClassLoader() != null) {
                    cStream = getClass().getClassLoader().getResourceAsStream(resourceFileName);
                }
                if (cStream == null) {
                    cStream = ClassLoader.getSystemResourceAsStream(resourceFileName);
                }
                if (cStream == null) {
                    cStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceFileName);
                }
                if (cStream != null) {
                    properties.load(cStream);
                } else {
                    LOG.warn("[WSF-OM] Can't find the om properties file.");
                }
            } catch (IOException ex) {
                LOG.warn("[WSF-OM] Can't find the om properties file.");
            } finally {
                // Runs even when load fails, and closeStream ignores a null stream.
                closeStream(cStream);
            }
        }
        LOG.info("[WSF-OM] Load properties file success.");
    }

    private void closeStream(InputStream cStream) {
        if (cStream != null) {
            try {
                cStream.close();
            } catch (IOException ex) {
                LOG.error("[WSF-OM] Failed to close input stream.");
            }
        }
    }

    /**
     * Each call builds a new instance and reloads the file. The lock serializes the loads, but
     * nothing is cached.
     */
    public static OmSwitch getInstance(String propertyFile) {
        synchronized (OmSwitch.class) {
            return new OmSwitch(propertyFile);
        }
    }

    public static OmSwitch updateSwitch(String fileName) {
        return OmSwitch.getInstance(fileName);
    }

    public String getProperty(String key) {
        return this.properties.getProperty(key);
    }
}
