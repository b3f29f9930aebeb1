/*
 * Reports the free space on the volume holding a path in whole megabytes, and extracts the drive
 * letter from a Windows-style path. The two static methods share only the logger and constants, so
 * they can be called in any order.
 */
package com.huawei.support.icslite.common.utils;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * 文件调用工具类
 *
 */
public class FileResourceUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(FileResourceUtils.class);

    private static final int BYTE_UNIT = 1024;

    /**
     * The lookahead requires a following ":\" without including it in the match, so "d:\data"
     * matches just "d".
     */
    private static final Pattern DISK_PATTERN = Pattern.compile("[a-zA-Z](?=:\\\\)");

    private FileResourceUtils() {
    }

    /**
     * 获取磁盘剩余大小
     *
     * @param filePath 文件路径
     * @return 磁盘大小MB
     */
    public static long getFreeDisk(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "GetFreeDisk filePath is blank");
            // A blank or missing path returns 0, the same value a full disk gives.
            return 0;
        }
        File file = FileUtils.getFile(filePath);
        if (!file.exists()) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "GetFreeDisk file is not exist : {0}", filePath);
            return 0;
        }

        // 获取磁盘剩余空间
        return file.getFreeSpace() / (BYTE_UNIT * BYTE_UNIT);
    }

    /**
     * 获取路径中的盘符
     *
     * @param filePath 文件路径
     * @return 盘符号（大写）
     */
    public static String getDiskName(String filePath) {
        // find() takes the first drive-like match anywhere in the string, not only at the start,
        // and upper-cases it; with no match the result is "".
        Matcher matcher = DISK_PATTERN.matcher(filePath);
        if (matcher.find()) {
            return matcher.group().toUpperCase(Locale.ROOT);
        }
        return "";
    }
}
