package com.huawei.support.icslite.certificate.dto;

/**
 * 证书数据对象
 */
public class CertificateDo {
    /**
     * 主键ID
     */
    private int id;
    /**
     * 证书
     */
    private String certificate;

    /**
     * 私钥
     */
    private String privateKey;

    /**
     * 最后修改时间
     */
    private String lastModifyTime;

    /**
     * 获取主键ID
     *
     * @return 主键
     */
    public int getId() {
        // Primitive int, so an object whose id was never set reports 0, not null.
        return id;
    }

    /**
     * 获取证书
     *
     * @return 证书
     */
    public String getCertificate() {
        return certificate;
    }

    /**
     * 获取私钥
     *
     * @return 私钥
     */
    public String getPrivateKey() {
        return privateKey;
    }

    /**
     * 获取最后修改时间
     *
     * @return 最后修改时间
     */
    public String getLastModifyTime() {
        return lastModifyTime;
    }

    /**
     * 设置主键ID
     *
     * @param id 主键ID
     */
    public void setId(final int id) {
        this.id = id;
    }

    /**
     * 设置证书
     *
     * @param certificate 证书
     */
    public void setCertificate(final String certificate) {
        this.certificate = certificate;
    }

    /**
     * 存储私钥
     *
     * @param privateKey 私钥
     */
    public void setPrivateKey(final String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * 存储最后修改时间
     *
     * @param lastModifyTime 最后修改时间
     */
    public void setLastModifyTime(final String lastModifyTime) {
        // CertificateDaoHandler overwrites this on every add and update, so any value set
        // beforehand is lost.
        this.lastModifyTime = lastModifyTime;
    }
}
