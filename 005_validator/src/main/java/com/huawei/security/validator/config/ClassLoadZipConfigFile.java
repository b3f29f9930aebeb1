/*
 * Loads the validation configuration from a zip archive read as a class-path resource (default
 * "validate.zip"). loadConfigFile resets the two inherited rule maps and then runs four passes in
 * a fixed order: validator definitions, common config, parameter templates, rule files. A
 * ZipInputStream only moves forward, so each pass opens the resource again and walks all entries
 * from the start. For each matching entry, readDocument parses the current entry's data, and the
 * result goes to the inherited parse method for that kind. Read or parse errors become
 * ValidateException.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.LineIterator;
import com.huawei.security.validator.util.Resources;
import com.huawei.security.validator.util.WSFSaxRead;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;

/**
 * 从zip文件中加载配置文件
 */
public class ClassLoadZipConfigFile extends AbstractRuleFileLoad {
    private static final int VALIDATE_PARAM_MAP_SIZE = 128;

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Class-path resource name used when no path is configured.
     */
    private static final String DEFAULT_PATH = "validate.zip";

    /**
     * Entries are decoded as UTF-8 and re-encoded as UTF-8 before parsing.
     */
    private static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * 加载配置文件
     * @throws ValidateException 配置异常
     */
    @Override
    public void loadConfigFile() throws ValidateException {
        if (EmptyUtils.isEmpty(path)) {
            this.path = DEFAULT_PATH;
            LOG.info("[WSF-ParamValidate] The config path is null, use default: {}.", DEFAULT_PATH);
        }
        // Fresh maps on each load, so reloading does not add to rules from an earlier load.
        validateParamMap = new HashMap<>(VALIDATE_PARAM_MAP_SIZE);
        validateRuleSizeMap = new HashMap<>(VALIDATE_PARAM_MAP_SIZE);
        // Each call below reopens the archive; the order fixes what earlier passes have registered
        // when later ones run.
        parseCombinedValidators();
        parseCommonConfig();
        parseValidateTemplate();
        parseValidateRule();
    }

    /**
     * Walks every entry once. A non-directory entry whose name ends with
     * validate-common-config.xml, under any folder, is parsed and passed on with a "classpath:"
     * label. getNextEntry leaves the stream at the start of that entry's data, which readDocument
     * consumes.
     */
    private void parseCommonConfig() throws ValidateException {
        try (InputStream in = Resources.getResourceAsStream(path);
             ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry zipEntry = null;
            while ((zipEntry = zin.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                if (!zipEntry.isDirectory() && entryName != null && entryName.endsWith("validate-common-config.xml")) {
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-common-config.xml.");
                    Document document = readDocument(zin);
                    parseCommonConfigXml(document, "classpath:" + entryName);
                    LOG.debug("[WSF-ParamValidate] End parse validate-common-config.xml.");
                }
                // closeEntry skips whatever of the entry was not read, so the next getNextEntry
                // starts at the following entry header whether or not this one matched.
                zin.closeEntry();
            }
        } catch (DocumentException | IOException ex) {
            throw new ValidateException("Can't find or parse validate-common-config.xml in zip.", ex);
        }
    }

    /**
     * Same walk, choosing entries with the inherited template name check and registering each root
     * element as a parameter template.
     */
    private void parseValidateTemplate() throws ValidateException {
        try (InputStream in = Resources.getResourceAsStream(path);
             ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry zipEntry = null;
            while ((zipEntry = zin.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                if (!zipEntry.isDirectory() && entryName != null && checkTemplatePrefixAndSuffix(entryName)) {
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-template: {}.", entryName);
                    Document document = readDocument(zin);
                    parseParamTemplate(document.getRootElement());
                    LOG.debug("[WSF-ParamValidate] End parse validate-template: {}.", entryName);
                }
                zin.closeEntry();
            }
        } catch (DocumentException | IOException ex) {
            throw new ValidateException("Can't find or parse the validate-template file in zip.", ex);
        }
    }

    /**
     * Same walk for validator definitions, the first pass of a load; here the buffered stream is
     * its own resource, and the three streams close in reverse order.
     */
    private void parseCombinedValidators() throws ValidateException {
        try (InputStream in = Resources.getResourceAsStream(path); BufferedInputStream bis = new BufferedInputStream(in);
             ZipInputStream zin = new ZipInputStream(bis)) {
            ZipEntry zipEntry = null;
            while ((zipEntry = zin.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                if (!zipEntry.isDirectory() && entryName != null && checkValidatorsPrefixAndSuffix(entryName)) {
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-validator: {}.", entryName);
                    Document document = readDocument(zin);
                    parseValidatorsTemplates(document.getRootElement());
                    LOG.debug("[WSF-ParamValidate] End parse validate-validator: {}.", entryName);
                }
                zin.closeEntry();
            }
        } catch (DocumentException | IOException ex) {
            throw new ValidateException("Can't find or parse the validate-validator file in zip.", ex);
        }
    }

    /**
     * Last pass: entries accepted by the inherited rule-file check go to addParamValidators.
     */
    private void parseValidateRule() throws ValidateException {
        try (InputStream in = Resources.getResourceAsStream(path);
             ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry zipEntry = null;
            while ((zipEntry = zin.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                if (!zipEntry.isDirectory() && entryName != null && checkFilePrefixAndSuffix(entryName)) {
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-rule: {}.", entryName);
                    Document document = readDocument(zin);
                    addParamValidators(document.getRootElement());
                    LOG.debug("[WSF-ParamValidate] End parse validate-rule: {}.", entryName);
                }
                zin.closeEntry();
            }
        } catch (DocumentException | IOException ex) {
            throw new ValidateException("Can't find or parse the validate-rule file in zip.", ex);
        }
    }

    /**
     * Reads the current entry only: the zip stream reports end of data at the end of the entry, so
     * the line loop stops there rather than at the end of the archive. The text is collected,
     * re-encoded as UTF-8 and parsed from memory, so each entry is held whole in memory.
     */
    private Document readDocument(ZipInputStream zin) throws IOException, DocumentException {
        StringBuilder sb = new StringBuilder(16);
        // This reader wraps zin and is never closed, since closing it would close zin and end the
        // walk over the remaining entries.
        BufferedReader reader = new BufferedReader(new InputStreamReader(zin, CHARSET));
        LineIterator lineIte = new LineIterator(reader);
        // Each line is followed by a line break, so line breaks between attributes and inside text
        // values are kept.
        while (lineIte.hasNext()) {
            String tempString = lineIte.next();
            sb.append(tempString).append('\n');
        }
        byte[] content = sb.toString().getBytes(CHARSET);
        Document doc = null;
        // Parsing from a character stream means the decoded UTF-8 text is used even if the XML
        // declaration names another encoding.
        try (InputStreamReader in = new InputStreamReader(new ByteArrayInputStream(content), CHARSET)) {
            SAXReader wsfReader = new WSFSaxRead();
            doc = wsfReader.read(in);
        }
        return doc;
    }
}
