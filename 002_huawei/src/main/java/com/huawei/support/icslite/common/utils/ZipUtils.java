/*
 * Tests whether a zip archive holds a named entry by asking the shared ZipFilePool for a stream to
 * that entry. The stream is closed straight away.
 */
package com.huawei.support.icslite.common.utils;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.ZipFilePool;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * 操作zip工具类
 *
 */
public class ZipUtils {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(ZipUtils.class);

    private ZipUtils() {
        // do nothing
    }

    /**
     * 判断zip中是否包含指定文件
     *
     * @param zipPath zip文件位置
     * @param fileName 指定文件路径
     * @return 判断结果
     */
    public static boolean isZipContainFile(String zipPath, String fileName) {
        // Try-with-resources skips close() when the stream is null, so a missing entry just falls
        // through to false.
        try (InputStream zipInputStream = ZipFilePool.getInputStream(zipPath, fileName)) {
            if (Objects.nonNull(zipInputStream)) {
                return true;
            }
        } catch (IOException e) {
            // The log joins path and entry name directly, and a read error also returns false.
            CodeCCUtils.INSTANCE.errorLog(log, "Get zip inputStream error the path is {0}", e, zipPath + fileName);
        }
        return false;
    }
}
