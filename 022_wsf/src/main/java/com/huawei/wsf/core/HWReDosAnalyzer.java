/*
 * Reports whether a regular expression is judged evil, using one ReDosManager shared by all
 * callers and created on first use. Each check passes the given Properties, null for the
 * one-argument form, to ReDosConf.initInstance before analysing.
 */
package com.huawei.wsf.core;

import com.huawei.wsf.redos.ReDosManager;
import com.huawei.wsf.redos.base.ReDosConf;
import com.huawei.wsf.redos.exception.ReDosException;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 正则安全检测
 */
public class HWReDosAnalyzer {
    private static final Logger LOG = LoggerFactory.getLogger(HWReDosAnalyzer.class);

    private static volatile ReDosManager analyzer = null;

    private HWReDosAnalyzer() {
    }

    /**
     * check Regex
     * 
     * @param regex the Regex
     * @return true if is evil
     */
    public static boolean isEvil(String regex) {
        return isEvil(regex, null);
    }

    /**
     * check Regex
     * 
     * @param regex  the Regex
     * @param prop   config
     * @return true if is evil
     */
    public static boolean isEvil(String regex, Properties prop) {
        // A null regex is logged and reported as not evil, without touching configuration.
        if (regex == null) {
            LOG.error("The regular expression cannot be null.");
            return false;
        }

        ReDosConf.initInstance(prop);
        try {
            return getAnalyzer().analyse(regex);
        } catch (ReDosException e) {
            LOG.error("TimeoutException error!");
            // A ReDosException, logged as a timeout, counts as evil, whereas an
            // IllegalStateException below counts as not evil.
            return true;
        } catch (IllegalStateException e) {
            LOG.error("IllegalStateException error!", e);
            return false;
        }
    }

    /**
     * get Analyzer
     * 
     * @return Analyzer
     */
    private static ReDosManager getAnalyzer() {
        if (analyzer == null) {
            synchronized (ReDosManager.class) {
                // The second null check under the lock stops two threads that both saw null from
                // building two managers; volatile publishes the finished instance.
                if (analyzer == null) {
                    LOG.info("Begin to initialize the analyzer instance, only one times.");
                    analyzer = new ReDosManager();
                }
            }
        }
        return analyzer;
    }
}
