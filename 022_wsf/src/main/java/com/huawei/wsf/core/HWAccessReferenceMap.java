package com.huawei.wsf.core;

import org.owasp.esapi.AccessReferenceMap;
import org.owasp.esapi.errors.AccessControlException;
import org.owasp.esapi.reference.RandomAccessReferenceMap;

public class HWAccessReferenceMap {
    /**
     * Static, so one lock is shared by every instance of this class, not just this one.
     */
    private static final Object LOCK = new Object();

    private AccessReferenceMap<String> accessReferenceMap;

    private AccessReferenceMap<String> getAccessReferenceMap() {
        synchronized(LOCK) {
            return this.accessReferenceMap;
        }
    }

    private void setAccessReferenceMap(AccessReferenceMap<String> accessObjectMap) {
        synchronized(LOCK) {
            // First map wins: if another thread installed one already, the new map is dropped and
            // all callers keep the same references.
            if (this.accessReferenceMap == null) {
                this.accessReferenceMap = accessObjectMap;
            }
        }
    }

    /**
     * Add Object.
     * 
     * @param <T>    the object type
     * @param object the object
     * @return String tag
     */
    public <T> String addObject(T object) {
        // The map is created on first use; every method except removeObjectByKey does this.
        if (getAccessReferenceMap() == null) {
            setAccessReferenceMap(new RandomAccessReferenceMap());
        }
        return getAccessReferenceMap().addDirectReference(object);
    }

    /**
     * Remove Object.
     * 
     * @param <T>    the object type
     * @param object the object
     * @return String tag
     */
    public <T> String removeObject(T object) {
        if (getAccessReferenceMap() == null) {
            setAccessReferenceMap(new RandomAccessReferenceMap());
        }

        try {
            return getAccessReferenceMap().removeDirectReference(object);
        } catch (AccessControlException e) {
            return null;
        }
    }

    /**
     * Get Object.
     * 
     * @param key to find
     * @return the target object
     */
    public Object getObject(String key) {
        if (getAccessReferenceMap() == null) {
            setAccessReferenceMap(new RandomAccessReferenceMap());
        }
        try {
            return getAccessReferenceMap().getDirectReference(key);
        } catch (AccessControlException e) {
            // An unknown key resolves to null.
            return null;
        }
    }

    /**
     * Remove Object By Key.
     * 
     * @param key to find
     * @return boolean
     */
    public boolean removeObjectByKey(String key) {
        // Returns false, without creating the map, when none exists yet or the key resolves to
        // null.
        if (getAccessReferenceMap() != null && getObject(key) != null) {
            removeObject(getObject(key));
            return true;
        }
        return false;
    }

    /**
     * Get Key.
     * 
     * @param <T>    the object type
     * @param object the object
     * @return the target key
     */
    public <T> String getKey(T object) {
        if (getAccessReferenceMap() == null) {
            setAccessReferenceMap(new RandomAccessReferenceMap());
        }
        return getAccessReferenceMap().getIndirectReference(object);
    }
}
