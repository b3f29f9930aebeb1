/*
 * Copies topic relation records into IcsRelationDto through field-by-field getter and setter
 * calls. The list method loops over its input and calls the single-record method for each element,
 * so both follow the same field rules and null handling.
 */
package com.huawei.support.icslite.business.ics.navi.dto.mapper;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicRelationDo;
import com.huawei.support.icslite.business.ics.navi.dto.IcsRelationDto;

import java.util.ArrayList;
import java.util.List;

public class IcsRelationConverterImpl implements IcsRelationConverter {
    @Override
    public IcsRelationDto domain2dto(IcsTopicRelationDo icsTopicRelationDo) {
        if (icsTopicRelationDo == null) {
            return null;
        } else {
            // Seven base fields and six relation fields are copied one-to-one under the same
            // names; no value is checked or transformed.
            IcsRelationDto icsRelationDto = new IcsRelationDto();
            icsRelationDto.setDocId(icsTopicRelationDo.getDocId());
            icsRelationDto.setMaindDocId(icsTopicRelationDo.getMaindDocId());
            icsRelationDto.setProjectId(icsTopicRelationDo.getProjectId());
            icsRelationDto.setLang(icsTopicRelationDo.getLang());
            icsRelationDto.setIssuedate(icsTopicRelationDo.getIssuedate());
            icsRelationDto.setTopicId(icsTopicRelationDo.getTopicId());
            icsRelationDto.setCtime(icsTopicRelationDo.getCtime());
            icsRelationDto.setPidId(icsTopicRelationDo.getPidId());
            icsRelationDto.setName(icsTopicRelationDo.getName());
            icsRelationDto.setUrl(icsTopicRelationDo.getUrl());
            icsRelationDto.setRelationTopicId(icsTopicRelationDo.getRelationTopicId());
            icsRelationDto.setRelationPidId(icsTopicRelationDo.getRelationPidId());
            icsRelationDto.setStatus(icsTopicRelationDo.getStatus());
            return icsRelationDto;
        }
    }

    @Override
    public List<IcsRelationDto> domain2dto(List<IcsTopicRelationDo> icsTopicRelationDoList) {
        // A null list yields null, not an empty list, so callers must check before iterating.
        if (icsTopicRelationDoList == null) {
            return null;
        } else {
            // Sized to the input so the list does not regrow while filling; the output keeps the
            // input's order and length.
            List<IcsRelationDto> list = new ArrayList<>(icsTopicRelationDoList.size());

            for (IcsTopicRelationDo icsTopicRelationDo : icsTopicRelationDoList) {
                // A null element becomes a null entry rather than being skipped: [a, null] maps to
                // [dtoA, null].
                list.add(this.domain2dto(icsTopicRelationDo));
            }

            return list;
        }
    }
}
