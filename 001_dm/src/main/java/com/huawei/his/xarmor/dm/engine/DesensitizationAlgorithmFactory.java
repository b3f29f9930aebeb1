/*
 * Discovers algorithm implementations through ServiceLoader once and hands them out by class
 * simple name. The single instance is built lazily on the first getSingleton call, because the
 * holder class is initialized only then.
 */
package com.huawei.his.xarmor.dm.engine;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description 脱敏算法工厂
 **/
public class DesensitizationAlgorithmFactory {

    private static class FactorySingleton {
        public static DesensitizationAlgorithmFactory desensitizationAlgorithmFactory = new DesensitizationAlgorithmFactory();
    }

    private Map<String, DesensitizationAlgorithm> desensitizationAlgorithmMap = new ConcurrentHashMap<>();

    private DesensitizationAlgorithmFactory() {
        ServiceLoader<DesensitizationAlgorithm> desensitizationAlgorithms = ServiceLoader.load(DesensitizationAlgorithm.class);
        Iterator<DesensitizationAlgorithm> desensitizationAlgorithmIterator = desensitizationAlgorithms.iterator();
        while (desensitizationAlgorithmIterator.hasNext()) {
            DesensitizationAlgorithm service = desensitizationAlgorithmIterator.next();
            // Keyed by simple name, so two implementations sharing a simple name in different
            // packages leave only the one loaded last.
            desensitizationAlgorithmMap.put(service.getClass().getSimpleName(), service);
        }
    }

    public static DesensitizationAlgorithmFactory getSingleton() {
        return FactorySingleton.desensitizationAlgorithmFactory;
    }

    public DesensitizationAlgorithm getDesensitizationAlgorithm(String desensitizationAlgorithm) {
        // Returns null for an unknown name; a null name makes ConcurrentHashMap throw
        // NullPointerException.
        return desensitizationAlgorithmMap.get(desensitizationAlgorithm);
    }

    public Map<String, DesensitizationAlgorithm> getAllDesensitizationAlgorithm() {
        return desensitizationAlgorithmMap;
    }
}
