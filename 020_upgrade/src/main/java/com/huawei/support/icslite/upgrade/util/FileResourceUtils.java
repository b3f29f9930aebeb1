/*
 * Reports the free space under a path in whole megabytes and extracts an upper-case drive letter
 * from a Windows-style path, using static methods with no shared mutable state. A result of 0 from
 * the free-space lookup covers a blank path, a missing file and a truly full disk alike.
 */
package com.huawei.support.icslite.upgrade.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 磁盘空间工具类
 * 
 */
public class FileResourceUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(FileResourceUtils.class);


    /**
     * 字节的转换单位
     */
    private static final int BYTE_UNIT = 1024;

    /**
     * 匹配路径中的磁盘盘符
     */
    private static final Pattern DISK_PATTERN = Pattern.compile("[a-zA-Z](?=:\\\\)");

    /**
     * 构造 FileResourceUtils
     */
    private FileResourceUtils() {
    }

    /**
     * 获取磁盘空闲空间
     * 
     * @param filePath
     *            文件或磁盘路径
     * @return 返回磁盘空闲空间（MB），如果路径为空或文件不存在，则返回0
     */
    public static long getFreeDisk(String filePath) {
        // Whitespace-only input counts as blank here, so "  " returns 0 without touching the file
        // system.
        if(StringUtils.isBlank(filePath)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "getFreeDisk filePath is blank");
            return 0;
        }
        File file = FileUtils.getFile(filePath);
        if (!file.exists()) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "getFreeDisk file is not exist : {0}", filePath);
            return 0;
        }

        // Integer division truncates twice, so 1,572,864 bytes gives 1 MB and anything under
        // 1,048,576 bytes gives 0.
        return file.getFreeSpace() / BYTE_UNIT / BYTE_UNIT;
    }
    /**
     * 从文件路径中获取磁盘的名称
     *
     * @param filePath 文件路径
     * @return 大写的磁盘盘符，未匹配时返回空字符串
     */
    public static String getDiskName(String filePath) {
        // The lookahead needs ":\" after the letter but does not consume it, so "d:\data" yields
        // "d" and "/opt/app" finds nothing.
        Matcher matcher = DISK_PATTERN.matcher(filePath);
        if (matcher.find()) {
            // Only the first match is used, and the root locale keeps the upper-casing of "d" to
            // "D" the same on every platform.
            return matcher.group().toUpperCase(Locale.ROOT);
        } else {
            return StringUtils.EMPTY;
        }

    }

}
