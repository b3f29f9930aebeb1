/*
 * Holds find-software text keys as compile-time string constants drawn from two namespaces:
 * "find.software." for page, input, version-table and sorting text, and "software." for the
 * software-name and file-size columns, batch download, apply and permission text.
 */
package com.huawei.support.icslite.constant;

/**
 * 找软件国际化资源key<br>
 * 
 */
public interface I18nFindSoftwareKeyConstants {

    String FIND_SOFTWARE = "find.software.page.navi";
    String FIND_SOFTWARE_HELP = "find.software.page.navi.help";
    String INPUT_PLACEHOLDER = "find.software.input.placeholder";
    String SEARCH_INPUT_BTN = "find.software.input.search";
    String CLEAR_INPUT = "find.software.input.clear";
    String VERSION_NAME = "find.software.table.column.version.name";
    String RELEASE_TIME = "find.software.table.column.release.time";
    String OPERATION = "find.software.table.column.operation";
    /**
     * These two columns drop the "find." part, so their values are "software.table.column.*"
     * rather than keys under "find.software.table.column.".
     */
    String SOFTWARE_NAME = "software.table.column.software.name";
    String FILE_SIZE = "software.table.column.file.size";
    String USER_AUTHORIZATION_TIP = "find.software.page.authorization.tip";
    /**
     * This key is also under "software.table.", even though it sits among the "find.software."
     * keys.
     */
    String BATCH_DOWNLOAD = "software.table.batch.download";
    String NO_SOFTWARE_IN_VERSION = "find.software.version.table.no.software";
    String PRODUCT_SORT_BY_OTHERS = "find.software.product.sort.letter.others";
    String NO_SOFTWARE_DATA = "find.software.page.no.data";

    /** 申请操作 **/
    String APPLY = "software.table.operate.apply";

    /** 软件无权限 */
    String NO_PERMISSION_TIPS = "software.table.tips.lock";
    /** 您还没有权限获取该软件 */
    String NO_PERMISSION_TO_APPLY = "software.no.permission.apply";
    /** 前往申请 */
    String TO_FOR_APPLY = "software.no.permission.for.apply";
}
