/*
 * A filter step that rejects topics whose lower-cased url exactly matches an entry in a fixed
 * exclusion list. It logs the skip, calls update on the index-info handler and stops the chain.
 */
package com.huawei.support.icscbb.commonsearch.index.chain;

import com.huawei.support.icscbb.commonsearch.index.template.help.IndexInfoManagerHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;

/**
 * validate the url attr for current topic,if the url is excluded,don't create index.
 *
 */
@AllArgsConstructor
public class HdxVerifyFilterChain implements IndexPrepareChain {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxVerifyFilterChain.class);

    // some no-meaning url
    private static final List<String> EXCLUDE_URL_LIST = Collections.singletonList(
        "infocenter_service/conf/suggest.txt");

    private final IndexInfoManagerHandler indexInfoManagerHandler;

    @Override
    public boolean process(Attributes attributes) {
        // validate the url attr
        String topicUrl = StringUtils.toRootLowerCase(attributes.getValue("url"));
        // The match is exact after lower-casing, so a different prefix or a leading slash does not
        // match. A missing url becomes null, matches nothing, and the topic passes.
        if (EXCLUDE_URL_LIST.contains(topicUrl)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER,
                "Topic[{0}] is excluded, not to create index.",
                new Object[]{topicUrl});
            // Unlike HdxIndexedFilterChain, there is no null check here, so the handler must be
            // supplied.
            indexInfoManagerHandler.update();
            return false;
        }

        // Every url that is not excluded passes on to the next step.
        return true;
    }
}
