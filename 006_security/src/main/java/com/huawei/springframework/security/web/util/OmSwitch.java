/*
 * Loads a properties file into an instance and answers key lookups from it. The constructor first
 * treats the name as a filesystem path. Only when opening or reading that path fails does it
 * search the classpath through the class's loader, the system loader and the thread context
 * loader. A file found nowhere leaves the properties empty with a warning, so every lookup returns
 * null. Instances come only from updateSwitch, and each call re-reads the file into a new object,
 * so callers pick up changes by replacing their reference.
 */
package com.huawei.springframework.security.web.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OmSwitch.
 */
public class OmSwitch {
    private static final Logger LOG = LoggerFactory.getLogger(OmSwitch.class);

    // 配置文件.
    private String resourceFileName = "wsf-om.properties";

    // properties对象.
    private Properties properties = new Properties();

    private OmSwitch(String propertyFile) {
        // A blank name keeps the default "wsf-om.properties".
        if (EmptyUtils.hasText(propertyFile)) {
            resourceFileName = propertyFile;
        } else {
            LOG.debug("[WSF-Upload] Config properties file path is empty, use default: {}.", resourceFileName);
        }

        LOG.debug("[WSF-Upload] Attempting to load properties file: {}.", resourceFileName);
        // Any IOException here, including a file that does not exist, triggers the classpath
        // fallback instead of failing.
        try (InputStream pStream = new FileInputStream(resourceFileName)) {
            properties.load(pStream);
        } catch (IOException e) {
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
                    properties.load(cStream);
                } else {
                    LOG.warn("[WSF-OM] Can't find the om properties file.");
                }
            } catch (IOException ex) {
                LOG.warn("[WSF-OM] Can't find the om properties file.");
            } finally {
                // The classpath stream is closed whether loading succeeded or not; close failures
                // are only logged.
                closeStream(cStream);
            }
        }
        LOG.debug("[WSF-OM] Load properties file success.");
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
     * 配置热加载.
     *
     * @param fileName 配置文件
     * @return OmSwitch
     */
    public static OmSwitch updateSwitch(String fileName) {
        return getOmInstance(fileName);
    }

    private static OmSwitch getOmInstance(String fileName) {
        return new OmSwitch(fileName);
    }

    /**
     * 获取配置信息.
     *
     * @param key key名称
     * @return value
     */
    public String getProperty(String key) {
        // Properties.getProperty returns null for a key the file did not define.
        return properties.getProperty(key);
    }
}
