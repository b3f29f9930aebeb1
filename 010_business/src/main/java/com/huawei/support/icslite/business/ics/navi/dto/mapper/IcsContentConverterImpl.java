/*
 * Implements IcsContentConverter with plain getter-to-setter copies. Each method returns null for
 * a null input; otherwise it returns a new object with only the listed fields set.
 */
package com.huawei.support.icslite.business.ics.navi.dto.mapper;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicBaseDo;

public class IcsContentConverterImpl implements IcsContentConverter {
    @Override
    public IcsTopicBaseDo dto2do(IcsContentDo topic) {
        if (topic == null) {
            return null;
        } else {
            // Only lang, project id, issue date and docId are copied. Name, topicId, maindDocId
            // and ctime keep their defaults, matching the interface's ignore rules.
            IcsTopicBaseDo icsTopicBaseDo = new IcsTopicBaseDo();
            icsTopicBaseDo.setLang(topic.getLang());
            icsTopicBaseDo.setProjectId(topic.getProjectid());
            icsTopicBaseDo.setIssuedate(topic.getIssueDate());
            icsTopicBaseDo.setDocId(topic.getDocId());
            return icsTopicBaseDo;
        }
    }

    @Override
    public IcsContentDo statusDo2IcsContentDo(IcsNaviStatusDo icsNaviStatusDo) {
        if (icsNaviStatusDo == null) {
            return null;
        } else {
            IcsContentDo icsContentDo = new IcsContentDo();
            // Both projectid and projectId receive the status record's projectId, so either getter
            // on the result returns the same value.
            icsContentDo.setProjectid(icsNaviStatusDo.getProjectId());
            icsContentDo.setDocId(icsNaviStatusDo.getDocId());
            icsContentDo.setPath(icsNaviStatusDo.getPath());
            icsContentDo.setProjectId(icsNaviStatusDo.getProjectId());
            icsContentDo.setLang(icsNaviStatusDo.getLang());
            return icsContentDo;
        }
    }
}
