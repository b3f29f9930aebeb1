/*
 * Extends BasePool with views that count and page only entries whose isbUse flag is set, while
 * poolOldSize and getAllOldPool keep the base-class versions reachable. createId also builds
 * timestamp-based ids.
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

/**
 * 〈多实体类对象池代理〉.
 *
 */
@SuppressWarnings("unchecked")
public abstract class LibEntityPool<T extends LibEntityDo> extends BasePool<T> {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LibEntityPool.class);

    // 四位随机数取模运算
    private static final int MAX_NUM = 9999;

    // 四位随机数取模运算基准
    private static final int ONE_THOUSAND = 1000;

    private static final int ONE_HUNDRED = 100;

    private static final int MIN_NUM = 10;

    /**
     * createId
     *
     * @return id
     * @throws NoSuchAlgorithmException NoSuchAlgorithmException
     */
    public String createId() throws NoSuchAlgorithmException {
        CodeCCUtils.INSTANCE.infoLog(LOG, "createId");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        // nextInt(MAX_NUM) yields 0 to 9998, and the digit-by-digit concatenation pads it to four
        // characters, so 42 becomes "0042"; the id is the current millis followed by those four
        // digits.
        int docidint = sr.nextInt(MAX_NUM);
        String docidSubffix = docidint / ONE_THOUSAND % MIN_NUM + ""
                + docidint / ONE_HUNDRED % MIN_NUM + ""
                + docidint / MIN_NUM % MIN_NUM + "" + docidint % MIN_NUM;
        return System.currentTimeMillis() + docidSubffix;
    }
    /**
     * getAllPool
     *
     * @param start
     *            int
     * @param len
     *            int
     * @return List<T>
     */
    // 获取在用对象，按起始位置和长度分页
    @Override
    public List<T> getAllPool(int start, int len) {
        List<T> pool = new ArrayList<>();
        int time = 0;
        // Walks objectMap values in the map's own order and counts only entries in use; with start
        // 2 and len 3, the third to fifth in-use entries are returned and the loop stops after the
        // fifth.
        for (T t : objectMap.values()) {
            if (!t.isbUse()) {
                continue;
            }
            if (time >= start && time < start + len) {
                pool.add(t);
            }
            time++;
            // A len of zero or less ends the loop at the first in-use entry with an empty page.
            if (time >= start + len) {
                break;
            }
        }

        return pool;
    }

    /**
     * poolSize
     *
     * @return int
     */
    @Override
    public int poolSize() {
        int time = 0;
        for (T t : objectMap.values()) {
            if (!t.isbUse()) {
                continue;
            }
            time++;
        }
        return time;
    }

    /**
     * Bypasses the in-use filter of the override above and returns BasePool's own count.
     */
    public int poolOldSize() {
        return super.poolSize();
    }

    public List<T> getAllOldPool(int start, int len) {
        return super.getAllPool(start, len);
    }
}
