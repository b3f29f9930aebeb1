/*
 * Shared constants for the Lucene index code: field prefixes and a key separator for search terms,
 * a punctuation set, buffer and file-size limits, field names and the entity directory for triple
 * indexing, legacy document suffixes and a thread cap.
 */
package com.huawei.support.icscbb.commonsearch.lucene.index.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public interface IndexConstants {
    public static final String INDEX_TERM_START_T_TITLE = "t_title";
    public static final String INDEX_TERM_START_T_CONTENT = "t_content";
    public static final String INDEX_TERM_START_TP_KEYWORDS = "tp_keywords";
    public static final String SEARCHKEY_SEPARATOR = ":";
    /**
     * Wrapped as unmodifiable, so add or remove throws UnsupportedOperationException; every member
     * is a single character in ASCII or full-width form, so a multi-character string never
     * matches.
     */
    public static final Set<String> SPECIAL_CHARS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(",",
        ".", "`", "-", "_", "=", "?", "'", "|", "\"", "(", ")", "{", "}", "[", "]", "<", ">", "*", "#", "&", "^",
        "$", "@", "!", "~", ":", ";", "+", "/", "\\", "《", "》", "—", "－", "，", "。", "、", "：", "；", "！", "·",
        "？", "“", "”", "）", "（", "【", "】", "［", "］", "●")));

    public static final int BUFFER_SIZE = 512;
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, which still fits in an int.
     */
    public static final int LIMIT_FILESIZE = 100 * 1024 * 1024;// 限制文件大小为100M
    public static final int FILE_COLUMN = 4;

    // tripple_index
    public static final String QUOTE = "\"";
    public static final String HEAD = "head";
    public static final String RELATION = "relation";
    public static final String TAIL = "tail";
    /**
     * IndexManager.addTripleIndex appends the file name directly, so the trailing slash is
     * required.
     */
    public static final String TRIPLEDIR = "resources/infocenter_service/kgdata/entity/";
    public static final String SUFFIX_FILENAME_DOC = ".doc";
    public static final String SUFFIX_FILENAME_PPT = ".ppt";
    public static final String SUFFIX_FILENAME_XLS = ".xls";
    public static final String SUFFIX_FILENAME_CHM = ".chm";
    public static final int MAX_THREAD_NUM = 16;
}
