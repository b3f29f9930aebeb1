/*
 * Index-preparation step that accepts a topic only when metadata exists for its refDocId and id
 * attributes and that metadata's lowercased url is not on the exclude list. Each rejection is
 * logged as a warning.
 */
package com.huawei.support.icscbb.commonsearch.index.chain;

import com.huawei.support.icscbb.commonsearch.index.entity.MetaDo;
import com.huawei.support.icscbb.commonsearch.index.listener.impl.TopicMetaHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;

/**
 * Validates the current ICS topic: it needs topic metadata (which gives its url), and its url must
 * not be excluded.
 */
@AllArgsConstructor
public class VerifyFilterChain implements IndexPrepareChain {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(VerifyFilterChain.class);

    // some no-meaning url
    private static final List<String> EXCLUDE_URL_LIST = Collections.singletonList(
        "infocenter_service/conf/suggest.txt");

    /**
     * Used only in the missing-metadata warning.
     */
    private final String taskType;

    private final TopicMetaHandler topicMetaHandler;

    @Override
    public boolean process(Attributes attributes) {
        MetaDo metaDo = topicMetaHandler.query(attributes.getValue("refDocId"), attributes.getValue("id"));
        if (metaDo == null) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Topic[{0}] has no meta, not to create index. taskType:{1}",
                new Object[]{attributes.getValue("id"), taskType});
            return false;
        }
        // Lowercasing with the root locale makes the check case-insensitive, so
        // INFOCENTER_SERVICE/conf/suggest.txt is excluded. A null url stays null and passes. The
        // match is on the whole string, so a url with a leading slash or any extra prefix is not
        // excluded.
        String topicUrl = StringUtils.toRootLowerCase(metaDo.getUrl());
        if (EXCLUDE_URL_LIST.contains(topicUrl)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Topic[{0}] is excluded, not to create index.",
                new Object[]{topicUrl});
            return false;
        }
        return true;
    }
}
