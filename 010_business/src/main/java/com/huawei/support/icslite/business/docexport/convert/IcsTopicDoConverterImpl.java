/*
 * Copies doc ID, name, topic URL, position and pidId from an IcsTopicDo into a new ExportNodeDto,
 * and maps whole lists element by element. A null input gives null at either level.
 */
package com.huawei.support.icslite.business.docexport.convert;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icslite.business.docexport.dto.ExportNodeDto;

import java.util.ArrayList;
import java.util.List;

public class IcsTopicDoConverterImpl implements IcsTopicDoConverter {
    @Override
    public ExportNodeDto domainOldDo(IcsTopicDo icsTopicDo) {
        if (icsTopicDo == null) {
            return null;
        }

        ExportNodeDto exportNodeDto = new ExportNodeDto();
        exportNodeDto.setTopicDocId(icsTopicDo.getDocId());
        exportNodeDto.setExportNodeName(icsTopicDo.getName());
        exportNodeDto.setTopicUrl(icsTopicDo.getTopicUrl());
        exportNodeDto.setExportNodePosition(icsTopicDo.getPosition());
        exportNodeDto.setPidId(icsTopicDo.getPidId());

        return exportNodeDto;
    }

    @Override
    public List<ExportNodeDto> topicDoListToExportList(List<IcsTopicDo> icsTopicDos) {
        if (icsTopicDos == null) {
            return null;
        }

        // The list is sized to the input and keeps its order; a null element becomes a null entry,
        // so the output has the same length as the input.
        List<ExportNodeDto> list = new ArrayList<ExportNodeDto>(icsTopicDos.size());
        for (IcsTopicDo icsTopicDo : icsTopicDos) {
            list.add(domainOldDo(icsTopicDo));
        }

        return list;
    }
}
