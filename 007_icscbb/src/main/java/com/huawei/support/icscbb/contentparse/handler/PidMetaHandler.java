/*
 * Reads the pid metadata XML from the package and stores the parsed pid list on the shared
 * ContentDto for later handlers. A null zip file or a missing entry returns the pid parameter
 * error code. A read or parse failure is logged and returns the pid SAX error code, and the stored
 * pid list is left as it was.
 */
package com.huawei.support.icscbb.contentparse.handler;

import com.huawei.support.icscbb.contentparse.constant.ContentConstants;
import com.huawei.support.icscbb.contentparse.constant.StateConstants;
import com.huawei.support.icscbb.contentparse.dto.ContentDto;
import com.huawei.support.icscbb.contentparse.parser.PidMetaSaxParser;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.xml.sax.SAXException;

/**
 * 解析pid_meta.xml文件
 * <p>
 *
 */
public class PidMetaHandler extends IcsParseHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(PidMetaHandler.class);

    @Override
    public int doHandle(ZipFile zipFile, ContentDto contentDto) {
        if (zipFile == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ZipFile can not be empty.");
            return StateConstants.CONTENT_PARSE_PID_PARAMETER_ERROR;
        }

        ZipArchiveEntry entry = ZipFileUtils.getZipEntry(zipFile, ContentConstants.PID_META_FILE_PATH);
        // Unlike a null zip file, a missing entry returns without a log line, so only the code
        // tells the caller why.
        if (entry == null) {
            return StateConstants.CONTENT_PARSE_PID_PARAMETER_ERROR;
        }

        int result = 0;
        // Try-with-resources closes the entry stream after both success and failure; the pid list
        // is stored only when parsing finishes without an exception.
        try (InputStream is = zipFile.getInputStream(entry)) {
            PidMetaSaxParser parser = new PidMetaSaxParser();
            SAXParserUtils.parseXml(is, parser);
            contentDto.setPidMetas(parser.getPids());
        } catch (IOException | SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Parse file pid_meta.xml error.", e);
            result = StateConstants.CONTENT_PARSE_PID_SAX_ERROR;
        }
        return result;
    }
}
