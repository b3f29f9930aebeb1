/*
 * Three String fields are added to CustomSortDo, each defaulting to an empty string. They are
 * separate from the inherited productV, libName and libV, so setting productVersion leaves
 * productV unchanged, and the same holds for the other two pairs.
 */
package com.huawei.support.icslite.customsort.dto;

/**
 * 旧数据库表结构
 *
 */
public class OldDbCustomSortDo extends CustomSortDo {
    private String productVersion = "";
    private String resourceLibName = "";
    private String resourceLibVersion = "";

    public String getProductVersion() {
        return productVersion;
    }

    public String getResourceLibName() {
        return resourceLibName;
    }

    public String getResourceLibVersion() {
        return resourceLibVersion;
    }

    public void setProductVersion(final String productVersion) {
        this.productVersion = productVersion;
    }

    public void setResourceLibName(final String resourceLibName) {
        this.resourceLibName = resourceLibName;
    }

    public void setResourceLibVersion(final String resourceLibVersion) {
        this.resourceLibVersion = resourceLibVersion;
    }
}
