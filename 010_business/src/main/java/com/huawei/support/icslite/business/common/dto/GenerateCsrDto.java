/*
 * Holds the subject attributes and key length used to build a certificate signing request. The
 * constructor fills fixed defaults, so only the device id varies per instance. isEmpty reports a
 * missing part, and toString renders the subject as a distinguished-name string.
 */
package com.huawei.support.icslite.business.common.dto;

import com.huawei.support.icscbb.util.string.StringUtils;

import lombok.Getter;
import lombok.Setter;

/**
 * 生成证书请求(CSR)所需的各种属性参数
 */
@Getter
@Setter
public class GenerateCsrDto {

    // 秘钥长度 目前设定为 4096
    private int keyLen;

    // 国家代码
    private String generateC;

    // 机构名称
    private String generateO;

    // 机构下属部门（单位）
    private String generateOU;

    // 设备标识
    private String deviceId;

    public GenerateCsrDto(String deviceId) {
        this.keyLen = 4096;
        this.generateC = "CN";
        this.generateO = "ExampleCorp";
        this.generateOU = "ICS_LITE";
        this.deviceId = deviceId;
    }

    /**
     * True when the key length is 0 or any of the four text fields is blank.
     */
    public boolean isEmpty() {
        if (this.keyLen == 0) {
            return true;
        }
        return StringUtils.isAnyBlank(this.generateC, this.generateO, this.generateOU, this.deviceId);
    }

    @Override
    public String toString() {
        // The device id becomes the CN part, so an id of "dev1" gives a string ending in ",
        // CN=dev1".
        return "C=" + this.generateC + ", O=" + this.generateO + ", OU=" + this.generateOU + ", CN=" + this.deviceId;
    }
}
