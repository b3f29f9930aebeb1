/*
 * Passes a task argument string from a parent process to a child over the child's standard input,
 * as UTF-8. The parent calls writeArg on the spawned Process and the child calls
 * readParentProcessArgs to read the text back.
 */
package com.huawei.support.icslite.business.index.process.helper;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class ProcessHelper {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ProcessHelper.class);

    private ProcessHelper() {

    }

    /**
     * 向子进程写入任务参数
     *
     * @param process 子进程流
     * @param taskArg 任务参数
     */
    public static void writeArg(Process process, String taskArg) {
        // Closing the stream in try-with-resources closes the child's standard input, which ends
        // the child's input after the argument; the Process's stream can therefore be written only
        // once.
        try (OutputStream outputStream = process.getOutputStream();
                BufferedWriter bw = new BufferedWriter(
                        new OutputStreamWriter(outputStream, StandardCharsets.UTF_8))) {
            bw.write(taskArg);
            bw.flush();
        } catch (IOException e) {
            // Write failures are only logged, so the caller cannot tell whether the argument
            // arrived.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Process write error", e);
        }
    }

    /**
     * 读取父进程参数
     *
     * @return 任务参数
     */
    public static String readParentProcessArgs() {
        StringBuilder strBuffer = new StringBuilder();
        try (InputStreamReader inputStreamReader = new InputStreamReader(System.in, StandardCharsets.UTF_8);
                BufferedReader reader = new BufferedReader(inputStreamReader)) {
            String line = reader.readLine();
            // Reading stops at the first blank line or at end of input, and lines are joined with
            // no separator, so input "a\nb" yields "ab". Closing the reader also closes System.in.
            while (StringUtils.isNotBlank(line)) {
                strBuffer.append(line);
                line = reader.readLine();
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get process args error.", e);
        }
        // After an IOException, whatever was read before the failure is returned, possibly an
        // empty string.
        return strBuffer.toString();
    }
}
