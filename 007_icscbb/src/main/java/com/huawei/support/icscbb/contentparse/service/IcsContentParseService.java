/*
 * Entry point that takes a zip path and hands the opened archive, with the output XML path and
 * context path, to a handler chain that does the actual parsing. The instance and its chain come
 * from a Spring context built from spring-contentparse.xml when the class is initialised. Calls go
 * through the synchronized static parseHwicsIntoXml, so only one parse runs at a time. It returns
 * 0 on success, a StateConstants code when the path is blank or the archive cannot be opened, and
 * otherwise the chain's own nonzero code unchanged.
 */
package com.huawei.support.icscbb.contentparse.service;

import com.huawei.support.icscbb.contentparse.constant.StateConstants;
import com.huawei.support.icscbb.contentparse.dto.ContentDto;
import com.huawei.support.icscbb.contentparse.handler.IcsParseHandlerChain;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Parse HWICS access point.
 */
public class IcsContentParseService {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsContentParseService.class);

    /**
     * Built during class initialisation, so a failure to load the context shows up on the first
     * use of this class rather than at each call.
     */
    private static final ApplicationContext APPLICATION_CONTEXT = new ClassPathXmlApplicationContext(
            "spring-contentparse.xml");
    /**
     * All work runs on this bean, and its handlerChain is whatever was supplied through
     * setHandlerChain on it. The private constructor keeps callers from making another instance
     * without a chain.
     */
    private static final IcsContentParseService ICS_CONTENT_PARSE_SERVICE =
            APPLICATION_CONTEXT.getBean("icsContentParseService", IcsContentParseService.class);

    private IcsParseHandlerChain handlerChain;

    private IcsContentParseService() {

    }

    /**
     * Static and synchronized on the class, so concurrent callers wait in turn and the shared
     * handler chain never runs two archives at once.
     */
    public static synchronized int parseHwicsIntoXml(String zipFilePath, String outputXmlPath, String contextPath) {
        return ICS_CONTENT_PARSE_SERVICE.doParse(zipFilePath, outputXmlPath, contextPath);
    }

    /**
     * Checks run from cheapest to dearest: path text first, then opening the archive, then the
     * chain.
     */
    private int doParse(String zipFilePath, String outputXmlPath, String contextPath) {
        if (StringUtils.isBlank(zipFilePath)) {
            // blank zip path
            return StateConstants.CONTENT_PARSE_FILEPATH_BLANK;
        }
        ZipFile zipFile = ZipFileUtils.createZipFile(FileUtils.getFile(zipFilePath));
        if (zipFile == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Zip file not found, zipFilePath {0}.", zipFilePath);
            // zip file could not be opened
            return StateConstants.CONTENT_PARSE_ZIPFILE_NULL;
        }

        ContentDto contentDto = new ContentDto();
        contentDto.setOutputXmlPath(outputXmlPath);
        contentDto.setContextPath(contextPath);
        // The ContentDto carries the output and context paths into the chain. Any result other
        // than 0 is passed straight back to the caller.
        int result = handlerChain.handle(zipFile, contentDto);
        if (result != 0) {
            // The archive is closed on both the failure path and the success path below, after the
            // chain has finished with it.
            ZipFile.closeQuietly(zipFile);
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Parse zip file error, zipFilePath {0}.", zipFilePath);
            return result;
        }
        ZipFile.closeQuietly(zipFile);
        return 0;
    }

    public void setHandlerChain(IcsParseHandlerChain handlerChain) {
        this.handlerChain = handlerChain;
    }
}
