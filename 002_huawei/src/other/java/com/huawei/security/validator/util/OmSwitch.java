/*
 * Loads a properties file of switches once per instance and answers key lookups from it. The
 * constructor first treats the name as a file-system path. When that cannot be opened, it searches
 * the class's loader, the system loader and the thread context loader in turn. Every getInstance
 * or updateSwitch call builds a new instance and re-reads the file; nothing is cached.
 */
package com.huawei.security.validator.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OmSwitch {
    private static final Logger LOG = LoggerFactory.getLogger(OmSwitch.class);

    /**
     * Default name, used when the caller passes no text.
     */
    private String resourceFileName = "wsf-om.properties";
    private Properties properties = new Properties();

    private OmSwitch(String propertyFile) {
        if (EmptyUtils.hasText(propertyFile)) {
            this.resourceFileName = propertyFile;
        } else {
            LOG.info("[WSF-Upload] Config properties file path is empty, use default: {}.", resourceFileName);
        }

        LOG.info("[WSF-Upload] Attempting to load properties file: {}.", resourceFileName);

        try (InputStream pStream = new FileInputStream(resourceFileName)) {
            this.properties.load(pStream);
        } catch (IOException e) {
            // Classpath fallback: the first loader that returns a stream wins; if none does, the
            // properties stay empty and every lookup returns null.
            InputStream cStream = null;
            try {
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
                    this.properties.load(cStream);
                } else {
                    LOG.warn("[WSF-OM] Can't find the om properties file.");
                }
            } catch (IOException ex) {
                LOG.warn("[WSF-OM] Can't find the om properties file.");
            } finally {
                // Closed here because this stream is opened outside a try-with-resources block.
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

    public static OmSwitch getInstance(String propertyFile) {
        // The class lock serializes construction, so two callers never load files at the same
        // time.
        synchronized (OmSwitch.class) {
            return new OmSwitch(propertyFile);
        }
    }

    public static OmSwitch updateSwitch(String fileName) {
        return OmSwitch.getInstance(fileName);
    }

    /**
     * Returns null for a key absent from the file, or when nothing was loaded.
     */
    public String getProperty(String key) {
        return this.properties.getProperty(key);
    }
}
