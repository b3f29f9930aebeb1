/*
 * Starts operating-system processes and collects their output as trimmed lines decoded as GBK.
 * cmdExec escapes a single command string and runs it. It reads standard error on a pool thread
 * while it reads standard output itself, and it returns the output only on exit code 0. exec and
 * execWithException return the started process, and pool tasks read its two streams only to log
 * them. execCommand merges standard error into standard output, waits with a timeout and returns
 * the lines. The getProcessArgs variants build a java launch command whose classpath lists the
 * files in the lib directory next to the class's classes directory. All background reads use the
 * shared pool named processThreadPool from ThreadPoolFactory.
 */
package com.huawei.support.icscbb.util.sys;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.util.HttpUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.wsf.core.HWEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.SystemUtils;
import org.owasp.esapi.codecs.WindowsCodec;
import org.springframework.lang.Nullable;

public class SystemCommandUtils {

    /**
     * Classpath entry separator for Windows, used by both getProcessArgs overloads on Windows.
     */
    public static final String SEPARATOR_WINDOWS = ";";

    /**
     * Classpath entry separator for Linux, used by getLinuxProcessArgs, and by getProcessArgs off
     * Windows.
     */
    public static final String SEPARATOR_LINUX = ":";

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SystemCommandUtils.class);

    /**
     * cmdExec compares the exit code with this value, and waitFor returns it when the process ends
     * in time.
     */
    private static final int SUCCESS_EXIT = 0;

    /**
     * waitFor returns this only when the timed wait expires; it is not an exit code of the
     * process.
     */
    private static final int FAIL_EXIT = 1;

    private SystemCommandUtils() {
    }

    /**
     * Returns an empty string for blank input, a nonzero exit code, an interrupt, a failed read of
     * standard error or a failed start. Otherwise it returns the non-empty output lines joined
     * with the platform line separator.
     */
    public static String cmdExec(String cmdStr) {
        if (StringUtils.isBlank(cmdStr)) {
            return "";
        }
        String filterString = filterCmdInput(cmdStr);
        // Only the escapes of "&", "|", "<", ">" and "^" are kept; e.g. "a b&c" becomes "a b^&c".
        filterString = filterString.replaceAll("(\\^[&|<>^])|\\^", "$1");
        // The filtered string is split at whitespace into the command and its arguments.
        ProcessBuilder processBuilder = new ProcessBuilder(StringUtils.split(filterString));
        try {
            Process process = processBuilder.start();
            // Standard error is drained on a pool thread while standard output is read here. This
            // way a process that fills one pipe cannot stall while the other pipe is being read.
            // waitFor is reached only after standard output has ended.
            Future<List<String>> errorFuture = submitStreamRead(process.getErrorStream());
            List<String> resultList = getMessageFromInputStream(process.getInputStream());
            int returnState = process.waitFor();
            // This get blocks until the error stream reaches its end. A read failure inside the
            // task surfaces as ExecutionException.
            List<String> errorList = errorFuture.get();
            if (CollectionUtils.isNotEmpty(resultList)) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "Process already start. msg:{0}", resultList);
            }
            if (CollectionUtils.isNotEmpty(errorList)) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "Process error. msg:{0}", errorList);
            }
            if (returnState != SUCCESS_EXIT) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "The cmd process abnormal end. state is: {0}", returnState);
                return "";
            }
            // getMessageFromInputStream has trimmed the lines, so whitespace-only lines are
            // dropped here too. For example, ["a", "", "b"] gives "a", the line separator, then
            // "b".
            resultList.removeIf(String::isEmpty);
            return String.join(System.lineSeparator(), resultList);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that waitFor or get cleared, so callers further up can
            // still see it.
            Thread.currentThread().interrupt();
            CodeCCUtils.INSTANCE.errorLog(LOG, "Exec cmd occur InterruptedException error. ", e);
        } catch (ExecutionException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Exec cmd occur read error. ", e);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Exec cmd occur io error. ", e);
        }
        return "";
    }

    /**
     * Returns a Future of the stream's lines, read on processThreadPool. The pool is created by
     * name on first use, so these sizes (core 5, keep-alive 600 s, max 30, queue 10) apply only if
     * no earlier call created it. With 30 busy threads and 10 queued tasks, the executor's default
     * policy rejects a new submission with RejectedExecutionException.
     */
    private static Future<List<String>> submitStreamRead(InputStream inputStream) {
        ThreadPoolExecutor threadPoolExecutor =
            ThreadPoolFactory.getThreadPool("processThreadPool", 5, 600, 30, 10);
        return threadPoolExecutor.submit(() -> getMessageFromInputStream(inputStream));
    }

    /**
     * Returns null for an empty command list, or when starting throws; in that case the exception
     * is logged instead of propagated.
     */
    public static Process exec(List<String> commands, Map<String, String> environments) {
        Process process = null;
        if (CollectionUtils.isEmpty(commands)) {
            return process;
        }

        try {
            process = execWithException(commands, environments);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Process start error.", e);
        }

        return process;
    }

    /**
     * Returns null for an empty list. Otherwise it starts the process and returns at once, while
     * two pool tasks read standard output and standard error to their end and only log them. Both
     * pipes stay drained, but the caller gets no output from them.
     */
    @Nullable
    public static Process execWithException(List<String> commands, Map<String, String> environments)
        throws IOException {
        if (CollectionUtils.isEmpty(commands)) {
            return null;
        }
        ProcessBuilder builder = new ProcessBuilder();
        builder.command(commands.toArray(new String[0]));

        Process process;
        // putAll replaces inherited variables that have the same name, so the given values win.
        if (MapUtils.isNotEmpty(environments)) {
            Map<String, String> env = builder.environment();
            env.putAll(environments);
        }
        process = builder.start();
        InputStream processInput = process.getInputStream();
        InputStream processError = process.getErrorStream();
        ThreadPoolExecutor threadPoolExecutor =
            ThreadPoolFactory.getThreadPool("processThreadPool", 5, 600, 30, 10);
        threadPoolExecutor.execute(() -> {
            List<String> resultList = getMessageFromInputStream(processInput);
            if (CollectionUtils.isNotEmpty(resultList)) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "Process already start. msg:{0}", resultList);
            }
        });
        threadPoolExecutor.execute(() -> {
            List<String> errorList = getMessageFromInputStream(processError);
            if (CollectionUtils.isNotEmpty(errorList)) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "Process error. msg:{0}", errorList);
            }
        });
        return process;
    }

    /**
     * Resolves the resource "/" through the class, which gives a classpath root directory. Returns
     * its URL path after HttpUtils.decode. A null class, or no such resource, gives an empty
     * string.
     */
    public static String getCurrentClassPath(final Class klass) {
        if (klass == null) {
            return "";
        }
        URL url = klass.getResource("/");
        if (url == null) {
            return "";
        }
        return HttpUtils.decode(url.getPath());
    }

    /**
     * Builds "<javaHome>/bin/<processName> -cp <classpath> <main class> [args]". The classpath
     * uses the Windows separator on Windows and the Linux one elsewhere. A null class gives an
     * empty list.
     */
    public static List<String> getProcessArgs(Class processMainClass, String javaHome, String processName,
        List<String> args, List<String> excludePath) {
        if (processMainClass == null) {
            return new ArrayList<>();
        }

        // For example, javaHome /usr/java and processName java give /usr/java/bin/java on Linux.
        String javaBin = javaHome + File.separator + "bin" + File.separator + processName;
        List<String> commands = new ArrayList<>();
        commands.add(javaBin);
        commands.add("-cp");
        commands.add(getClassPath(getCurrentClassPath(processMainClass), excludePath,
            SystemUtils.IS_OS_WINDOWS ? SEPARATOR_WINDOWS : SEPARATOR_LINUX));
        commands.add(processMainClass.getName());

        if (CollectionUtils.isNotEmpty(args)) {
            commands.addAll(args);
        }

        return commands;
    }

    /**
     * Same layout with JVM options placed before -cp. jvmOptions must not be null, because addAll
     * would throw. Uses the Windows separator on Windows and the Linux one elsewhere.
     */
    public static List<String> getProcessArgs(Class processMainClass, String javaExe, List<String> jvmOptions,
        List<String> args, List<String> excludePath) {
        if (processMainClass == null) {
            return new ArrayList<>();
        }
        List<String> processCommands = new ArrayList<>();
        processCommands.add(javaExe);
        processCommands.addAll(jvmOptions);
        // cp
        processCommands.add("-cp");
        processCommands.add(getClassPath(getCurrentClassPath(processMainClass), excludePath,
            SystemUtils.IS_OS_WINDOWS ? SEPARATOR_WINDOWS : SEPARATOR_LINUX));
        processCommands.add(processMainClass.getName());

        if (CollectionUtils.isNotEmpty(args)) {
            processCommands.addAll(args);
        }

        return processCommands;
    }

    /**
     * Builds the same command as the jvmOptions overload of getProcessArgs, but always joins the
     * classpath with ':', whatever the OS this code runs on.
     */
    public static List<String> getLinuxProcessArgs(Class processMainClass, String javaExe, List<String> jvmOptions,
        List<String> args, List<String> excludePath) {
        if (processMainClass == null) {
            return new ArrayList<>();
        }
        List<String> processCommands = new ArrayList<>();
        processCommands.add(javaExe);
        processCommands.addAll(jvmOptions);
        // cp
        processCommands.add("-cp");
        processCommands.add(getClassPath(getCurrentClassPath(processMainClass), excludePath, SEPARATOR_LINUX));
        processCommands.add(processMainClass.getName());

        if (CollectionUtils.isNotEmpty(args)) {
            processCommands.addAll(args);
        }

        return processCommands;
    }

    /**
     * Reads standard output on a pool thread during the timed wait. Returns 0 if the process ends
     * in time and 1 otherwise; it does not return the exit code.
     */
    public static int waitFor(Process process, long timeout, TimeUnit unit) throws InterruptedException {
        // If the wait times out, the reading task is left running until the process closes its
        // output, and the process is not destroyed here.
        Future<List<String>> inputFuture = submitStreamRead(process.getInputStream());
        if (!process.waitFor(timeout, unit)) {
            return FAIL_EXIT;
        }
        try {
            // The lines are concatenated without separators, and only for the log message.
            String inputMsg = String.join("", inputFuture.get());
            if (StringUtils.isNotBlank(inputMsg)) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "Process already start. msg:{0}", inputMsg);
            }
        } catch (ExecutionException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get message from inputStream error.", e);
        }
        return SUCCESS_EXIT;
    }

    /**
     * Finds the lib directory by replacing "/classes/" with "/lib/", then lists every file in it
     * that no exclude prefix matches. Each entry is the file's canonical path followed by the
     * separator, so the result ends with a trailing separator. Entries come in the unspecified
     * order that listFiles returns. A blank input is returned unchanged, and a missing or empty
     * lib returns the original classes path. For example, /app/classes/ with lib holding a.jar and
     * b.jar and excludes ["b"] gives "/app/lib/a.jar:" on Linux. If every file is excluded, the
     * result is empty.
     */
    private static String getClassPath(String classPath, List<String> excludePath, String separator) {
        if (StringUtils.isBlank(classPath)) {
            return classPath;
        }
        List<String> cmdExcludePath = excludePath;
        if (cmdExcludePath == null) {
            cmdExcludePath = new ArrayList<>();
        }
        String tempClassPath = classPath.replace("/classes/", "/lib/");
        File[] fileList = FileUtils.getFile(tempClassPath).listFiles();
        if (ArrayUtils.isEmpty(fileList)) {
            return classPath;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (File file : fileList) {
            String fileName = file.getName();

            boolean exist = false;
            for (String path : cmdExcludePath) {
                // The prefix test is case-sensitive: "log" excludes log4j.jar and logback.jar but
                // not Log.jar.
                if (Strings.CS.startsWith(fileName, path)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                String canonicalPath = IcsFileUtils.getCanonicalPath(file);
                stringBuilder.append(canonicalPath).append(separator);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Passes the string to HWEncoder.encodeForOS with ESAPI's WindowsCodec, whose escape character
     * is the caret that cmdExec filters next.
     */
    private static String filterCmdInput(String cmdStr) {

        return HWEncoder.encodeForOS(new WindowsCodec(), cmdStr);
    }

    /**
     * Returns an empty list for an empty command list or for any exception during start, wait or
     * read.
     */
    public static List<String> execCommand(List<String> commands, Map<String, String> environments, long timeout,
        TimeUnit unit) {
        if (CollectionUtils.isEmpty(commands)) {
            return Collections.emptyList();
        }
        try {
            Process process = startProcess(commands, environments);
            // Output is read on a pool thread during the wait. A timed-out process is
            // killed, and the lines already collected are still returned.
            Future<List<String>> streamFuture = submitStreamRead(process.getInputStream());

            if (!process.waitFor(timeout, unit)) {
                process.destroyForcibly();
                CodeCCUtils.INSTANCE.errorLog(LOG, "Process timeout, destroyForcibly.");
            }

            // get has no timeout; it returns once the process's output pipe is closed.
            return streamFuture.get();
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Process start error.", e);
        }

        return Collections.emptyList();
    }

    /**
     * Reads the stream to its end, decoding it as GBK and trimming each line; try-with-resources
     * closes the stream. On IOException the error is logged and the lines read so far are
     * returned, so the result is never null.
     */
    private static List<String> getMessageFromInputStream(InputStream inputStream) {
        List<String> messages = new ArrayList<>();
        try (Reader reader = new InputStreamReader(inputStream, "GBK");
             BufferedReader bufferedReader = new BufferedReader(reader)) {

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                messages.add(StringUtils.trim(line));
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get message from inputStream error.", e);
        }
        return messages;
    }

    /**
     * get command process
     *
     * @param commands commands
     * @return process
     * @throws IOException IO exception
     */
    public static Process getProcess(List<String> commands)
            throws IOException {
        // Unlike startProcess, this does not merge standard error and reads neither stream.
        ProcessBuilder processBuilder = new ProcessBuilder();
        processBuilder.command(commands);
        return processBuilder.start();
    }

    /**
     * return result
     *
     * @param process process
     * @return list msg
     */
    public static List<String> getReturnList(Process process) {
        // Standard output and then standard error are read to their end here.
        List<String> streamMessageList = getMessageFromInputStream(process.getInputStream());
        // Standard error is read only after standard output ends. Its lines are joined without
        // separators and logged, never returned.
        String errMsg = String.join("", getMessageFromInputStream(process.getErrorStream()));
        if (StringUtils.isNotBlank(errMsg)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Process error. msg:{0}", errMsg);
        }
        return streamMessageList;
    }

    private static Process startProcess(List<String> commands, Map<String, String> environments) throws IOException {
        ProcessBuilder processBuilder = new ProcessBuilder();
        String[] command = commands.toArray(new String[0]);
        processBuilder.command(command);
        if (MapUtils.isNotEmpty(environments)) {
            Map<String, String> env = processBuilder.environment();
            env.putAll(environments);
        }
        // Merging standard error into standard output lets execCommand's single reader drain both.
        processBuilder.redirectErrorStream(true);
        return processBuilder.start();
    }
}
