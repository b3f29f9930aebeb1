/*
 * Keeps map entries only for a fixed time after they are first added through putIfAbsent. A second
 * map holds each key's deadline (insertion time plus expiryTime), and checkExpiryTime compares it
 * with the current time, removing an expired key from both maps. The read methods get,
 * containsKey, size, isEmpty and entrySet purge expired keys as they go, and a Timer task started
 * in the constructor sweeps the whole map on a fixed period. Only putIfAbsent records deadlines,
 * so a key added through any other put method is never treated as expired.
 */
package com.huawei.springframework.security.web.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpiryDateMap<K, V> extends ConcurrentHashMap<K, V> {
    private static final Logger LOG = LoggerFactory.getLogger(ExpiryDateMap.class);

    private static final long serialVersionUID = 1L;

    /**
     * 单个键的过期时长（毫秒）.
     */
    private long expiryTime;

    /**
     * Deadline per key in epoch milliseconds; checkExpiryTime removes a key from this map and the
     * entry map together, which keeps the two in step.
     */
    private final ConcurrentHashMap<K, Long> expiryDateMap = new ConcurrentHashMap<K, Long>();

    /**
     * 定时器首次执行延迟.
     */
    private long delayTime;

    /**
     * 定时器执行周期.
     */
    private long periodTime;

    /**
     * Map对象最大容量.
     */
    private int maxMapSize;

    /**
     * 定时器.
     */
    private transient Timer timer;

    /**
     * ConcurrentHashMap初始化.
     *
     * @param expiryTime 过期时间间隔
     * @param maxSize    Map对象最大容量
     */
    public ExpiryDateMap(long expiryTime, int maxSize) {
        // The expiry time is also used as the sweep's first delay and its period, so with 60000 ms
        // the sweep first runs after one minute and then every minute.
        this(16, expiryTime, expiryTime, expiryTime, maxSize);
    }

    /**
     * 构造方法.
     * @param initialCapacity 初始容量
     * @param expiryTime 过期时间
     * @param delay 延迟时间
     * @param period 时间周期
     * @param maxSize Map对象最大容量
     */
    private ExpiryDateMap(final int initialCapacity, long expiryTime, long delay, long period, int maxSize) {
        super(initialCapacity);
        this.expiryTime = expiryTime;
        this.delayTime = delay;
        this.periodTime = period;
        this.maxMapSize = maxSize;

        final ExpiryDateMap<K, V> expiryDateMapTemp = this;
        timer = new Timer();

        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The overridden entrySet is called here, and it already purges expired keys
                // before this removeIf runs again on the same view.
                Set<Entry<K, V>> set = expiryDateMapTemp.entrySet();
                set.removeIf(entry -> checkExpiryTime(entry.getKey()));
            }
        };

        // Each instance starts its own Timer at construction, and the sweep runs on that timer's
        // thread, concurrently with callers.
        timer.schedule(task, delayTime, periodTime);
    }

    @Override
    public V putIfAbsent(K key, V value) {
        // Once one more tracked key would exceed maxMapSize, both maps are emptied rather than
        // evicting single entries; with maxSize 1000 and 1000 tracked keys, the 1001st insert
        // finds an empty map.
        if (maxMapSize < expiryDateMap.size() + 1) {
            LOG.warn("[WSF-DosPrecautionFilter] repository map is full, Will be cleaned up.");
            expiryDateMap.clear();
            super.clear();
        }
        // Expiring the key first lets a stale key be re-inserted with a new value; otherwise
        // super.putIfAbsent would keep the old value.
        checkExpiryTime(key);
        // putIfAbsent keeps an existing deadline, so adding a live key again does not extend its
        // lifetime.
        expiryDateMap.putIfAbsent(key, expiryTime + System.currentTimeMillis());
        return super.putIfAbsent(key, value);
    }

    @Override
    public boolean containsKey(Object key) {
        // The expiry check must run first: it removes a stale entry, so the superclass then
        // reports it as absent.
        return !checkExpiryTime(key) && super.containsKey(key);
    }

    @Override
    public int size() {
        // Called only for its side effect of purging expired keys, so the count excludes them.
        entrySet();
        return super.size();
    }

    @Override
    public boolean isEmpty() {
        return entrySet().size() == 0;
    }

    @Override
    public V get(Object key) {
        // ConcurrentHashMap rejects null keys with a NullPointerException, so null is answered
        // here before either map is queried.
        if (key == null) {
            return null;
        }
        if (checkExpiryTime(key)) {
            return null;
        }
        return super.get(key);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        Set<Entry<K, V>> set = super.entrySet();
        // removeIf on this live view removes from the backing map, and the predicate also drops
        // the key's deadline.
        set.removeIf(entry -> checkExpiryTime(entry.getKey()));
        return set;
    }

    /**
     * Returns true only when the key has a deadline and the current time is past it; keys without
     * a deadline report false and are left untouched.
     */
    private boolean checkExpiryTime(Object key) {
        Long expiryTimeForKey = expiryDateMap.get(key);
        if (expiryTimeForKey == null) {
            return Boolean.FALSE;
        }
        boolean isExpired = System.currentTimeMillis() > expiryTimeForKey;
        if (isExpired) {
            super.remove(key);
            expiryDateMap.remove(key);
        }
        return isExpired;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
