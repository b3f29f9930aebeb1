/*
 * Loads java.util.Properties from a file path, a File or a classpath resource, and writes them
 * back to a file. Path lookups run getPropertiesByFileName, then getPropertiesByFile, then
 * setPropertyFromFile, which turn failure into an empty Optional, null and true respectively.
 * getPropertyValue sits on top of that chain and reads a single key. I/O errors are logged rather
 * than thrown.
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

/**
 * PropertiesUtils.
 *
 */
public class PropertiesUtils {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(PropertiesUtils.class);

    private PropertiesUtils() {
    }

    public static String getPropertyValue(String propertiesFileName, String keyName){
        Optional<Properties> propertiesOptional = getPropertiesByFileName(propertiesFileName);
        if (!propertiesOptional.isPresent()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"Properties optional is null.");
            // An unreadable file gives an empty string, while a missing key gives null from
            // getProperty, so callers must handle both.
            return "";
        }
        return propertiesOptional.get().getProperty(keyName);
    }

    /**
     * 根据文件路径加载配置文件实例
     * 
     * @param fileName
     *            文件路径
     * @return 配置属性，文件不存在或加载失败时为空
     */
    public static Optional<Properties> getPropertiesByFileName(String fileName){
        File propertiesFile = FileUtils.getFile(fileName);
        // FileUtils.getFile builds a File from the name without touching the disk, so existence is
        // checked here before opening.
        if (propertiesFile == null || !propertiesFile.exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"Properties file is null or does not exist.");
            return Optional.empty();
        }
        Properties properties = getPropertiesByFile(propertiesFile);
        if (properties == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"Properties load failed.");
            return Optional.empty();
        }
        return Optional.of(properties);
    }

    public static Properties getPropertiesByFile(File file) {
        Properties props = new Properties();
        // setPropertyFromFile returns true on failure, so a true result means the load failed and
        // null is returned.
        if (setPropertyFromFile(props, file)) {
            return null;
        }
        return props;
    }

    /**
     * 尝试从项目resource路径下获取指定文件名的配置文件实例
     * @param resourceName
     *            resource路径的文件名
     * @return properties 配置属性
     */
    public static Properties getPropertiesByResourceName(String resourceName) {
        Properties properties = new Properties();
        // The resource is looked up through this class's class loader, and try-with-resources
        // closes the stream. A missing resource and a read error both yield an empty Properties
        // object rather than null.
        try(InputStream resourceAsStream = PropertiesUtils.class.getClassLoader().getResourceAsStream(resourceName)) {
            if (resourceAsStream == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER,String.format(Locale.ENGLISH, "%s:getPropertiesByName IOException", resourceName));
                return properties;
            }
            properties.load(resourceAsStream);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,String.format(Locale.ENGLISH, "%s:getPropertiesByName IOException", resourceName));
        }
        return properties;
    }

    public static boolean storeProperties(Properties properties, String filePath) {
        // openOutputStream creates missing parent directories and overwrites any existing file;
        // the fixed text "storeProperties" is written as the header comment.
        try(OutputStream outputStream = FileUtils.openOutputStream(FileUtils.getFile(filePath))) {
            properties.store(outputStream, "storeProperties");
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog( LOGGER, "storeProperties write failed.");
            return false;
        }
        return true;
    }

    /**
     * setPropertyFromFile
     * 
     * @param props
     *            Properties
     * @param file
     *            File
     * @return 加载失败时为true
     */
    public static boolean setPropertyFromFile(Properties props, File file) {
        try (InputStream property = FileUtils.openInputStream(file)) {
            props.load(property);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"GET property error.");
            // props may already hold the keys read before the error; getPropertiesByFile discards
            // it in that case by returning null.
            return true;
        }
        return false;
    }

}
