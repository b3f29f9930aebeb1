package com.huawei.security.checkengine.filecontent;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：检测XML文件
 */
public class XMLContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(XMLContentCheck.class);

    /**
     * 检测xml文件
     *
     * @param fileContent a {@link java.io.InputStream} object and it must not be null
     * @param checkRule BadRequestDefinition, contains the check rules
     * @param closeInputStream true will close input inputStream, false will do nothing
     * @param overrideProps do nothing
     * @throws com.huawei.security.checkengine.exception.MultipartCheckException if there is exception when scan
     * @throws com.huawei.security.checkengine.exception.NotCheckContentException if the check rule is missing or DTD is permitted
     */
    @Override
    public void checkFileContent(InputStream fileContent, BadRequestDefinition checkRule, boolean closeInputStream,
            Properties overrideProps) throws MultipartCheckException, NotCheckContentException {
        // A null rule is reported as NotCheckContentException, meaning the content was not
        // checked.
        if (checkRule == null) {
            throw new NotCheckContentException("Failed to find check rules with right type.");
        }
        // When DTDs are permitted, the engine refuses to judge the XML rather than passing it.
        if (checkRule.isPermissionDTD()) {
            LOG.error("[WSF-CheckEngine] PermissionDTD is {}, checkengine don't check xml content.",
                checkRule.isPermissionDTD());
            throw new NotCheckContentException("Check engine can not check xml content in DTD permission environment");
        }
        // The bytes are always decoded as UTF-8.
        try (Reader reader = new InputStreamReader(fileContent, StandardCharsets.UTF_8)) {
            EngineSaxRead sax = new EngineSaxRead();
            sax.read(reader);
        } catch (DocumentException | IOException e) {
            LOG.error("[WSF-CheckEngine] {}, rule file name: 2B_XML_XXE.ce.", checkRule.getDescription());
            throw new MultipartCheckException("Checking xml file failed.", e);
        } finally {
            if (closeInputStream) {
                try {
                    fileContent.close();
                } catch (IOException e) {
                    LOG.error("[WSF-CheckEngine] Close inputStream fail.");
                }
            }
        }
    }
}
