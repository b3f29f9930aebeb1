// Stand-in for the company's cbb IO utility: closes resources and ignores failures (commons-io).
package com.huawei.support.cbb.util.io;

import java.io.Closeable;

import org.apache.commons.io.IOUtils;

public final class IoCloseUtil {
    private IoCloseUtil() {
    }

    public static void closeQuietly(Closeable... closeables) {
        IOUtils.closeQuietly(closeables);
    }
}
