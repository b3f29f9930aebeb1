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
import org.owasp.esapi.codecs.WindowsCodec;

/**
 * system util
 */
public class SystemCommandUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SystemCommandUtils.class);

    /**
     * The timed waitFor also uses these to mean "exited in time" (0) or "timed out" (1), not only
     * as exit codes.
     */
    private static final int SUCCESS_EXIT = 0;
    private static final int FAIL_EXIT = 1;

    private SystemCommandUtils() {
        // do nothing in constructor
    }

    /**
     * cmd exec such as [cmd /c java -jar xxx.jar -c config/flink-logparse/properties/app.xml]
     *
     * @param cmdStr cmd string
     * @return exec result
     */
    public static String cmdExec(String cmdStr) {
        // Blank input and every failure path return an empty string, so callers cannot tell "no
        // output" from an error.
        if (StringUtils.isBlank(cmdStr)) {
            return "";
        }
        // 过滤命令分隔符
        String filterString = filterCmdInput(cmdStr);
        // Only the escapes of "&", "|", "<", ">" and "^" are kept; e.g. "a b&c" becomes "a b^&c".
        filterString = filterString.replaceAll("(\\^[&|<>^])|\\^", "$1");

        Runtime run = Runtime.getRuntime();
        try {
            // 执行命令
            Process process = run.exec(filterString);
            // Both streams are drained on pool threads before waitFor, so the child cannot stall
            // on a full output pipe while this thread waits.
            List<String> resultList = new ArrayList<>();
            List<String> errorList = new ArrayList<>();
            Future<?> resultTask = readStream(process.getInputStream(), resultList);
            Future<?> errorTask = readStream(process.getErrorStream(), errorList);
            int returnState = process.waitFor();
            awaitStream(resultTask);
            awaitStream(errorTask);
            if (CollectionUtils.isNotEmpty(resultList)) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "Process already start. msg:{0}", resultList);
            }
            if (CollectionUtils.isNotEmpty(errorList)) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "Process error. msg:{0}", errorList);
            }
            // On a non-zero exit the output is only logged, and the caller gets an empty string.
            if (returnState != SUCCESS_EXIT) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "The cmd process abnormal end. state is: {0}",
                        returnState);
                return "";
            }
            // Lines are trimmed when read, so whitespace-only lines are empty here and get
            // dropped. For example, "a", "  ", "b" becomes "a" and "b" joined by the platform line
            // separator.
            resultList.removeIf(String::isEmpty);
            return String.join(System.lineSeparator(), resultList);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            CodeCCUtils.INSTANCE.errorLog(LOG, "Exec cmd occur InterruptedException error. ", e);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Exec cmd occur io error. ", e);
        }
        return "";
    }

    /**
     * start process
     *
     * @param klass       process main class
     * @param javaHome    java.home of process
     * @param processName must be java | javaw
     * @param args        process args
     * @param excludePath exclude lib path
     * @return process message
     * @throws IOException          io exception
     * @throws InterruptedException interrupted
     */
    public static String startProcess(
            Class klass,
            String javaHome,
            String processName,
            List<String> args,
            List<String> excludePath)
            throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(getProcessArgs(klass, javaHome, processName, args, excludePath));
        Process process = builder.start();
        List<String> messages = new ArrayList<>();
        List<String> errMessages = new ArrayList<>();
        Future<?> messageTask = readStream(process.getInputStream(), messages);
        Future<?> errTask = readStream(process.getErrorStream(), errMessages);
        int returnState = process.waitFor();
        awaitStream(messageTask);
        awaitStream(errTask);
        String message = String.join("", messages);
        if (StringUtils.isNotBlank(message)) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Process already start. msg:{0}", message);
        }
        String errMsg = String.join("", errMessages);
        if (StringUtils.isNotBlank(errMsg)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Process error. msg:{0}", errMsg);
        }
        // A non-zero exit is only logged; the captured stdout text is returned either way.
        if (returnState != SUCCESS_EXIT) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "The cmd process exception end. param maybe invalid.");
        }
        return message;
    }

    /**
     * start process
     *
     * @param commands     cmd params
     * @param environments extra environment variables
     * @return Process
     */
    public static Process exec(List<String> commands, Map<String, String> environments) {
        // Null or empty commands return null without starting anything. Exceptions are logged, not
        // thrown: if start fails the result is null, otherwise the started process is returned.
        Process process = null;
        if (CollectionUtils.isEmpty(commands)) {
            return process;
        }
        try {
            ProcessBuilder processBuilder = new ProcessBuilder();
            String[] command = commands.toArray(new String[0]);
            processBuilder.command(command);
            // environment() starts as a copy of this JVM's environment, so the given entries add
            // to it or override it rather than replacing it.
            if (MapUtils.isNotEmpty(environments)) {
                Map<String, String> env = processBuilder.environment();
                env.putAll(environments);
            }
            // The process is not waited for; the caller owns it and its exit.
            process = processBuilder.start();

            logStreamMessage(process.getInputStream(), false);
            logStreamMessage(process.getErrorStream(), true);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Process start error.", e);
        }
        return process;
    }

    /**
     * get the class path
     *
     * @param klass class
     * @return classPath
     */
    public static String getCurrentClassPath(Class klass) {
        if (klass == null) {
            return "";
        }
        // getResource("/") resolves the root of the class's loader. When it is null, the empty
        // string returned here becomes the class path.
        URL url = klass.getResource("/");
        if (url == null) {
            return "";
        }
        // URL paths percent-encode characters such as spaces, hence the decode before the path is
        // used on the file system.
        return HttpUtils.decode(url.getPath());
    }

    /**
     * get process args
     *
     * @param processMainClass process main class
     * @param javaHome         java.home of process
     * @param processName      must be java | javaw
     * @param args             process args
     * @param excludePath      exclude lib path
     * @return process exec param
     */
    public static List<String> getProcessArgs(
            Class processMainClass,
            String javaHome,
            String processName,
            List<String> args,
            List<String> excludePath) {
        if (processMainClass == null) {
            return new ArrayList<>();
        }
        // For example, javaHome "/opt/jdk" and processName "java" give "/opt/jdk/bin/java" with a
        // '/' separator. A null javaHome becomes the literal text "null".
        String javaBin = javaHome + File.separator + "bin" + File.separator + processName;
        List<String> commands = new ArrayList<>();
        commands.add(javaBin);
        commands.add("-cp");
        commands.add(getClassPath(getCurrentClassPath(processMainClass), excludePath));
        commands.add(processMainClass.getName());
        // Arguments follow the main class name, so they reach the program's main method, not the
        // JVM.
        if (CollectionUtils.isNotEmpty(args)) {
            commands.addAll(args);
        }

        return commands;
    }

    /**
     * get process args
     *
     * @param processMainClass process main class
     * @param javaExe          process java exe
     * @param jvmOptions       jvmOptions
     * @param args             process args
     * @param excludePath      exclude lib path
     * @return process exec param
     */
    public static List<String> getProcessArgs(
            Class processMainClass,
            String javaExe,
            List<String> jvmOptions,
            List<String> args,
            List<String> excludePath) {
        if (processMainClass == null) {
            return new ArrayList<>();
        }

        List<String> processCommands = new ArrayList<>();
        processCommands.add(javaExe);
        // jvmOptions must not be null, or addAll throws. The options go before -cp so that the
        // JVM, not the program, receives them.
        processCommands.addAll(jvmOptions);
        processCommands.add("-cp");
        processCommands.add(getClassPath(getCurrentClassPath(processMainClass), excludePath));
        processCommands.add(processMainClass.getName());
        if (CollectionUtils.isNotEmpty(args)) {
            processCommands.addAll(args);
        }
        return processCommands;
    }

    /**
     * wait process
     *
     * @param process java process
     * @return return the num
     * @throws InterruptedException interrupted exception
     */
    public static int waitFor(Process process) throws InterruptedException {
        List<String> inputMessages = new ArrayList<>();
        List<String> errMessages = new ArrayList<>();
        Future<?> inputTask = readStream(process.getInputStream(), inputMessages);
        Future<?> errTask = readStream(process.getErrorStream(), errMessages);
        int returnState = process.waitFor();
        awaitStream(inputTask);
        awaitStream(errTask);
        String inputMsg = String.join("", inputMessages);
        if (StringUtils.isNotBlank(inputMsg)) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Process already start. msg:{0}", inputMsg);
        }
        String errMsg = String.join("", errMessages);
        if (StringUtils.isNotBlank(errMsg)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Process error. msg:{0}", errMsg);
        }

        return returnState;
    }

    /**
     * wait process
     *
     * @param process java process
     * @param timeout max time to wait
     * @param unit    time unit of timeout
     * @return 0 if the process exited in time, otherwise 1
     * @throws InterruptedException interrupted exception
     */
    public static int waitFor(Process process, long timeout, TimeUnit unit) throws InterruptedException {
        logStreamMessage(process.getInputStream(), false);
        logStreamMessage(process.getErrorStream(), true);

        // A true result only means the process ended in time; its exit code is not checked. On
        // timeout the process keeps running.
        return process.waitFor(timeout, unit) ? SUCCESS_EXIT : FAIL_EXIT;
    }

    /**
     * get java class path
     *
     * @param classPath   java class path
     * @param excludePath exclude lib path
     * @return java class path
     */
    private static String getClassPath(String classPath, List<String> excludePath) {
        // A blank path is returned unchanged.
        if (StringUtils.isBlank(classPath)) {
            return classPath;
        }
        if (excludePath == null) {
            excludePath = new ArrayList<>();
        }
        // 获取项目库文件
        String tempClassPath = classPath.replace("/classes/", "/lib/");
        File[] fileList = FileUtils.getFile(tempClassPath).listFiles();
        if (ArrayUtils.isEmpty(fileList)) {
            return classPath;
        }
        // When lib has files, the result holds only those entries, not the classes directory. Each
        // entry ends with the path separator, including the last.
        StringBuilder stringBuilder = new StringBuilder();
        for (File file : fileList) {
            String fileName = file.getName();
            boolean exist = false;
            for (String path : excludePath) {
                // Exclusion matches a file name prefix: "abc" drops "abc-1.0.jar".
                if (StringUtils.startsWith(fileName, path)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                String canonicalPath = IcsFileUtils.getCanonicalPath(file);
                stringBuilder.append(canonicalPath).append(File.pathSeparator);
            }
        }
        return stringBuilder.toString();
    }

    // reads the stream on a pool thread and logs its text once the stream ends
    private static void logStreamMessage(InputStream inputStream, boolean isError) {
        ThreadPoolExecutor threadPoolExecutor = ThreadPoolFactory.getThreadPool("processThreadPool", 5, 600, 30, 10);
        threadPoolExecutor.execute(() -> {
            List<String> messages = new ArrayList<>();
            getMessageRunnable(inputStream, messages);
            String message = String.join("", messages);
            if (StringUtils.isBlank(message)) {
                return;
            }
            if (isError) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "Process error. msg:{0}", message);
            } else {
                CodeCCUtils.INSTANCE.infoLog(LOG, "Process already start. msg:{0}", message);
            }
        });
    }

    // reads the stream on a pool thread; the returned list is filled asynchronously
    private static List<String> getStreamMessageList(InputStream inputStream) {
        List<String> messages = new ArrayList<>();
        ThreadPoolExecutor threadPoolExecutor = ThreadPoolFactory.getThreadPool("processThreadPool", 5, 600, 30, 10);
        threadPoolExecutor.execute(() -> getMessageRunnable(inputStream, messages));
        return messages;
    }

    // reads the stream into messages on a pool thread; the returned task ends when reading ends
    private static Future<?> readStream(InputStream inputStream, List<String> messages) {
        ThreadPoolExecutor threadPoolExecutor = ThreadPoolFactory.getThreadPool("processThreadPool", 5, 600, 30, 10);
        return threadPoolExecutor.submit(() -> getMessageRunnable(inputStream, messages));
    }

    private static void awaitStream(Future<?> task) throws InterruptedException {
        try {
            task.get();
        } catch (ExecutionException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "[awaitStream]stream read error.", e);
        }
    }

    private static void getMessageRunnable(InputStream inputStream, List<String> messages) {
        String line;
        // Output is decoded as GBK whatever the platform charset. The stream is closed when
        // reading reaches its end or fails.
        try (Reader reader = new InputStreamReader(inputStream, "GBK");
             BufferedReader bufferedReader = new BufferedReader(reader)) {
            while ((line = bufferedReader.readLine()) != null) {
                messages.add(StringUtils.trim(line));
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "[getMessageRunnable]stream init error.", e);
        }
    }

    /**
     * 过滤命令分隔符
     *
     * @param cmdStr cmdStr
     * @return String
     */
    private static String filterCmdInput(String cmdStr) {
        return HWEncoder.encodeForOS(new WindowsCodec(), cmdStr);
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
        // Streams are not read here. The caller must drain stdout and stderr, or the child may
        // block once a pipe buffer fills.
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
        // The returned list is still being filled by a pool thread when this method returns.
        List<String> streamMessageList = getStreamMessageList(process.getInputStream());
        logStreamMessage(process.getErrorStream(), true);
        return streamMessageList;
    }
}
