/*
 * Loads java.util.Properties from a filesystem path, a File or a classpath resource, and writes a
 * Properties object back to a path. The path lookup runs as a chain: getPropertyValue calls
 * getPropertiesByFileName, which calls getPropertiesByFile, which calls setPropertyFromFile. Each
 * layer reports failure differently: a true flag, then null, then an empty Optional, then an empty
 * string, and each one logs an error. The classpath loader does not use this chain; it returns an
 * empty Properties when loading fails. The only shared state is the static logger.
 */
package com.huawei.support.icscbb.util.properties;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.springframework.lang.Nullable;

/**
 * 加载配置工具类
 */

public class PropertiesUtils {
    /**
     * Single logger used for every error message in this utility.
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(PropertiesUtils.class);

    /**
     * PropertiesUtils
     */
    private PropertiesUtils() {

    }

    /**
     * 从指定的配置文件中获取key相应的value值
     *
     * @param propertiesFileName String
     * @param keyName            String
     * @return String
     */
    public static String getPropertyValue(String propertiesFileName, String keyName) {
        // A missing or unloadable file returns an empty string, while a loaded file without the
        // key returns null from getProperty, so callers must handle both values.
        Optional<Properties> propertiesOptional = getPropertiesByFileName(propertiesFileName);
        final String logPropertyList = "Properties optional is null.";
        if (!propertiesOptional.isPresent()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, logPropertyList);
            return "";
        } else {
            return propertiesOptional.get().getProperty(keyName);
        }
    }

    /**
     * 通过文件名获取文件对象，再根据文件对象获取Properties对象
     *
     * @param fileName 文件名
     * @return Optional<Properties>
     */
    public static Optional<Properties> getPropertiesByFileName(String fileName) {
        File propertiesFile = FileUtils.getFile(fileName);
        // Checking existence first lets a missing path return empty without an IOException. A
        // directory passes this check, but opening it fails later and also ends in an empty
        // Optional.
        if (propertiesFile == null || !propertiesFile.exists()) {
            final String logPropertyFile = "Properties file is null or does not exist.";
            CodeCCUtils.INSTANCE.errorLog(LOGGER, logPropertyFile);
            return Optional.empty();
        }

        // Null here means the file exists but could not be opened or read.
        Properties properties = getPropertiesByFile(propertiesFile);
        if (properties == null) {
            final String logProperty = "Properties load failed.";
            CodeCCUtils.INSTANCE.errorLog(LOGGER, logProperty);
            return Optional.empty();
        }

        return Optional.of(properties);
    }

    /**
     * 通过文件对象获取Properties对象
     *
     * @param file 文件对象
     * @return Properties
     */
    @Nullable
    public static Properties getPropertiesByFile(File file) {
        Properties props = new Properties();
        // The flag is inverted: true means the load failed. In that case the partly used object is
        // dropped and null is returned.
        boolean errData = setPropertyFromFile(props, file);
        if (errData) {
            return null;
        }
        return props;
    }

    /**
     * 加载properties文件，
     *
     * @param propsName 要加载的文件的名称
     * @return Properties
     */
    public static Properties getPropertiesByResourceName(String propsName) {
        Properties properties = new Properties();

        // The name is resolved by the class loader, so it is a classpath path. Try-with-resources
        // closes the stream on every path out of the block.
        try (InputStream resourceAsStream = PropertiesUtils.class.getClassLoader().getResourceAsStream(propsName)) {
            // 资源不存在时返回空的Properties
            if (resourceAsStream == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    String.format(Locale.ENGLISH, "%s:getPropertiesByName IOException", propsName));
                // A missing resource gives the same empty result as an empty file, so callers
                // cannot tell the two apart.
                return properties;
            }
            properties.load(resourceAsStream);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                String.format(Locale.ENGLISH, "%s:getPropertiesByName IOException", propsName));
        }

        return properties;
    }

    /**
     * 功能简述：
     * <p>
     * storeProperties：将Properties对象输出到指定的文件中
     * </p>
     *
     * @param properties 要输出的配置对象
     * @param filepath   目标文件路径
     * @return 是否写入成功
     */
    public static boolean storeProperties(Properties properties, String filepath) {
        // FileUtils.openOutputStream creates missing parent directories and overwrites an existing
        // file. Properties.store writes the comment line and a date line before the entries.
        try (OutputStream outputStream = FileUtils.openOutputStream(FileUtils.getFile(filepath))) {
            properties.store(outputStream, "storeProperties");
        } catch (IOException e) {
            final String logOutputStream = "storeProperties write failed.";
            CodeCCUtils.INSTANCE.errorLog(LOGGER, logOutputStream);
            return false;
        }
        return true;
    }

    /**
     * 读入文件的内容
     *
     * @param props 返回的配置对象
     * @param file  文件对象
     * @return 读取失败时返回true
     */
    public static boolean setPropertyFromFile(Properties props, File file) {
        // Returns true on failure and false on success, the reverse of storeProperties;
        // getPropertiesByFile depends on this convention.
        try (InputStream property = FileUtils.openInputStream(file)) {
            props.load(property);
        } catch (IOException e) {
            final String logProperty = "GET property error.";
            CodeCCUtils.INSTANCE.errorLog(LOGGER, logProperty);
            return true;
        }
        return false;
    }
}
