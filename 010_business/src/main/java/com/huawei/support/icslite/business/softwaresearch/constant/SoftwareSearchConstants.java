/*
 * Holds the configuration property keys for software list queries, plus the request parameter
 * names and domain codes used when searching or applying for software. The ICS and support domain
 * schemes use the same two values with opposite meanings.
 */
package com.huawei.support.icslite.business.softwaresearch.constant;

/**
 * Keys and values used for software search
 */
public interface SoftwareSearchConstants {
    String PRODUCTLINE_URL_KEY = "icslite.houp.softwarelist.productline.url";

    String PRODUCT_URL_KEY = "icslite.houp.softwarelist.product.url";

    String VERSION_URL_KEY = "icslite.houp.softwarelist.version.url";

    String SOFTWARE_URL_KEY = "icslite.houp.softwarelist.software.url";

    String SOFTWARE_APPLY_URL_KEY = "icslite.houp.softwarelist.software.apply.url";

    String PRODUCTSUGGEST_URL_KEY = "icslite.houp.softwarelist.productsuggest.url";

    String VERSION_PROPERTIES_URL_KEY = "icslite.houp.version.properties.url";

    /**
     * Unlike the dotted property keys above, this is a bare name.
     */
    String SELECT_VERSION_LIST_URL_KEY = "QuerySoftSelectVersionList";

    String DOMAIN = "domain";

    String PRODUCTLINE_ID = "productLineId";

    String PRODUCT_ID = "productId";

    String PRODUCT_NAME = "productName";

    String VERSION_ID = "versionId";

    String VERSION_NAME = "versionName";

    /**
     * The software id parameter is sent as "nid", matching the nid field of SoftwareApplyDto.
     */
    String SOFTWARE_ID = "nid";

    /**
     * ICS enterprise and support carrier share "1", and ICS carrier and support enterprise share
     * "2", so a value alone does not say which scheme it belongs to.
     */
    String ICS_ENTERPRISE_DOMAIN = "1";

    String ICS_CARRIER_DOMAIN = "2";

    String SUPPORT_CARRIER_DOMAIN = "1";

    String SUPPORT_ENTERPRISE_DOMAIN = "2";

    String DOCUMENT_TYPE_URL_KEY = "icslite.houp.softwarelist.document.type.url";

    String DOCUMENT_FILES_URL_KEY = "icslite.houp.softwarelist.document.files.url";
}
