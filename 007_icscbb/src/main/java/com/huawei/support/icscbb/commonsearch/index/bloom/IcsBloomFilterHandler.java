/*
 * The ICS variant loads keys from the library's own sub-index and from the sub-indexes of its
 * related libraries. A topic already indexed under any of these libraries therefore counts as
 * present. A topic is keyed by topic id, parent id and position, and the old index is filtered on
 * the s_projectid field.
 */
package com.huawei.support.icscbb.commonsearch.index.bloom;

import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.index.util.IndexDirHelper;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchField;
import com.huawei.support.icscbb.commonsearch.lucene.search.util.SearchUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.lucene.document.Document;
import org.xml.sax.Attributes;

/**
 * ICS BloomFilter Handler
 *
 */
public class IcsBloomFilterHandler extends BloomFilterHandler {
    public void init(HwIcsLibDo hwIcsLibDo) {
        // The sub-directory comes from this library's doc id, software version and task type,
        // appended to the base index directory.
        String indexDir = hwIcsLibDo.getIndexDir() + IndexDirHelper
            .getSubIndexDir(hwIcsLibDo.getDocId(), hwIcsLibDo.getSoftVersion(), hwIcsLibDo.getTaskType());

        // The directory list is split using the processor count; the related-library directories
        // added next are not split this way.
        List<String> realIndexDirs = SearchUtils.getIndexDirs(indexDir, Runtime.getRuntime().availableProcessors());

        // also search the index directories of related libraries
        realIndexDirs.addAll(Optional.ofNullable(hwIcsLibDo.getRelationLibInfos()).orElse(new ArrayList<>()).stream()
            .map(item -> hwIcsLibDo.getIndexDir() + IndexDirHelper
                .getSubIndexDir(item.getDocId(), hwIcsLibDo.getSoftVersion(), hwIcsLibDo.getTaskType()))
            .collect(Collectors.toList()));
        // Related libraries use their own doc id but this library's software version and task type
        // when their sub-directory is built.
        if (CollectionUtils.isNotEmpty(realIndexDirs)) {
            // Base init reads only the library id and language, so only those two are copied into
            // a fresh object.
            HwIcsLibDo tempHwIcsLibDo = new HwIcsLibDo();
            tempHwIcsLibDo.setLibId(hwIcsLibDo.getLibId());
            tempHwIcsLibDo.setIndexLang(hwIcsLibDo.getIndexLang());
            super.init(tempHwIcsLibDo, realIndexDirs);
        }
    }

    @Override
    protected String getKey(Document document) {
        // Parts are concatenated with no separator, for example "t1", "p2" and "3" give "t1p23".
        // This must pair with the id, pid and position attributes read from the XML.
        return document.get("t_id") + document.get("p_id") + document
            .get("t_position");
    }

    @Override
    protected String getKey(Attributes attributes) {
        return attributes.getValue("id") + attributes.getValue("pid") + attributes
            .getValue("position");
    }

    @Override
    protected SearchField getSearchField() {
        // The old-index search is restricted by the project-id field with boost 1 and the third
        // flag false.
        return new SearchField("s_projectid", ICSINDEX_BOOST, false);
    }
}
