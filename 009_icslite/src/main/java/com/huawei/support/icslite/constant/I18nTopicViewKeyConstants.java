/*
 * Gathers the message keys for the topic view: page navigation, related items, download and index
 * prompts, in-page search, the navigation tree and its status tips, feedback, and the URL
 * templates used when browsing topics. The fields are implicitly public static final Strings, and
 * each value must exist as a key in the message resources. Because they are compile-time
 * constants, code using them picks up a changed value only when recompiled.
 */
package com.huawei.support.icslite.constant;

/**
 * 内容展示界面的国际化字符串key
 * 
 */
public interface I18nTopicViewKeyConstants {
	static final String TOPICVIEW_PAGE_NAVI = "topicview.page.navi";
	static final String TOPICVIEW_PAGE_PID_RELATED = "topicview.page.pid.related";
	static final String TOPICVIEW_PAGE_TOPIC_RELATED = "topicview.page.topic.related";
	static final String TOPICVIEW_TIPS_NO_BROWSE = "topicview.tips.no.browse";
	static final String TOPICVIEW_TIPS_DOWNLOAD_VIEW = "topicview.tips.download.view";
	static final String TOPICVIEW_PAGE_DOWNLOAD = "topicview.page.download";
	static final String TOPICVIEW_PAGE_PREV = "topicview.page.prev";
	static final String TOPICVIEW_PAGE_NEXT = "topicview.page.next";
	static final String TOPICVIEW_PAGE_NONE = "topicview.page.none";
	static final String TOPICVIEW_INDEX_CREATE_TIPS = "topicview.index.create.tips";
	static final String TOPICVIEW_SEARCH_MORE_RESULT = "topicview.search.more.result";
	static final String TOPICVIEW_SEARCH_TIPS_NO_RESULT = "topicview.search.tips.no.result";
	static final String TOPICVIEW_SEARCH_TIPS_ADVICE = "topicview.search.tips.advice";
	static final String TOPICVIEW_SEARCH_MORE_SHOW = "topicview.search.more.show";
	static final String TOPICVIEW_SEARCH_TIPS_LOAD_COMPLETE = "topicview.search.tips.load.complete";
	/**
	 * From here on the values move between the navi., browse., doc. and hdx. prefixes rather than
	 * topicview., so this interface's resource entries are spread over several prefixes.
	 */
	static final String NAVI_TIPS_TITLE = "navi.tips.title";
	static final String NAVI_TIPS_BUTTON_SINGLE_YES = "navi.tips.button.single.yes";
	static final String NAVI_TIPS_BUTTON_YES = "navi.tips.button.yes";
	static final String NAVI_TIPS_BUTTON_NO = "navi.tips.button.no";
	static final String NAVI_TIPS_STATUS_CREATING = "navi.tips.status.creating";
	static final String NAVI_TIPS_STATUS_FAIL = "navi.tips.status.fail";
	static final String NAVI_TIPS_STATUS_ERROR = "navi.tips.status.error";
	static final String NAVI_TIPS_STATUS_REBUILD_REASON = "navi.tips.status.rebuild.reason";
	static final String NAVI_TIPS_STATUS_REBUILD_SUGGEST = "navi.tips.status.rebuild.suggest";
	static final String NAVI_TIPS_STATUS_REBUILD_DOWN = "navi.tips.status.rebuild.down";
	static final String BROWSE_PORTAL_URL_TWO_PARAM = "browse.portal.url.two.param";
	/**
	 * The value ends in include.path, while the same-named constant in I18nSearchKeyConstants
	 * holds the include.topicid key kept in BROWSE_TOPIC_URL_FOUR_PARAM_INCLUDE_TOPICID; in a
	 * class implementing both interfaces an unqualified BROWSE_TOPIC_URL_FOUR_PARAM does not
	 * compile.
	 */
	static final String BROWSE_TOPIC_URL_FOUR_PARAM = "browse.topic.url.four.param.include.path";
	static final String BROWSE_TOPIC_URL_FOUR_PARAM_INCLUDE_TOPICID = "browse.topic.url.four.param.include.topicid";
	static final String BROWSE_HDXTOPIC_URL_TWO_PARAM = "browse.hdx.topic.url.two.param";
	static final String BROWSE_HDXTOPIC_URL_THREE_PARAM = "browse.hdx.topic.url.three.param";
	static final String BROWSE_TOPIC_DOWNLOAD_URL = "browse.topic.download.url";
	/**
	 * Name and value differ: BROWSE_TOPIC_LOCATION_URL and BROWSE_TOPIC_FREE_URL hold browse.hdx.
	 * keys.
	 */
	static final String BROWSE_TOPIC_LOCATION_URL = "browse.hdx.topic.location.url";
	static final String BROWSE_TOPIC_FREE_URL = "browse.hdx.topic.free.url";
	static final String DOC_ONLINE_VIEW_ICON = "doc.online.view.icon";
	static final String DOC_ONLINE_VIEW_CONTEXT = "doc.online.view.context";
	static final String DOC_FEEDBACK_ONLINE = "doc.feedback.online";
	static final String DOC_FEEDBACK_VIEW = "doc.feedback.view";
	static final String DOC_FEEDBACK_DIALOG = "doc.feedback.dialog";
	static final String DOC_MORE_ACTIONS = "doc.more.actions";

	static final String NAVI_SEARCH_TEXT = "navi.search.text";
	static final String NAVI_SEARCH_BTN_TITLE = "navi.search.btn.title";
	static final String NAVI_SEARCH_DLG_TITLE = "navi.search.dlg.title";
	static final String NAVI_SEARCH_SELECTED_NUMBER = "navi.search.selected.number";
	static final String NAVI_SEARCH_RESELECT = "navi.search.reselect";
	/**
	 * PRE and NEXT, like ONE and TWO in the loading tips, are separate entries, so each language
	 * file needs both.
	 */
	static final String NAVI_SEARCH_EXCEPTION_TIPS_PRE = "navi.search.exception.tips.pre";
	static final String NAVI_SEARCH_EXCEPTION_TIPS_NEXT = "navi.search.exception.tips.next";

	static final String TOPICVIEW_SEARCH_TITLE_RESULT = "topicview.search.title.result";

	static final String HDX_FIRST_LEVEL_TOPIC_NAVI_TITLE = "hdx.first.level.topic.navi.title";
	static final String NAVI_TREE_ALL_COLLAPSE = "navi.tree.all.collapse";
	static final String NAVI_TREE_ALL_EXPAND = "navi.tree.all.expand";

	static final String NAVI_TIPS_LOADING_TIP_ONE = "navi.tips.loading.tip.one";
	static final String NAVI_TIPS_LOADING_TIP_TWO = "navi.tips.loading.tip.two";
	/**
	 * 意见反馈长度超长提示
	 */
	static final String TOPICVIEW_WORDING_FEEDBACK_EXTRA_LONG_TIP = "topicview.wording.feedback.extra.long.tip";
	static final String TOPICVIEW_TIPS_LINK_PREVIEW = "topicview.tips.link.preview";
}
