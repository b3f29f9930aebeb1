/*
 * String keys for the error tips of the add action. Each value is its constant's name in lower
 * case, with dots in place of underscores. Callers look the key up elsewhere to get the shown
 * text.
 */
package com.huawei.support.icslite.business.virtualfolder.constant;

public interface VfFileI18nConstants {
    String VIR_FOLDER_MENU_BUTTON_ADD_ERROR_TIP_UNSUPPORTED_FORMAT =
        "vir.folder.menu.button.add.error.tip.unsupported.format";

    String VIR_FOLDER_MENU_BUTTON_ADD_ERROR_TIP_NO_SELECTED = "vir.folder.menu.button.add.error.tip.no.selected";

    String VIR_FOLDER_MENU_BUTTON_ADD_ERROR_TIP_CHARACTER_SUPER_LONG =
        "vir.folder.menu.button.add.error.tip.character.super.long";

    String VIR_FOLDER_MENU_BUTTON_ADD_ERROR_TIP_DISK_SPACE_NOT_ENOUGH =
        "vir.folder.menu.button.add.error.tip.disk.space.not.enough";

    String VIR_FOLDER_MENU_BUTTON_ADD_ERROR_TIP_REPEATED = "vir.folder.menu.button.add.error.tip.repeated";
}
