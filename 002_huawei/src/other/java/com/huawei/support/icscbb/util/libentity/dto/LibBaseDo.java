/*
 * Adds library and product descriptors to LibEntityDo: product name, productV, library name, lang,
 * libV, an issue date, an update flag and an index progress value, each exposed through a plain
 * getter and setter with no validation or conversion.
 */
package com.huawei.support.icscbb.util.libentity.dto;

public class LibBaseDo extends LibEntityDo {
    private String productName;
    private String productV;
    private String libName;
    private String lang;
    private String libV;
    /**
     * Held as text; nothing here parses it, so any date format passes through unchanged.
     */
    private String issueDate;

    /**
     * Defaults to false, so a freshly constructed object reports no update until setbUpdate(true)
     * is called.
     */
    private boolean bUpdate = false;

    /**
     * A String rather than a number, so progress is stored and returned in whatever textual form
     * the caller supplies.
     */
    private String indexProgress;

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getLibV() {
        return libV;
    }

    public void setLibV(String libV) {
        this.libV = libV;
    }

    public String getLibName() {
        return libName;
    }

    public void setLibName(String libName) {
        this.libName = libName;
    }

    public String getProductV() {
        return productV;
    }

    public void setProductV(String productV) {
        this.productV = productV;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public boolean isbUpdate() {
        return bUpdate;
    }

    public void setbUpdate(boolean bUpdate) {
        this.bUpdate = bUpdate;
    }

    public String getIndexProgress() {
        return indexProgress;
    }

    public void setIndexProgress(String indexProgress) {
        this.indexProgress = indexProgress;
    }

}
