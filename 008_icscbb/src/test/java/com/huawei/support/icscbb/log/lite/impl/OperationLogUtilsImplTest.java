package com.huawei.support.icscbb.log.lite.impl;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.huawei.support.icscbb.log.common.service.OperationLogUtils;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * Operation log entries written through OperationLogUtils.INSTANCE, as controllers and handlers call it.
 */
class OperationLogUtilsImplTest {
    private final ListAppender<ILoggingEvent> appender = new ListAppender<>();

    private Logger logger;

    @BeforeEach
    void attach() {
        logger = (Logger) LoggerFactory.getLogger(OperationLogUtilsImpl.class);
        appender.start();
        logger.addAppender(appender);
    }

    @AfterEach
    void detach() {
        logger.detachAppender(appender);
    }

    private String lastLine() {
        return appender.list.get(appender.list.size() - 1).getFormattedMessage();
    }

    @Test
    void stringDetailFillsDescription() {
        OperationLogUtils.INSTANCE.successOperationLog("icslite-business-service", "DELETE",
            "delIcs success. docId:{0}", "doc-42");
        assertThat(lastLine()).contains("[OperationType:DELETE] [SUCCESS] module: icslite-business-service")
            .contains("description: delIcs success. docId:doc-42");

        OperationLogUtils.INSTANCE.failOperationLog("VIRTUAL_FOLDER", "DELETE", "delete {0} failed", "cache");
        assertThat(lastLine()).contains("[FAIL]").contains("description: delete cache failed");
    }

    @Test
    void windowsPathInDetailIsKept() {
        OperationLogUtils.INSTANCE.successOperationLog("VIRTUAL_FOLDER", "DELETE", "deleted {0}", "D:\\data\\videos");
        assertThat(lastLine()).endsWith("description: deleted D:\\data\\videos");
    }

    @Test
    void blankModuleOrDescriptionIsRejected() {
        OperationLogUtils.INSTANCE.successOperationLog(" ", "ADD", "text", "detail");
        assertThat(lastLine()).endsWith("Illegal parameter");
    }
}
