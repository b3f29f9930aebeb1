/*
 * Keys for the library-upgrade table and its states, held as compile-time string constants in an
 * interface with no methods or state.
 */
package com.huawei.support.icslite.constant;

/**
 * 资料包升级
 */
public interface I18nLibraryUpgradeKeyConstants {
    // 升级table表头
    String HOME_UPGRADE_TABLE_HEADER = "home.upgrade.talbe.header";

    String HOME_UPGRADE_LIBRARY_UPGRADE= "home.upgrade.library.upgrade";

    String HOME_UPGRADE_ABLE_UPGRADE_LIBRARY= "home.upgrade.able.upgrade.library";

    String HOME_UPGRADE_LASTED_UPDATE_TIME = "home.upgrade.lasted.update.time";

    String HOME_UPGRADE_LIBRARY_FRESH = "home.upgrade.library.fresh";

    String HOME_UPGRADE_LIBRARY_DOWNLOAD = "home.upgrade.library.download";

    /**
     * Loading and not-found are separate keys, so the two states can carry different text.
     */
    String HOME_UPGRADE_LIBRARY_LOADING = "home.upgrade.library.loading";

    String HOME_UPGRADE_LIBRARY_NO_FOUND = "home.upgrade.library.no.found";
}
