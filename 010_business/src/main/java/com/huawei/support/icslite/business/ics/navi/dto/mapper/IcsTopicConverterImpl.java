/*
 * Copies topic records into IcsTopicDto through getter and setter pairs. The list method calls the
 * single-record method for each element, so null handling and field coverage are identical for
 * both forms.
 */
package com.huawei.support.icslite.business.ics.navi.dto.mapper;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icslite.business.ics.navi.dto.IcsTopicDto;

import java.util.ArrayList;
import java.util.List;

public class IcsTopicConverterImpl implements IcsTopicConverter {
    @Override
    public IcsTopicDto domain2dto(IcsTopicDo icsTopicDo) {
        if (icsTopicDo == null) {
            return null;
        } else {
            // Every base field (docId, maindDocId, projectId, lang, issuedate, name, topicId,
            // ctime) and all twelve topic fields are copied unchanged; a field added to
            // IcsTopicDto stays empty until a line is added here.
            IcsTopicDto icsTopicDto = new IcsTopicDto();
            icsTopicDto.setDocId(icsTopicDo.getDocId());
            icsTopicDto.setMaindDocId(icsTopicDo.getMaindDocId());
            icsTopicDto.setProjectId(icsTopicDo.getProjectId());
            icsTopicDto.setLang(icsTopicDo.getLang());
            icsTopicDto.setIssuedate(icsTopicDo.getIssuedate());
            icsTopicDto.setName(icsTopicDo.getName());
            icsTopicDto.setTopicId(icsTopicDo.getTopicId());
            icsTopicDto.setCtime(icsTopicDo.getCtime());
            icsTopicDto.setPidId(icsTopicDo.getPidId());
            icsTopicDto.setTopicPidId(icsTopicDo.getTopicPidId());
            icsTopicDto.setTopicUrl(icsTopicDo.getTopicUrl());
            icsTopicDto.setParentTopicId(icsTopicDo.getParentTopicId());
            icsTopicDto.setPosition(icsTopicDo.getPosition());
            icsTopicDto.setIsParent(icsTopicDo.getIsParent());
            icsTopicDto.setParentPosition(icsTopicDo.getParentPosition());
            icsTopicDto.setTagsJson(icsTopicDo.getTagsJson());
            icsTopicDto.setPropertysJson(icsTopicDo.getPropertysJson());
            icsTopicDto.setStatus(icsTopicDo.getStatus());
            icsTopicDto.setFixId(icsTopicDo.getFixId());
            icsTopicDto.setType(icsTopicDo.getType());
            return icsTopicDto;
        }
    }

    @Override
    public List<IcsTopicDto> domain2dto(List<IcsTopicDo> icsTopicDoList) {
        // A null list returns null rather than an empty list.
        if (icsTopicDoList == null) {
            return null;
        } else {
            // Pre-sized to the input; the result has the same length and order, for example three
            // topics give three DTOs in the same positions.
            List<IcsTopicDto> list = new ArrayList<>(icsTopicDoList.size());

            for (IcsTopicDo icsTopicDo : icsTopicDoList) {
                // A null element maps to a null entry, so the output can contain nulls wherever
                // the input did.
                list.add(this.domain2dto(icsTopicDo));
            }

            return list;
        }
    }
}
