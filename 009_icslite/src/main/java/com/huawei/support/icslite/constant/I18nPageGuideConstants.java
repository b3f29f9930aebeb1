/*
 * Keys for the short interactive page guide. Each guide step has a title and a content key, and a
 * shared set of navigation button keys follows them.
 */
package com.huawei.support.icslite.constant;

public interface I18nPageGuideConstants {
    /**
     * 简化版交互提示 子父版块跳转提示
     */
    String PAGE_GUIDE_PID_NAV_TITLE = "page.guide.pid.nav.title";
    String PAGE_GUIDE_PID_NAV_CONTENT = "page.guide.pid.nav.content";

    /**
     * 简化版交互提示 菜单按钮提示
     */
    String PAGE_GUIDE_MENU_BTN_TITLE = "page.guide.menu.btn.title";
    String PAGE_GUIDE_MENU_BTN_CONTENT = "page.guide.menu.btn.content";

    /**
     * 简化版交互提示 全部PID搜索提示
     */
    String PAGE_GUIDE_ALL_PID_SEARCH_TITLE = "page.guide.all.pid.search.title";
    String PAGE_GUIDE_ALL_PID_SEARCH_CONTENT = "page.guide.all.pid.search.content";

    /**
     * 简化版交互提示 PID阅读模式迁移提示
     */
    String PAGE_GUIDE_SWITCH_READ_MODE_TITLE = "page.guide.switch.read.mode.title";
    String PAGE_GUIDE_SWITCH_READ_MODE_CONTENT = "page.guide.switch.read.mode.content";

    /**
     * 简化版交互提示 按钮
     */
    String PAGE_GUIDE_BUTTON_SKIP = "page.guide.button.skip";
    /**
     * The button keys carry no step name. The skip, last, next and finished labels are each a
     * single key.
     */
    String PAGE_GUIDE_BUTTON_LAST = "page.guide.button.last";
    String PAGE_GUIDE_BUTTON_NEXT = "page.guide.button.next";
    String PAGE_GUIDE_BUTTON_FINISHED = "page.guide.button.finished";
}
