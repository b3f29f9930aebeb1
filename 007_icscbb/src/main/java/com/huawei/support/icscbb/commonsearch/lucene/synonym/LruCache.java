/*
 * Fixed-capacity map that evicts the least recently accessed entry.
 */
package com.huawei.support.icscbb.commonsearch.lucene.synonym;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按最近访问顺序淘汰的定长缓存
 *
 * @param <K> key
 * @param <V> value
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;

    private final int maxCapacity;

    public LruCache(int maxCapacity) {
        // The true flag orders entries by access, so get moves an entry to the newest end.
        super(16, 0.75f, true);
        this.maxCapacity = maxCapacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // With capacity 2: put a, put b, get a, then put c evicts b.
        return size() > maxCapacity;
    }
}
