/*
 * Refuses XML uploads when the rule allows DTDs, and otherwise parses the whole body as UTF-8 with
 * EngineSaxRead, failing the check if parsing throws. A missing rule or a DTD-permitting rule
 * gives NotCheckContentException, meaning the content was not checked, while a parse or read error
 * gives MultipartCheckException, meaning the content failed the check. The caller's stream is
 * closed at the end only when closeInputStream is true.
 */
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

import org.apache.commons.io.input.CloseShieldInputStream;
import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * xml文件checker
 *
 */
public class XMLContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(XMLContentCheck.class);

    @Override
    public void checkFileContent(InputStream fileContent, BadRequestDefinition checkRule,
                                 boolean closeInputStream, Properties overrideProps)
            throws MultipartCheckException, NotCheckContentException {
        if (checkRule == null) {
            // report fail
            throw new NotCheckContentException("Failed to find check rules with right type.");
        }

        // With DTDs allowed the engine cannot vouch for the document, so it declines to check it
        // instead of passing it.
        if (checkRule.isPermissionDTD()) {
            LOG.error("[WSF-CheckEngine] PermissionDTD is {}, checkengine don't check xml content.",
                    checkRule.isPermissionDTD());
            throw new NotCheckContentException("Check engine can not check xml content in DTD " +
                    "permission environment");
        }
        // The input is always decoded as UTF-8. Closing the reader leaves fileContent open; it is
        // closed in finally only when closeInputStream says so.
        try (Reader reader = new InputStreamReader(CloseShieldInputStream.wrap(fileContent), StandardCharsets.UTF_8)) {
            EngineSaxRead sax = new EngineSaxRead();
            // Any DocumentException or IOException raised while reading counts as a failed check,
            // not as an unreadable file.
            sax.read(reader);
        } catch (DocumentException | IOException e) {
            LOG.error("[WSF-CheckEngine] {}, rule file name: 2B_XML_XXE.ce.", checkRule.getDescription());
            throw new MultipartCheckException("Checking xml file failed.", e);
        } finally {

            // Runs after both a successful parse and a failed one.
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
