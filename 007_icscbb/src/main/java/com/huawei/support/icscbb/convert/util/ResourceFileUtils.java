/*
 * Reads a text resource from the classpath through Spring's ClassPathResource and returns it as
 * one string. The result is empty when the path is blank or the resource cannot be opened.
 */
package com.huawei.support.icscbb.convert.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.ClassPathResource;

/**
 * Resource file util method.
 *
 */
public class ResourceFileUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ResourceFileUtils.class);

    private ResourceFileUtils() {

    }

    /**
     * Get file content of the specified file.
     *
     * @param fileInPath specified file path.
     * @return content of the file or empty.
     */
    public static String getFileContent(String fileInPath) {
        if (StringUtils.isBlank(fileInPath)) {
            return StringUtils.EMPTY;
        }
        // A missing resource shows up as an IOException from getInputStream. The catch below logs
        // it, and the method returns whatever was read so far, which is empty in that case.
        ClassPathResource classPathResource = new ClassPathResource(fileInPath);

        StringBuilder resultBuilder = new StringBuilder();
        try (InputStream inputStream = classPathResource.getInputStream();
             BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Line breaks are dropped rather than replaced. For example, the lines "a {" and
                // "color: red }" give "a {color: red }", so callers receive single-line text.
                resultBuilder.append(line);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Read resources file failed.", e);
        }
        return resultBuilder.toString();
    }

}
