/*
 * Holds the set of Algorithm constants accepted for verification, built once from every constant
 * whose hash is not SHA1.
 */
package com.huawei.support.icscbb.verify.util;

import java.util.HashSet;
import java.util.Set;

/**
 * 算法验证器
 */
public class AlgorithmValidator {

    private final Set<Algorithm> allowedAlgorithms = new HashSet<>();

    public AlgorithmValidator() {
        for (Algorithm algorithm : Algorithm.values()) {
            // A HashAlgorithm value not listed here is also left out by default; SHA1 drops
            // RSA_SHA1, ECDSA_SHA1, RSAPSS_SHA1 and SM2_SHA1.
            switch (algorithm.getHashAlgo()) {
                case SHA1:
                    break;
                case SHA256:
                case SHA384:
                case SHA512:
                case SM3:
                    allowedAlgorithms.add(algorithm);
                    break;
                default:
                    break;
            }
        }
    }

    public boolean allowsAlgorithm(Algorithm algorithm) {
        return allowedAlgorithms.contains(algorithm);
    }

}
