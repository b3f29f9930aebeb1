/*
 * Holds the process-wide analysis settings (repetition size, sample length and count, match
 * timeout, thread count, maximum analysis time) as a lazily created singleton. initInstance builds
 * it once from optional Properties: defaults are set first, each supplied key is checked for type
 * and range, and then the supplied values replace the defaults. getInstance takes the same path
 * with null Properties. The first call that succeeds fixes the settings, and later calls return
 * that instance and ignore any Properties they pass. initInstance must therefore run before any
 * getInstance call if custom values are wanted.
 */
package com.huawei.wsf.redos.base;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ReDosConf {
    private static final Logger LOG = LoggerFactory
            .getLogger(ReDosConf.class);
    /**
     * Defaults apply when there are no Properties or a key is missing; each lies inside the range
     * its check enforces, e.g. timeOut 1000 within 1..10000.
     */
    private static final Integer DEFAULT_REPETITION_SIZE = 45;
    private static final Integer DEFAULT_SAMPLE_LENGTH = 5000;
    private static final Integer DEFAULT_SAMPLE_NUMS = 3000;
    private static final Integer DEFAULT_TIME_OUT = 1000;
    private static final Integer DEFAULT_NUMS_OF_THREAD = 5;
    private static final Integer DEFAULT_MAX_ANALYSE_TIME = 120;
    /**
     * Volatile so that the double-checked locking in initInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ReDosConf config = null;
    private Integer repetitionSize;
    private Integer sampleLength;
    private Integer sampleNums;
    private Integer timeOut;
    private Integer threadNums;
    private Integer maxAnalyseTime;

    private ReDosConf(Properties prop) {
        // Defaults are assigned first so that every field is set even when prop is null.
        repetitionSize = DEFAULT_REPETITION_SIZE;
        sampleLength = DEFAULT_SAMPLE_LENGTH;
        sampleNums = DEFAULT_SAMPLE_NUMS;
        timeOut = DEFAULT_TIME_OUT;
        threadNums = DEFAULT_NUMS_OF_THREAD;
        maxAnalyseTime = DEFAULT_MAX_ANALYSE_TIME;
        if (prop != null) {
            // Validation runs before any override, so a bad value throws out of the constructor;
            // config then stays null and a later initInstance call can try again.
            checkPropParam(prop);
            LOG.info("Prop is not null, begin to initialize the prop config.");
            // Values must be stored as Integer objects, for example with Properties.put; a String
            // value, as loaded from a properties file, already failed its check with
            // NumberFormatException.
            repetitionSize = (Integer) prop.getOrDefault("repetitionSize", DEFAULT_REPETITION_SIZE);
            sampleLength = (Integer) prop.getOrDefault("sampleLength", DEFAULT_SAMPLE_LENGTH);
            sampleNums = (Integer) prop.getOrDefault("sampleNums", DEFAULT_SAMPLE_NUMS);
            timeOut = (Integer) prop.getOrDefault("timeOut", DEFAULT_TIME_OUT);
            threadNums = (Integer) prop.getOrDefault("threadNums", DEFAULT_NUMS_OF_THREAD);
            maxAnalyseTime = (Integer) prop.getOrDefault("maxAnalyseTime", DEFAULT_MAX_ANALYSE_TIME);
        }
    }

    /**
     * Keys are checked one at a time in this order, and the first bad key throws before the later
     * keys are inspected.
     */
    private void checkPropParam(Properties prop) {
        checkRepetitionSize(prop);
        checkSampleLength(prop);
        checkSampleNums(prop);
        checkTimeOut(prop);
        checkThreadNums(prop);
        checkMaxAnalyseTime(prop);
    }

    // maxAnalyseTime  1--600
    private void checkMaxAnalyseTime(Properties prop) {
        // An absent key passes and is left to its default. A value that is not an Integer raises
        // NumberFormatException, and an integer outside 1..600 inclusive raises
        // IllegalArgumentException: 0 and 601 fail, while 600 passes.
        if (prop.get("maxAnalyseTime") == null) {
            return;
        }
        Object maxAnalyseTimeObj = prop.get("maxAnalyseTime");
        if (!(maxAnalyseTimeObj instanceof Integer)) {
            throw new NumberFormatException("The property is required to be an integer: maxAnalyseTime.");
        }
        // This cast cannot fail, because the instanceof check above has already passed.
        int maxAnalyseTimeVal = (int) maxAnalyseTimeObj;
        if (maxAnalyseTimeVal < 1 || maxAnalyseTimeVal > 600) {
            throw new IllegalArgumentException("The property is illegal: maxAnalyseTime.");
        }
    }

    //  threadNums  1 - 100
    private void checkThreadNums(Properties prop) {
        // Same absent/type/range handling as the other checks: 0 threads is rejected rather than
        // defaulted, 100 is accepted and 101 is rejected.
        if (prop.get("threadNums") == null) {
            return;
        }
        Object threadNumsObj = prop.get("threadNums");
        if (!(threadNumsObj instanceof Integer)) {
            throw new NumberFormatException("The property is required to be an integer: threadNums.");
        }
        int threadNumsVal = (int) threadNumsObj;
        if (threadNumsVal < 1 || threadNumsVal > 100) {
            throw new IllegalArgumentException("The property is illegal: threadNums.");
        }
    }

    // timeOut   1--10000
    private void checkTimeOut(Properties prop) {
        if (prop.get("timeOut") == null) {
            return;
        }
        Object timeOutObj = prop.get("timeOut");
        if (!(timeOutObj instanceof Integer)) {
            throw new NumberFormatException("The property is required to be an integer: timeOut.");
        }
        int timeOutVal = (int) timeOutObj;
        if (timeOutVal < 1 || timeOutVal > 10000) {
            throw new IllegalArgumentException("The property is illegal: timeOut.");
        }
    }

    // sampleNums  1--10000
    private void checkSampleNums(Properties prop) {
        if (prop.get("sampleNums") == null) {
            return;
        }
        Object sampleNumsObj = prop.get("sampleNums");
        if (!(sampleNumsObj instanceof Integer)) {
            throw new NumberFormatException("The property is required to be an integer: sampleNums.");
        }
        int sampleNumsVal = (int) sampleNumsObj;
        if (sampleNumsVal < 1 || sampleNumsVal > 10000) {
            throw new IllegalArgumentException("The property is illegal: sampleNums.");
        }
    }

    // sampleLength   1---10000
    private void checkSampleLength(Properties prop) {
        if (prop.get("sampleLength") == null) {
            return;
        }
        Object sampleLengthObj = prop.get("sampleLength");
        if (!(sampleLengthObj instanceof Integer)) {
            throw new NumberFormatException("The property is required to be an integer: sampleLength.");
        }
        int sampleLengthVal = (int) sampleLengthObj;
        if (sampleLengthVal < 1 || sampleLengthVal > 10000) {
            throw new IllegalArgumentException("The property is illegal: sampleLength.");
        }
    }

    // repetitionSize  1---200
    private void checkRepetitionSize(Properties prop) {
        if (prop.get("repetitionSize") == null) {
            return;
        }
        Object repetitionSizeObj = prop.get("repetitionSize");
        if (!(repetitionSizeObj instanceof Integer)) {
            throw new NumberFormatException("The property is required to be an integer: repetitionSize.");
        }
        int repetitionSizeVal = (int) repetitionSizeObj;
        if (repetitionSizeVal < 1 || repetitionSizeVal > 200) {
            throw new IllegalArgumentException("The property is illegal: repetitionSize.");
        }
    }

    /**
     * Returns the existing instance, or creates one with every default if none exists yet.
     */
    public static ReDosConf getInstance() {
        return initInstance(null);
    }

    public static ReDosConf initInstance(Properties prop) {
        // The outer check skips locking once the instance exists; the inner check, inside the
        // lock, stops two racing threads from both constructing one.
        if (config == null) {
            synchronized (ReDosConf.class) {
                if (config == null) {
                    LOG.info("Begin to initialize the instance, only one times.");
                    config = new ReDosConf(prop);
                }
            }
        }
        return config;
    }

    /**
     * There are no setters, so these values stay as fixed at construction.
     */
    public Integer getRepetitionSize() {
        return repetitionSize;
    }

    public Integer getSampleLength() {
        return sampleLength;
    }

    public Integer getSampleNums() {
        return sampleNums;
    }

    public Integer getTimeOut() {
        return timeOut;
    }

    public Integer getThreadNums() {
        return this.threadNums;
    }

    public Integer getMaxAnalyseTime() {
        return this.maxAnalyseTime;
    }
}
