/*
 * Resolves a topic for a doc as a DTO, falling back across the doc's version-related docs in the
 * order that IcsVersionRelationPoolServiceHandler lists them. If the doc has no such topic,
 * getTopicFromPid returns the first related doc's topic that has a non-blank URL. If the topic
 * exists but has no URL, the docId, URL and tags of the first related meta record that has a URL
 * are copied onto it. The result is empty only in the first case, when no related doc yields a
 * topic with a URL.
 */
package com.huawei.support.icslite.business.ics.navi.handler;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl.IcsVersionRelationPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicMetaServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicServiceHandler;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.ics.navi.dto.IcsTopicDto;
import com.huawei.support.icslite.business.ics.navi.dto.mapper.IcsTopicConverter;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.ObjectUtils;

public class IcsNaviHandler {
    private IcsNaviHandler() {
    }

    public static IcsNaviHandler getInstance() {
        return IcsNaviHandlerHolder.INSTANCE;
    }

    public Optional<IcsTopicDto> getTopicByRelationGroup(String docId, String topicId) {
        // The topic record comes from IcsNaviTopicServiceHandler. The URL fallback below reads
        // IcsNaviTopicMetaServiceHandler instead.
        IcsTopicDto topic = IcsTopicConverter.INSTANCE.domain2dto(IcsNaviTopicServiceHandler.getInstance().getTopic(docId, topicId));
        if (ObjectUtils.isEmpty(topic)) {
            return getTopicFromPid(topicId, IcsVersionRelationPoolServiceHandler.getInstance().getRelationDocIcList(docId));
        }

        // The topic exists but has no URL, so docId, URL and tags are copied from a related doc.
        // The loop stops at the first match, so the first related doc with a URL wins.
        if (StringUtils.isBlank(topic.getTopicUrl())) {
            List<String> docIdList = IcsVersionRelationPoolServiceHandler.getInstance().getRelationDocIcList(docId);
            for (String reDocId : docIdList) {
                IcsTopicDo icsTopicDo = IcsNaviTopicMetaServiceHandler.getInstance().getTopicByDocId(reDocId, topicId);

                if (!ObjectUtils.isEmpty(icsTopicDo) && !StringUtils.isBlank(icsTopicDo.getTopicUrl())) {
                    topic.setDocId(reDocId);
                    topic.setTopicUrl(icsTopicDo.getTopicUrl());
                    topic.setTagsJson(icsTopicDo.getTagsJson());
                    break;
                }
            }
        }

        return Optional.of(topic);
    }

    /**
     * Walks the related docs in list order and converts the first non-empty topic that has a
     * non-blank URL. An empty list, or no match, gives Optional.empty().
     */
    private Optional<IcsTopicDto> getTopicFromPid(String topicId, List<String> docIdList) {
        for (String reDocId : docIdList) {
            IcsTopicDo topic = IcsNaviTopicServiceHandler.getInstance().getTopic(reDocId, topicId);
            if (ObjectUtils.isNotEmpty(topic) && StringUtils.isNotBlank(topic.getTopicUrl())) {
                return Optional.of(IcsTopicConverter.INSTANCE.domain2dto(topic));
            }
        }

        return Optional.empty();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, without explicit
     * locking.
     */
    private static class IcsNaviHandlerHolder {
        private static final IcsNaviHandler INSTANCE = new IcsNaviHandler();
    }
}
