package com.huawei.security.validator.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OM switch class, loads the om properties
 */
public class OmSwitch {
    private static final Logger LOG = LoggerFactory.getLogger(OmSwitch.class);

    /**
     * property file
     */
    private String resourceFileName = "wsf-om.properties";

    /**
     * loaded properties
     */
    private Properties properties = new Properties();

    /**
     * constructor
     *
     * @param propertyFile profile path
     */
    private OmSwitch(String propertyFile) {
        if (EmptyUtils.hasText(propertyFile)) {
            this.resourceFileName = propertyFile;
        } else {
            LOG.info("[WSF-Upload] Config properties file path is empty, use default: {}.", this.resourceFileName);
        }
        LOG.info("[WSF-Upload] Attempting to load properties file: {}.", this.resourceFileName);
        // The file system path is tried first; the name is looked up on the classpath only if
        // opening or reading the file fails.
        try (InputStream pStream = new FileInputStream(resourceFileName)) {
            properties.load(pStream);
        } catch (IOException e) {
            InputStream cStream = null;
            try {
                // getClassLoader can return null for classes loaded by the bootstrap loader, so
                // the system loader and then the context loader are tried in turn.
                if (getClass().getClassLoader() != null) {
                    cStream = getClass().getClassLoader().getResourceAsStream(this.resourceFileName);
                }
                if (cStream == null) {
                    cStream = ClassLoader.getSystemResourceAsStream(this.resourceFileName);
                }
                if (cStream == null) {
                    cStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(this.resourceFileName);
                }
                if (cStream != null) {
                    properties.load(cStream);
                } else {
                    LOG.warn("[WSF-OM] Can't find the om properties file.");
                }
            } catch (IOException ex) {
                LOG.warn("[WSF-OM] Can't find the om properties file.");
            } finally {
                // Classpath streams are closed here; the file stream is closed by
                // try-with-resources.
                closeStream(cStream);
            }
        }

        LOG.info("[WSF-OM] Load properties file success.");
    }

    /**
     * close stream
     */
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
     * Supplier
     *
     * @param propertyFile property file
     * @return OmSwitch
     */
    public static OmSwitch getInstance(String propertyFile) {
        synchronized (OmSwitch.class) {
            // Every call builds a new instance and rereads the file; the lock only serializes
            // loading.
            return new OmSwitch(propertyFile);
        }
    }

    public static OmSwitch updateSwitch(String fileName) {
        return getInstance(fileName);
    }

    /**
     * get property value by property key
     *
     * @param key the key of property
     * @return String the value of property
     */
    public String getProperty(String key) {
        // Returns null for a missing key, including when no file was loaded.
        return properties.getProperty(key);
    }
}
