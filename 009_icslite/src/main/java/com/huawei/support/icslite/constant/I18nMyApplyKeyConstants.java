/*
 * Keys for the my-apply page: its navigation, table column headers, apply-status labels and tips,
 * held as compile-time string constants in an interface with no methods.
 */
package com.huawei.support.icslite.constant;

/**
 * 我的申请
 */
public interface I18nMyApplyKeyConstants {
    String MY_APPLY = "myapply.page.navi";
    String MY_APPLY_HELP = "myapply.page.navi.help";

    String PRODUCT_LINE = "myapply.table.column.productline";
    String PRODUCT_NAME = "myapply.table.column.productname";
    String VERSION = "myapply.table.column.version";
    String APPLICATION_NO = "myapply.table.column.applicationNo";
    String APPLY_STATUS = "myapply.table.column.applystatus";
    /**
     * The five status keys each add one segment to the APPLY_STATUS value. Segments such as
     * readyDownload mix upper and lower case, so the exact letters matter wherever the value is
     * matched.
     */
    String READY_DOWNLOAD = "myapply.table.column.applystatus.readyDownload";
    String SYSTEM_HANDLE = "myapply.table.column.applystatus.systemHandle";
    String READY_REVIEW = "myapply.table.column.applystatus.readyReview";
    String RETURN_REFILL = "myapply.table.column.applystatus.returnRefill";
    String EXPIRED = "myapply.table.column.applystatus.expired";

    String VERSION_PLAN_TIME = "myapply.table.column.versionplantime";

    String OPERATION = "myapply.table.column.operation";

    String USER_AUTHORIZATION_TIP = "myapply.page.authorization.tip";

    String NO_SOFTWARE_IN_APPLY = "myapply.table.no.software";
    String MASTER_APPLY_FORM_TAG_TITLE = "myapply.master.apply.form.tag.title";
}
