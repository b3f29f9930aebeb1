/*
 * Holds the subject fields and key length for building a certificate signing request, with fixed
 * defaults for key length, country, organisation and unit, and a device id given at construction.
 * toString renders them as a distinguished name that the handler also compares against a
 * certificate's subject.
 */
package com.huawei.support.icslite.business.authorization.dto;

import org.apache.commons.lang3.StringUtils;

/**
 * 生成CSR参数，默认参数是华为标准参数，设备Id由构造器传入
 *
 */
public class GenerateCsrDto {

    /**
     * 密钥长度
     */
    private int keyLen = 4096;

    /**
     * 供应商简称（国家/地区）
     */
    private String generateC = "CN";

    /**
     * 供应商（华为）
     */
    private String generateO = "Huawei";

    /**
     * 供应商(ICS_LITE)
     */
    private String generateOU = "ICS_LITE";

    /**
     * 设备Id
     */
    private String deviceId;

    /**
     * 构造器
     *
     * @param deviceId 设备Id
     */
    public GenerateCsrDto(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 出参是否包含空字段
     *
     * @return 是否包含空字段
     */
    public boolean isEmpty() {
        // Only a zero key length counts as empty; a negative length passes this check.
        if (keyLen == 0) {
            return true;
        }
        // True when any of the four text fields is null, empty or whitespace only, for example
        // when no device id could be read.
        return StringUtils.isAnyBlank(generateC, generateO, generateOU, deviceId);
    }

    @Override
    public String toString() {
        // Fixed order C, O, OU, CN joined by comma and space; with device id d1 the text ends in
        // ", CN=d1", and checkDeviceId needs the certificate subject text to match this string
        // exactly.
        return "C=" + generateC + ", O=" + generateO + ", OU=" + generateOU + ", CN=" + deviceId;
    }

    public int getKeyLen() {
        return keyLen;
    }

    public String getGenerateC() {
        return generateC;
    }

    public String getGenerateO() {
        return generateO;
    }

    public String getGenerateOU() {
        return generateOU;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setKeyLen(final int keyLen) {
        this.keyLen = keyLen;
    }

    public void setGenerateC(final String generateC) {
        this.generateC = generateC;
    }

    public void setGenerateO(final String generateO) {
        this.generateO = generateO;
    }

    public void setGenerateOU(final String generateOU) {
        this.generateOU = generateOU;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }
}
