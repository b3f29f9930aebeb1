/*
 * Judges whether a regular expression is prone to catastrophic backtracking by matching generated
 * samples against it on a fixed pool of daemon threads. analyse passes isEvilRegExp to execute,
 * which waits a bounded time and converts timeouts or failures into the exception the handler
 * returns. isEvilRegExp models the regex as a RegExp, derives samples with a repeat strategy, and
 * appends a character the regex cannot match. It then matches each sample through a
 * ReDosCharSequence, and a ReDosException during any match marks the regex as evil.
 */
package com.huawei.wsf.redos;

import com.huawei.wsf.redos.base.Constants;
import com.huawei.wsf.redos.base.DaemonThread;
import com.huawei.wsf.redos.base.ReDosCharSequence;
import com.huawei.wsf.redos.base.ReDosConf;
import com.huawei.wsf.redos.derives.Derive;
import com.huawei.wsf.redos.exception.ExceptionHandler;
import com.huawei.wsf.redos.exception.ReDosException;
import com.huawei.wsf.redos.processor.RegexConvert;
import com.huawei.wsf.redos.regexp.RegExp;
import com.huawei.wsf.redos.regexp.RegexElement;
import com.huawei.wsf.redos.strategy.RepeatStrategy;
import com.huawei.wsf.redos.strategy.Strategy;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReDosManager {

    /**
     * Shared by all execute calls; its thread count is read from ReDosConf once, in the
     * constructor.
     */
    private final ExecutorService executorService;

    private ReDosConf config;

    public ReDosManager() {
        config = ReDosConf.getInstance();
        executorService = Executors.newFixedThreadPool(config.getThreadNums(), new DaemonThread());
    }

    public <T> T execute(Callable<T> task, ExceptionHandler handler) {
        Future<T> future = executorService.submit(task);
        try {
            // Blocks the caller for at most getMaxAnalyseTime seconds.
            return future.get(config.getMaxAnalyseTime(), TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            LOG.error("execute time out!");
            // cancel(true) asks for the worker thread to be interrupted before the handler's
            // exception is thrown.
            future.cancel(true);
            throw handler.handle(e);
        } catch (InterruptedException | ExecutionException e) {
            LOG.error("execute error!", e);
            future.cancel(true);
            throw handler.handle(e);
        }

    }

    public boolean analyse(String regex) {
        return execute(() -> isEvilRegExp(regex), new ExceptionHandler());
    }

    private boolean isEvilRegExp(String regexStr) {
        Pattern pattern;
        try {
            // Compiled first, so a syntax error lands in the catch below and is reported as not
            // evil.
            pattern = Pattern.compile(regexStr);
            RegexConvert converter = new RegexConvert(regexStr);
            RegExp exp = converter.convert(0);
            // Without a model there are no samples to derive, so the answer is false.
            if (null == exp) {
                return false;
            }

            int counts = 0;
            Strategy strategy = new RepeatStrategy(config.getSampleLength(), config.getSampleNums());
            Derive derives = exp.derive(strategy);
            // a suffix the regex cannot match, so every sample ends in a failing match
            char suffixChar = buildSuffixChar(exp);
            for (String str : derives) {
                // Pre-increment means the sample numbered MAX_SAMPLE_SIZE + 1 stops the scan and
                // reports not evil.
                if (++counts > Constants.MAX_SAMPLE_SIZE) {
                    LOG.warn("too many sample!");
                    return false;
                }
                String derivedStr = str + suffixChar;
                try {
                    CharSequence charSequence = new ReDosCharSequence(derivedStr, derivedStr,
                            pattern.pattern(), config.getTimeOut());
                    // matches() must consume the whole input, so the appended character makes
                    // every attempt fail after backtracking over the sample.
                    pattern.matcher(charSequence).matches();
                } catch (ReDosException e) {
                    LOG.error("ReDosException count:{}", counts);
                    return true;
                }
            }

        } catch (PatternSyntaxException e) {
            LOG.error("An error occurred when check the pattern.", e);
            return false;
        } finally {
            // Runs on every exit path, including the early returns.
            LOG.debug("Testing:[{}]", regexStr);
        }
        return false;
    }

    private char buildSuffixChar(RegExp exp) {
        char suffixChar = (char) 0;
        // Starts at 'a' (97) and takes the first char whose one-character regex has an empty
        // intersection with exp; if none qualifies, (char) 0 is returned.
        for (char ch = 97; ch < 65535; ch++) {
            RegExp suffixExp = RegexElement.clone(String.valueOf(ch));
            if (exp.cross(suffixExp).isEmpty()) {
                suffixChar = ch;
                break;
            }
        }
        return suffixChar;
    }

    private static final Logger LOG = LoggerFactory.getLogger(ReDosManager.class);

}
