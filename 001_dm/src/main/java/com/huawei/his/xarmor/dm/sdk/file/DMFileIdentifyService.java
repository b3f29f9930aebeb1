/*
 * Identifies sensitive text in a file, or recursively in every file under a directory, using the
 * configured default strategy. Each file is read as UTF-8 one raw line at a time with its
 * terminator kept. Non-blank lines go to the text masking instance, and the line's running
 * character offset is added to every result so that positions refer to the whole file. One
 * FileIdentifyEntity is collected per non-directory file, even when it has no findings.
 */
package com.huawei.his.xarmor.dm.sdk.file;

import com.huawei.his.xarmor.dm.sdk.common.mask.DataMaskFactory;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.TextIdentify;
import com.huawei.his.xarmor.dm.sdk.file.entity.FileIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.file.exception.DMFileIdentifyException;
import com.huawei.his.xarmor.dm.sdk.util.DMCacheUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件识别：用默认策略逐行识别文件（目录则识别其下所有文件）中的敏感信息。
 * 识别结果的位置是该行在文件中的字符偏移加上行内位置。
 */
public final class DMFileIdentifyService {
    private static final DMFileIdentifyService INSTANCE = new DMFileIdentifyService();

    private DMFileIdentifyService() {
    }

    public static DMFileIdentifyService getSingleton() {
        return INSTANCE;
    }

    /**
     * 识别文件
     *
     * @param file 文件或目录
     * @return 每个文件的识别结果
     * @throws DMFileIdentifyException 未开启文件识别、文件不存在或读取失败
     */
    public Collection<FileIdentifyEntity> identify(File file) throws DMFileIdentifyException {
        // Fails unless the SDK is initialised with file identification on; the check runs once,
        // before any directory walk.
        if (DMCacheUtils.getConfig() == null || !DMCacheUtils.getConfig().isIdentifyFileFlag()) {
            throw new DMFileIdentifyException("dm sdk identify file is not enabled!");
        }
        if (file == null || !file.exists()) {
            throw new DMFileIdentifyException("dm sdk identify file is not exist!");
        }
        List<FileIdentifyEntity> result = new ArrayList<>();
        identify(file, result);
        return result;
    }

    private void identify(File file, List<FileIdentifyEntity> result) {
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error, and that directory then contributes nothing;
            // the order of children is whatever listFiles returns and is not sorted.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    identify(child, result);
                }
            }
            return;
        }
        String strategyId = DMCacheUtils.getConfig().getDefaultStrategyId();
        FileIdentifyEntity entity = new FileIdentifyEntity(file.getName());
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            int offset = 0;
            String line;
            String rawLine;
            while ((rawLine = readRawLine(reader)) != null) {
                // The terminator is stripped only for identification; the offset below still uses
                // rawLine, so "\r\n" counts as two characters.
                line = StringUtils.stripEnd(rawLine, "\r\n");
                if (StringUtils.isNotBlank(line)) {
                    List<TextIdentify> identifies = DataMaskFactory
                            .getTextInstance(strategyId, Constant.MAX_DATA_LENGTH).identify(line);
                    for (TextIdentify identify : identifies) {
                        // For example, for "ab\r\ncd" the second line starts at offset 4, so a hit
                        // at 0..2 inside "cd" becomes 4..6.
                        identify.setTextBeginIndex(identify.getTextBeginIndex() + offset);
                        identify.setTextEndIndex(identify.getTextEndIndex() + offset);
                    }
                    entity.addAllIdentify(identifies);
                }
                // Blank lines skip identification but still advance the offset.
                offset += rawLine.length();
            }
        } catch (IOException exception) {
            // This method has no throws clause, so DMFileIdentifyException is unchecked here and
            // ends the whole walk, including later siblings.
            throw new DMFileIdentifyException("dm sdk read file " + file.getName() + " failed", exception);
        }
        result.add(entity);
    }

    /**
     * Reads one line with its terminator, which is "\n", "\r\n" or a lone "\r". It returns null
     * only at end of stream with nothing read, so a last line without a terminator is still
     * returned.
     */
    private static String readRawLine(BufferedReader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        int ch;
        while ((ch = reader.read()) != -1) {
            builder.append((char) ch);
            if (ch == '\n') {
                break;
            }
            if (ch == '\r') {
                // mark(1) lets the character after a lone "\r" be pushed back, so that it starts
                // the next line.
                reader.mark(1);
                int next = reader.read();
                if (next == '\n') {
                    builder.append('\n');
                } else if (next != -1) {
                    reader.reset();
                }
                break;
            }
        }
        return builder.length() == 0 ? null : builder.toString();
    }
}
