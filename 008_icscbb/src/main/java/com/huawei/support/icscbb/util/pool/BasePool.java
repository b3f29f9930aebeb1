/*
 * A keyed object pool held in an insertion-ordered synchronized map. Subclasses fill missing keys
 * through createPool. checkPool trims the pool by dropping the earliest inserted entries first.
 * getAllPool pages over the pooled values.
 */
package com.huawei.support.icscbb.util.pool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BasePool<T> {
    protected Map<String, T> objectMap = Collections.synchronizedMap(new LinkedHashMap<>(16, 0.75f, false));

    protected abstract void createPool(String key);

    protected void addPool(String key, T object) {
        objectMap.put(key, object);
    }

    protected T delPool(String key) {
        return objectMap.remove(key);
    }

    /**
     * Access order is off, so the first key is the earliest inserted one. The map's monitor is
     * held so the iteration and removal are not interleaved with other threads. Returns null on an
     * empty pool.
     */
    protected T delfirstPool() {
        T object = null;

        synchronized (objectMap) {
            Iterator<String> iterator = objectMap.keySet().iterator();
            if (iterator.hasNext()) {
                String key = iterator.next();

                object = objectMap.remove(key);
            }
        }
        return object;
    }

    protected void checkPool(final int max) {
        while (this.objectMap.size() > max) {
            delfirstPool();
        }
    }

    public int poolSize() {
        return objectMap.size();
    }

    /**
     * Still returns null if createPool added nothing under the key.
     */
    public T getPool(String key) {
        T object = objectMap.get(key);
        if (object == null) {
            createPool(key);
            object = objectMap.get(key);
        }
        return object;
    }

    /**
     * Pages over a copy of the values: start 2 and len 3 collects positions 2, 3 and 4, and the
     * loop stops once the count reaches 5.
     */
    public List<T> getAllPool(int start, int len) {
        List<T> pool = new ArrayList<>();
        int times = 0;
        for (T t : new ArrayList<>(objectMap.values())) {
            if (times >= start && times < start + len) {
                pool.add(t);
            }
            times++;
            if (times >= start + len) {
                break;
            }
        }
        return pool;
    }

}
