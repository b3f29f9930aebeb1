package com.huawei.support.icscbb.verify.service;

import com.huawei.support.icscbb.util.libentity.dto.LibVerifyDto;

/**
 * CMS verification service
 */
public interface CMSVerifyService {
    /**
     * Verify CMS signature
     *
     * @param libVerifyDto Verification parameters
     * @return String
     */
    String verify(LibVerifyDto libVerifyDto);

    /**
     * Verification signature file
     *
     * @param signatureFilePath Verify signature documents
     * @param softwareFilePath software path
     * @return boolean
     */
    boolean verify(String signatureFilePath, String softwareFilePath);
}
