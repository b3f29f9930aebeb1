// Stand-in for the company's cbb IO utility: closes resources and ignores failures.
package com.huawei.support.cbb.util.io;

import java.io.Closeable;
import java.io.IOException;

public final class IoCloseUtil {
    private IoCloseUtil() {
    }

    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                // closed quietly by contract
            }
        }
    }
}
