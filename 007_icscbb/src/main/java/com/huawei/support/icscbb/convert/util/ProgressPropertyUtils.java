package com.huawei.support.icscbb.convert.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Progress property util class.
 *
 */
public class ProgressPropertyUtils {
    /**
     * Every public method except initConvertProgressProperty locks on the class, so updates are
     * serialized only within this JVM. updateFinishedNum re-enters the lock through the other two
     * methods.
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ProgressPropertyUtils.class);

    private ProgressPropertyUtils() {

    }

    /**
     * Update the finished document num.
     *
     * @param propertyFileName the convert progress property file name.
     * @return update the result.true:success,else failed
     */
    public static synchronized boolean updateFinishedNum(String propertyFileName) {
        // The read, increment and write run under one lock, so two threads here cannot lose an
        // increment.
        String currentFinishedNumStr = getConvertProgressByProperty(propertyFileName, "finishNum");
        if (StringUtils.isBlank(currentFinishedNumStr)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Before update,the finish num is blank,the value is {0}.",
                    currentFinishedNumStr);
            return false;
        }
        // The stored value must be a decimal int, or NumberFormatException is thrown instead of
        // returning false. For example, "4" is written back as "5".
        int currentFinishedNum = Integer.parseInt(currentFinishedNumStr);
        return updateConvertProgressProperty(propertyFileName, "finishNum", "" + (currentFinishedNum + 1));
    }

    /**
     * Get the convert progress from the property file.
     *
     * @param propertyFileName the convert progress property file name.
     * @param keyName          key name
     * @return the convert progress
     */
    public static synchronized String getConvertProgressByProperty(String propertyFileName, String keyName) {
        return PropertiesUtils.getPropertyValue(propertyFileName, keyName);
    }

    /**
     * Update the convert progress property file.
     *
     * @param propertyFileName the convert progress property file name.
     * @param keyName          the key name.
     * @param value            the value ready to write.
     * @return the operation result
     */
    public static synchronized boolean updateConvertProgressProperty(String propertyFileName, String keyName,
                                                                     String value) {
        Optional<Properties> progressPropertyOptional = PropertiesUtils.getPropertiesByFileName(propertyFileName);
        // If the file cannot be loaded, the key is left unwritten.
        if (!progressPropertyOptional.isPresent()) {
            return false;
        }
        Properties progressProperty = progressPropertyOptional.get();
        progressProperty.setProperty(keyName, value);
        return PropertiesUtils.storeProperties(progressProperty, propertyFileName);
    }

    /**
     * Initial convert progress property file.
     *
     * @param propertyName the convert progress property file name.
     * @param docNum       total document num
     * @return true if the file was created and initialized.
     */
    public static boolean initConvertProgressProperty(String propertyName, String docNum) {
        try {
            File progressFile = FileUtils.getFile(propertyName);
            // Any existing progress file is deleted first, so progress always restarts from zero.
            FileUtils.deleteQuietly(progressFile);
            File parentFile = progressFile.getParentFile();
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "The convert progress file parent directory not exists and create failed.");
                return false;
            }
            // createNewFile returns false if the file exists again after the delete.
            if (!progressFile.createNewFile()) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "The convert progress file create failed.");
                return false;
            }
            // A blank docNum is stored as "0", and other values are written unchecked. Both keys
            // are written even if the first write fails.
            boolean updateTotalNum = updateConvertProgressProperty(propertyName, "totalNum", StringUtils.defaultIfBlank(docNum, "0"));
            boolean updateFinishNum = updateConvertProgressProperty(propertyName, "finishNum", "0");
            return updateTotalNum && updateFinishNum;
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The convert progress file create failed.", e);
        }
        return false;
    }

}
