package com.huawei.support.icscbb.log.web.impl;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import org.junit.jupiter.api.Test;

/**
 * Lines written through the web SecurityLogUtilsImpl.
 */
class SecurityLogUtilsImplTest {
    @Test
    void debugLineWithoutArgumentsKeepsItsText() {
        CommonLogger commonLogger = CommonLoggerFactory.getLogger(SecurityLogUtilsImplTest.class);
        Logger logger = (Logger) commonLogger.getLogger();
        logger.setLevel(Level.DEBUG);
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        logger.addAppender(appender);

        new SecurityLogUtilsImpl().debugLog(commonLogger, "Can't read the cache", new IllegalStateException(),
            new Object[0]);

        logger.detachAppender(appender);
        assertThat(appender.list).extracting(ILoggingEvent::getFormattedMessage)
            .containsExactly("Can't read the cache");
    }
}
