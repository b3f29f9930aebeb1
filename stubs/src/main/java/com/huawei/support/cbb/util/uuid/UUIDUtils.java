// Stand-in for the company's cbb UUID utility: a random UUID without dashes.
package com.huawei.support.cbb.util.uuid;

import java.util.UUID;

public final class UUIDUtils {
    private UUIDUtils() {
    }

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
