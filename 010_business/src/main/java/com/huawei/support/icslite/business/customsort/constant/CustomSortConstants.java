/*
 * String codes for the custom-sort tree; some share text, e.g. FOLDER and ROOT_NODE_ID are both
 * "1", DOC and REPEAT both "2".
 */
package com.huawei.support.icslite.business.customsort.constant;

public interface CustomSortConstants {

    String ROOT = "root";

    String ROOT_NODE_ID = "1";

    String NODE = "NODE";

    String FOLDER = "1";

    String ROOT_PARENT_ID = "0";

    String DOC = "2";

    String PREFIX = "(";

    String SUFFIX = ")";

    String ERROR = "-1";

    String SUCCESS = "0";

    String HOME_CUSTOM_SORT = "home.custom.sort";
    String REPEAT = "2";

}
