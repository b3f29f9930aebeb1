package com.huawei.support.icslite.business.search;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.search.dao.SearchSuggestBusinessDaoHandler;
import com.huawei.support.icslite.business.search.dto.SearchSuggestWordDto;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Suggest words are cached per document and resource type, so an ICS and an HDX document with the
 * same id keep separate word lists, and deleting one leaves the other.
 */
class SearchSuggestCacheTest {
    @Test
    void icsAndHdxEntriesOfOneDocIdAreSeparate() {
        SearchSuggestBusinessDaoHandler cache = SearchSuggestBusinessDaoHandler.getInstance();
        SearchSuggestWordDto word = new SearchSuggestWordDto();
        word.setWord("router");
        cache.addCache("DOC1", "ics", Collections.singletonList(word));

        assertThat(cache.getCache("DOC1", "ics")).containsExactly("router");
        assertThat(cache.getCache("DOC1", "hdx")).isNull();

        cache.deleteCache("DOC1", "hdx");
        assertThat(cache.getCache("DOC1", "ics")).containsExactly("router");
        cache.deleteCache("DOC1", "ics");
        assertThat(cache.getCache("DOC1", "ics")).isNull();
    }
}
