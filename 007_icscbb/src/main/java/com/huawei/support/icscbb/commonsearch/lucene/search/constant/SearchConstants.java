/*
 * Shared constants for building and cleaning Lucene queries: operator and grouping strings,
 * language codes, boost weights, length limits beyond which text is not analysed or tokenized,
 * cache settings, regexes for characters to keep or strip, quote marks, and the numbers used for
 * full-width to half-width conversion.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.constant;

import java.util.List;

/**
 * Description: Lucene 的查询相关常量
 *
 */
public interface SearchConstants {
    String LEFT_QUOTE_TYPE = "(";

    String RIGHT_QUOTE_TYPE = ")";

    String OR_TYPE = " OR ";

    String HUO_TYPE = " || ";

    String LANG_EN = "en";

    String LANG_ZH = "zh";

    float SEARCH_WEIGHT_BOOST_10 = 10F;

    float SEARCH_WEIGHT_BOOST_1 = 1F;

    // 超过 15450 的不进行 分析查询
    int MAX_DOC_CHARS_ANALYZE = 15450;

    String DEFAULT_POOL_KEY = "default";
    int MAX_CACHE_SIZE = 20;
    int CACHE_EXPIRE_TIME = 30;

    String SEARCH_TYPE_NAVI = "search-type-navi";

    // 查询中的不需要处理的特殊字符
    String QUERY_WILDCARD_CHAR_REG = "[\\-\\+\\*\\?\\~:\"]";

    /**
     * Matches one or more whitespace characters, so splitting on it treats any run as a single
     * separator.
     */
    String SPACE_MORE_ONE_REG = "\\s{1,}";

    // 查询中的逻辑连接词
    List<String> AND_OR = List.of("and", "or");
    List<String> AND_OR_NOT = List.of("and", "or", "not");
    // - 符号
    String QUERY_SIGN_MINUS = "-";
    String QUERY_SIGN_PLUS = "+";
    String QUERY_SIGN_TILDE = "~";
    List<String> QUERY_SIGN_ALL = List.of(QUERY_SIGN_MINUS, QUERY_SIGN_PLUS, QUERY_SIGN_TILDE);

    // 文档太长不做分词查询
    int MAX_CHARS_GET_TOKENS = 5150;

    // 查询的特殊字符的分词
    String DELETE_QUERY_SPECIAL_CHAR_REG =
            "[`!@:#$%_\\^&=|{}\';\'\\[\\]<>/！@#￥……&()（）|【】≥‘；：\"”“’,，+·.。《》、~*?？\001]";
    String EN_DOUBLE_QUOTES = "\"";

    String ZH_LEFT_DOUBLE_QUOTES = "“";

    String ZH_RIGHT_DOUBLE_QUOTES = "”";
    String STAR_ROOT_CHAR = "*";
    int NOT_EXIST_INDEX = -1;

    // 全角转半角
    char DBC_CHAR_START = 32;
    char SBC_SPACE = 12288;
    char SBC_CHAR_START = 65280;
    char SBC_CHAR_END = 65375;
    /**
     * Subtracting this step from a full-width character above SBC_CHAR_START gives its half-width
     * form, e.g. 65281 - 65248 = 33. The full-width space 12288 does not follow this offset, so
     * SBC_SPACE is kept separately and pairs with DBC_CHAR_START.
     */
    int CONVERT_STEP = 65248;

    // 搜索高亮字体
    String HIGHLIGHT_TAG = "span";
}
