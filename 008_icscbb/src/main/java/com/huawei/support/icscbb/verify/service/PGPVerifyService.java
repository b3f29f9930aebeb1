package com.huawei.support.icscbb.verify.service;

/**
 * PGP Verification Service
 */
public interface PGPVerifyService {
    /**
     * Verification signature file
     *
     * @param signatureFilePath Verify signature documents
     * @param softwareFilePath software path
     * @return boolean
     */
    boolean verify(String signatureFilePath, String softwareFilePath);
}
