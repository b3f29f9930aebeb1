/*
 * Passes argument text between processes over their standard streams. A parent calls writeArg on a
 * child Process, and the child calls readParentProcessArgs to read the text back from System.in.
 * Both methods log I/O errors and carry on instead of throwing.
 */
package com.huawei.support.icscbb.convert.util;

import com.huawei.support.icscbb.log.web.adapter.CommonLog;
import com.huawei.support.icscbb.log.web.adapter.CommonLogFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/**
 * Process operation util class
 *
 */
public class ProcessUtils {
    private static final CommonLog LOG = CommonLogFactory.getLogger(ProcessUtils.class);

    /**
     * Write args into process.
     *
     * @param process thread process.
     * @param content content to be write.
     */
    public static void writeArg(Process process, String content) {
        // Closing the try resources also closes the child's standard input, so the child sees end
        // of stream right after the content. A second call on the same process has nothing left to
        // write to.
        try (OutputStream outputStream = process.getOutputStream();
             BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8))) {
            bw.write(content);
            bw.flush();
        } catch (IOException e) {
            LOG.error("Process args write error", e);
        }
    }

    /**
     * read Args from parent process.
     *
     * @return args string.
     */
    public static String readParentProcessArgs() {
        StringBuilder strBuffer = new StringBuilder();
        try (InputStreamReader inputStreamReader = new InputStreamReader(System.in, StandardCharsets.UTF_8);
             BufferedReader reader = new BufferedReader(inputStreamReader)) {
            String line = reader.readLine();
            // Stops at the first blank line or at end of stream, and joins lines with no
            // separator. For example, input lines "ab", "cd", "", "ef" yield "abcd". System.in is
            // closed afterwards.
            while (StringUtils.isNotBlank(line)) {
                strBuffer.append(line);
                line = reader.readLine();
            }
        } catch (IOException e) {
            LOG.error("Get process args error.", e);
        }
        return strBuffer.toString();
    }
}
