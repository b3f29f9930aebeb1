/*
 * Keys for the localized upgrade prompt texts: the tip's title and button, and the restart
 * prompt's title, body, and restart-now and restart-later button labels.
 */
package com.huawei.support.icslite.business.upgrade.constant;

/**
 * upgrade I18n key constants
 */
public interface I18nUpgradeTipConstants {
    String UPGRADE_TIP_TITLE_DESCRIB = "upgrade.tip.title.describ";
    String UPGRADE_TIP_BUTTON_DESCRIB = "upgrade.tip.button.describ";
    String UPGRADE_RESTART_TIP_TITLE = "upgrade.restart.tip.title";
    String UPGRADE_RESTART_NOW_BUTTON_CONTENT = "upgrade.restart.now.button.content";
    String UPGRADE_RESTART_LATER_BUTTON_CONTENT = "upgrade.restart.later.button.content";
    String UPGRADE_RESTART_TIP_CONTENT = "upgrade.restart.tip.content";
    
}
