/*
 * Reads one PID entry from a package zip and lists the topic ids it names. The entry path is built
 * from ContentConstants.MAP_DIR and the pid id. The entry is parsed with PidSaxParser, and each
 * collected TopicMetaDto is reduced to its id. A null zip, a blank pid id, a missing entry and an
 * I/O or SAX error all give an empty list, and only the error case is logged.
 */
package com.huawei.support.icscbb.contentparse.util;

import com.huawei.support.icscbb.contentparse.constant.ContentConstants;
import com.huawei.support.icscbb.contentparse.dto.TopicMetaDto;
import com.huawei.support.icscbb.contentparse.parser.PidSaxParser;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

/**
 * Gets information of PID files (supports only HWICS).
 */
public class PidUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(PidUtils.class);

    private PidUtils() {

    }

    /**
     * Obtains topic IDs in the PID file.
     *
     * @param zipFile zip file of a package
     * @param pidId pid Id
     * @return List of topic IDs, including system topic IDs.
     */
    public static List<String> getPidTopics(ZipFile zipFile, String pidId) {
        // The empty list from Collections.emptyList is immutable, so callers must not add to any
        // result of this method.
        if (zipFile == null || StringUtils.isBlank(pidId)) {
            return Collections.emptyList();
        }

        ZipArchiveEntry pidEntry = ZipFileUtils.getZipEntry(zipFile, getPidPath(pidId));
        if (pidEntry == null) {
            return Collections.emptyList();
        }
        try (InputStream is = zipFile.getInputStream(pidEntry)) {
            PidSaxParser pidSaxParser = new PidSaxParser();
            SAXParserUtils.parseXml(is, pidSaxParser);
            // Ids keep document order and duplicates. A topic with no id attribute yields null,
            // since SAX getValue returns null for an absent attribute.
            return pidSaxParser.getTopicList()
                    .stream()
                    .map(TopicMetaDto::getTopicId)
                    .collect(Collectors.toList());
        } catch (IOException | SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "GetPidTopics error.", e);
        }
        return Collections.emptyList();
    }

    /**
     * Example: pid id "p1" gives MAP_DIR followed by "p1.xml". The id is inserted as given, with
     * no trimming.
     */
    private static String getPidPath(String pidId) {
        return ContentConstants.MAP_DIR + pidId + ".xml";
    }
}
