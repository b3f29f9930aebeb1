/*
 * Four string keys for the view-all-PID button and its history states, held as constants in an
 * interface with no behaviour.
 */
package com.huawei.support.icslite.constant;

public interface I18nIcsTopicAllPidConstants {
    String ICS_TOPIC_VIEW_ALL_PID_BTN_TEXT = "ics.topic.view.all.pid.btn.text";
    String ICS_TOPIC_VIEW_ALL_PID_BTN_HISTORY = "ics.topic.view.all.pid.btn.history";
    String ICS_TOPIC_VIEW_ALL_PID_BTN_NO_HISTORY = "ics.topic.view.all.pid.btn.no.history";
    String ICS_TOPIC_VIEW_ALL_PID_RECENTLY_VISITED = "ics.topic.view.all.pid.recently.visited";

}
