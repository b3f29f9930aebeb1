/*
 * Holds one shared SLF4J logger named after this class; the validator classes fetch it through
 * getLogger.
 */
package com.huawei.security.validator.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WSFValidatorLog {
    private static final Logger LOG = LoggerFactory
            .getLogger(WSFValidatorLog.class);

    private WSFValidatorLog() {
        super();
    }

    public static Logger getLogger() {
        return LOG;
    }
}
