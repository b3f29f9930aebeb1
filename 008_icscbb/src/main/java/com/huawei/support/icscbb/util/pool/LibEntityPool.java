/*
 * Extends the keyed pool with ids built from the clock plus a random four-digit suffix. Size and
 * paging are overridden to count only entries whose isbUse flag is set. poolOldSize and
 * getAllOldPool keep the base behaviour over every entry, used or not.
 */
package com.huawei.support.icscbb.util.pool;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.LibEntityDo;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public abstract class LibEntityPool<T extends LibEntityDo> extends BasePool<T> {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LibEntityPool.class);

    private static final int MAX_NUM = 9999;

    private static final int ONE_THOUSAND = 1000;

    private static final int ONE_HUNDRED = 100;

    private static final int MIN_NUM = 10;

    public String createId() throws NoSuchAlgorithmException {
        CodeCCUtils.INSTANCE.infoLog(LOG, "CreateId");
        int docidint;
        SecureRandom sr = null;
        sr = SecureRandom.getInstanceStrong();
        docidint = sr.nextInt(MAX_NUM);
        // Each digit of docidint is extracted by division and modulo, which zero-pads to four
        // characters: 42 gives "0042" and 9998 gives "9998". nextInt(MAX_NUM) keeps the value
        // within 0 to 9998.
        String docidSubffix = "" + (docidint / ONE_THOUSAND) % MIN_NUM + (docidint / ONE_HUNDRED) % MIN_NUM + (docidint / MIN_NUM) % MIN_NUM + docidint % MIN_NUM;

        // The suffix is appended to the current epoch milliseconds, so the id is that millisecond
        // count followed by exactly four digits.
        return System.currentTimeMillis() + docidSubffix;
    }

    @Override
    public List<T> getAllPool(int start, int len) {
        List<T> pool = new ArrayList<>();
        int time = 0;
        // Iterating a synchronized map's values requires holding the map's own lock. The base
        // version avoids this by copying the values first.
        synchronized (this.objectMap) {
            for (T t : this.objectMap.values()) {
                if (!t.isbUse()) {
                    continue;
                }
                if (time >= start && time < start + len) {
                    pool.add(t);
                }
                time++;
                if (time >= start + len) {
                    break;
                }
            }
        }
        return pool;
    }

    @Override
    public int poolSize() {
        int time = 0;
        synchronized (this.objectMap) {
            for (T t : this.objectMap.values()) {
                if (!t.isbUse()) {
                    continue;
                }
                time++;
            }
        }
        return time;
    }

    public int poolOldSize() {
        return super.poolSize();
    }

    public List<T> getAllOldPool(int start, int len) {
        return super.getAllPool(start, len);
    }
}
