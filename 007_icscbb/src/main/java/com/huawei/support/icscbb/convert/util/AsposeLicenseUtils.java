/*
 * Builds the text of an Aspose license from a classpath template: getLicenseContent loads the
 * template, and getCompleteLicenseContent fills its empty email, serial number and signature
 * elements with values from an AsposeLicenseDto. Both steps log the error and return an empty
 * string, rather than throwing, when the template is missing or unreadable.
 */
package com.huawei.support.icscbb.convert.util;

import com.huawei.support.icscbb.convert.dto.AsposeLicenseDto;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Aspose license util class.
 *
 */
public class AsposeLicenseUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(AsposeLicenseUtils.class);

    /**
     * The resource path is relative to the classpath root and is built with the platform file
     * separator.
     */
    private static final String ASPOSE_LICENSE_PATH = "aspose" + File.separator + "Aspose.Total.Java.lic";

    /**
     * These are empty element pairs in the template. Each pair is replaced whole by its value, so
     * the template must contain them exactly as written here.
     */
    private static final String ASPOSE_EMAIL_LABEL = "<EmailTo></EmailTo>";

    private static final String ASPOSE_SERIAL_NUMBER_LABEL = "<SerialNumber></SerialNumber>";

    private static final String ASPOSE_SIGNATURE_LABEL = "<Signature></Signature>";

    private static String getLicenseContent() {
        String content = StringUtils.EMPTY;
        // Returns null rather than throwing when no such resource exists, and the next check turns
        // that into an empty result.
        InputStream licenseTemplate = AsposeLicenseUtils.class.getClassLoader().getResourceAsStream(ASPOSE_LICENSE_PATH);
        if (licenseTemplate == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Read Aspose License file error: no license template.");
            return content;
        }
        try (InputStream in = licenseTemplate;
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            // Lines are joined again with the platform line separator, so the template keeps its
            // line breaks, but the last line gets no trailing one.
            content = bufferedReader.lines().collect(Collectors.joining(System.lineSeparator()));
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Read Aspose License file error.", e);
        }
        return content;
    }

    /**
     * Get Aspose license content after replacing necessary fields.
     *
     * @param licenseDto the email to, serial number and signature.
     * @return Aspose license content.
     */
    public static String getCompleteLicenseContent(AsposeLicenseDto licenseDto) {
        String licenseContent = getLicenseContent();
        if (StringUtils.isBlank(licenseContent)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Read Aspose License file but is blank.");
            return licenseContent;
        }
        // String.replace swaps every occurrence of a tag, not just the first.
        return licenseContent.replace(ASPOSE_EMAIL_LABEL, licenseDto.getEmailTo())
                .replace(ASPOSE_SERIAL_NUMBER_LABEL, licenseDto.getSerialNumber())
                .replace(ASPOSE_SIGNATURE_LABEL, licenseDto.getSignature());
    }
}
