/*
 * Collects the message keys for the search page: result counts and paging, grammar and spelling
 * suggestions, index creation and update prompts, filter panel labels and URL templates. Like the
 * other key interfaces it declares only implicitly public static final String fields, whose values
 * must match entries in the message resources. The constants carry no text of their own; callers
 * pass the values to their message lookup.
 */
package com.huawei.support.icslite.constant;

/**
 * 搜索i18n常量
 */
public interface I18nSearchKeyConstants {
    static final String SEARCH_TOTAL_RECORD = "search.total.record";
    static final String SEARCH_RESULT_GRAMMAR_TIPS_ONE = "search.result.grammar.tips.one";
    static final String SEARCH_RESULT_GRAMMAR_TIPS_TWO = "search.result.grammar.tips.two";
    static final String SEARCH_RESULT_GRAMMAR_LINK_URL = "search.result.grammar.link.url";
    static final String SEARCH_TOTAL_NOTICE = "search.total.notice";
    static final String SEARCH_KEY_NO = "search.key.no";
    static final String SEARCH_KEYINPUT_TIPS = "search.keyinput.tips";
    static final String DATE_FILTER_TIPS = "date.filter.tips";
    static final String SEARCH_KEYINPUT_PID_TIPS = "search.keyinput.pid.tips";
    static final String SEARCH_KEYINPUT_ALL_TIPS = "search.keyinput.all.tips";
    static final String SEARCH_KEYINPUT_MOUSEOVER_TITLE = "search.keyinput.mouseover.title";
    static final String SEARCH_INDEX_CREATE_TIPS = "search.index.create.tips";
    static final String SEARCH_INDEX_UPDATE_TIPS = "search.index.update.tips";
    static final String SEARCH_INDEX_PROGRESS = "search.index.progress";
    /**
     * The PRE and LAST keys, like the ONE, TWO, THREE and LAST keys further down, are stored as
     * separate entries, so every language file needs each one.
     */
    static final String SEARCH_PROMPT_WAIT_INFO_PRE = "search.prompt.wait.info.pre";
    static final String SEARCH_PROMPT_WAIT_INFO_LAST = "search.prompt.wait.info.last";
    static final String SEARCH_PROMPT_UPDATE_INFO_PRE = "search.prompt.update.info.pre";
    static final String SEARCH_PROMPT_UPDATE_INFO_LAST = "search.prompt.update.info.last";
    static final String SEARCH_PROPOSE = "search.propose";
    static final String SEARCH_PROMPT_DOC_LOADS = "search.prompt.doc.loads";
    static final String SEARCH_PROMPT_CPU = "search.prompt.cpu";
    /**
     * These three names use PROPOSE but their values use search.prompt, so a lookup in the
     * resource files has to go by the value.
     */
    static final String SEARCH_PROPOSE_CHARACTER = "search.prompt.character";
    static final String SEARCH_PROPOSE_SPELL = "search.prompt.spell";
    static final String SEARCH_PROPOSE_KEYWORDS = "search.prompt.keywords";
    static final String SEARCH_PROPOSE_SEARCH_MORE_RESULT_ONE = "search.prompt.search.more.result.one";
    static final String SEARCH_PROPOSE_SEARCH_MORE_RESULT_TWO = "search.prompt.search.more.result.two";
    static final String SEARCH_PROPOSE_SEARCH_MORE_RESULT_THREE = "search.prompt.search.more.result.three";
    static final String SEARCH_HDX_SECOND_NAVI_BIG_PAGE_NO_RESULT_HINT = "search.hdx.second.navi.big.page.no.result.hint";
    static final String SEARCH_HDX_SECOND_NAVI_BIG_PAGE_RESULTS_HINT = "search.hdx.second.navi.big.page.results.hint";
	static final String SEARCH_PROPOSE_SEARCH_MORE_RESULT_LAST = "search.prompt.search.more.result.last";
	static final String SEARCH_KEY = "search.key";
    static final String SEARCH_BROWSE_TITLE = "search.browse.title";
    static final String SEARCH_RESULT_PREV = "search.result.prev";
    static final String SEARCH_RESULT_NEXT = "search.result.next";
    /**
     * The FILTERE spelling is only in the constant names; the key values read search.filter.
     */
    static final String SEARCH_FILTERE_TITLE = "search.filter.title";
    static final String SEARCH_FILTERE_SHOW = "search.filter.show";
    static final String SEARCH_FILTERE_HIDE = "search.filter.hide";
    static final String SEARCH_RESULT_HOME_PAGE = "search.result.home.page";
    static final String SEARCH_RESULT_END = "search.result.end";
    static final String SEARCHRESULT_URL_WITHOUT_PRESEPARATOR = "searchresult.url.without.preseparator";
    /**
     * Same name as I18nTopicViewKeyConstants.BROWSE_TOPIC_URL_FOUR_PARAM but a different value,
     * equal to that interface's BROWSE_TOPIC_URL_FOUR_PARAM_INCLUDE_TOPICID instead; a class
     * implementing both interfaces must qualify the name, since Java rejects the unqualified
     * reference as ambiguous.
     */
    static final String BROWSE_TOPIC_URL_FOUR_PARAM = "browse.topic.url.four.param.include.topicid";
    static final String SEARCH_HDX_FILTER_DIMENSION = "search.hdx.filter.dimension";
    static final String SEARCH_HDX_CHAPTER_DIMENSION = "search.hdx.chapter.dimension";
    static final String SEARCH_HDX_DOC_DIMENSION = "search.hdx.doc.dimension";
}
