/*
 * Config keys for the URLs of the apply-list and apply-file services, looked up under the service
 * domain scene.
 */
package com.huawei.support.icslite.business.applysearch.constant;

public interface ApplySearchConstants {
    /**
     * icslite.houp.apply.list.url domain
     */
    String APPLYLIST_URL_KEY = "icslite.houp.apply.list.url";
    /**
     * icslite.houp.apply.file.url domain
     */
    String APPLYFILE_URL_KEY = "icslite.houp.apply.file.url";
}
