package com.huawei.support.icscbb.util.file;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具类
 *
 */
public final class StreamUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(StreamUtils.class);

    private StreamUtils() {
    }

    /**
     * 关闭资源，null忽略，关闭失败只记录日志
     *
     * @param closeable 资源
     */
    public static void closeCloseable(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Close resource failed.", e);
        }
    }
}
