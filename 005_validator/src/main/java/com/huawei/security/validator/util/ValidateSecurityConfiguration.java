package com.huawei.security.validator.util;

import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * Security settings of the parameter check read from wsf-validate.properties: the request wrapper
 * classes ("wsf.upload.request.class", comma separated) that have already checked a multipart upload.
 * The file is read from the given folder, else from the class path.
 */
public final class ValidateSecurityConfiguration {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    private static final String FILE_NAME = "wsf-validate.properties";

    private static final String UPLOAD_CLASS_KEY = "wsf.upload.request.class";

    private final List<String> uploadClassList;

    private ValidateSecurityConfiguration(Properties properties) {
        List<String> classes = new ArrayList<>();
        String value = properties.getProperty(UPLOAD_CLASS_KEY);
        if (EmptyUtils.hasText(value)) {
            for (String name : value.split(",")) {
                if (EmptyUtils.hasText(name)) {
                    classes.add(name.trim());
                }
            }
        }
        uploadClassList = Collections.unmodifiableList(classes);
    }

    /**
     * Reads the settings.
     *
     * @param propertyFilePath folder of wsf-validate.properties
     * @return the settings
     */
    public static ValidateSecurityConfiguration getInstance(String propertyFilePath) {
        Properties properties = new Properties();
        File file = new File(propertyFilePath == null ? "" : propertyFilePath, FILE_NAME);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                LOG.error("[WSF-ParamValidate] Read {} failed.", FILE_NAME);
            }
        } else {
            try (InputStream in = Resources.getResourceAsStream(FILE_NAME)) {
                properties.load(in);
            } catch (IOException e) {
                LOG.warn("[WSF-ParamValidate] No {}, no upload request class is configured.", FILE_NAME);
            }
        }
        return new ValidateSecurityConfiguration(properties);
    }

    public List<String> getUploadClassList() {
        return uploadClassList;
    }
}
