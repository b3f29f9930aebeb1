/*
 * Writes a string to a file as UTF-8, either appending or overwriting, and creates missing parent
 * directories first. Every failure is logged and not thrown, so callers cannot tell whether the
 * write happened.
 */
package com.huawei.support.icscbb.commonsearch.index.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * <pre>
 * 功能描述：索引创建过程中文件工具类
 * </pre>
 */
public class IndexFileUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IndexFileUtils.class);

    /** 构造器 */
    private IndexFileUtils() {}

    /**
     * 写入文件内容
     *
     * @param path 文件路径
     * @param content 文件内容
     * @param isAppend 为true则追加写入，否则覆盖写入
     */
    public static void write(String path, String content, boolean isAppend) {
        File file = FileUtils.getFile(path);
        File parentDir = file.getParentFile();
        // A bare name such as "out.txt" has no parent File, so it is logged as a directory failure
        // and nothing is written.
        if (parentDir == null || (!parentDir.exists() && !parentDir.mkdirs())) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Create dir fail.");
            return;
        }

        // Closing the writer chain in reverse order flushes the BufferedWriter before the stream
        // closes.
        try (OutputStream outputStream = FileUtils.openOutputStream(file, isAppend);
                OutputStreamWriter streamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
                BufferedWriter bufferedWriter = new BufferedWriter(streamWriter)) {
            bufferedWriter.write(content);

        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Write file content error.", e);
        }
    }
}
