/*
 * Builds an ExportNodeDto from a NaviContentDo by copying topic doc ID, name, topic URL and
 * position, leaving pidId unset. The list method applies this mapping to each element in order.
 */
package com.huawei.support.icslite.business.docexport.convert;

import com.huawei.support.icscbb.hdx.common.navi.dto.NaviContentDo;
import com.huawei.support.icslite.business.docexport.dto.ExportNodeDto;

import java.util.ArrayList;
import java.util.List;

public class NaviContentDoConverterImpl implements NaviContentDoConverter {
    @Override
    public ExportNodeDto domainOldDo(NaviContentDo naviContentDo) {
        // Null in, null out; the list method relies on this, so a null element yields a null
        // entry.
        if (naviContentDo == null) {
            return null;
        }

        ExportNodeDto exportNodeDto = new ExportNodeDto();
        exportNodeDto.setTopicDocId(naviContentDo.getTopicDocId());
        exportNodeDto.setExportNodeName(naviContentDo.getName());
        exportNodeDto.setTopicUrl(naviContentDo.getTopicUrl());
        exportNodeDto.setExportNodePosition(naviContentDo.getPosition());

        return exportNodeDto;
    }

    @Override
    public List<ExportNodeDto> naviDoListToExportList(List<NaviContentDo> naviContentDos) {
        if (naviContentDos == null) {
            return null;
        }

        // Capacity matches the input size; a null list returns null rather than an empty list.
        List<ExportNodeDto> list = new ArrayList<ExportNodeDto>(naviContentDos.size());
        for (NaviContentDo naviContentDo : naviContentDos) {
            list.add(domainOldDo(naviContentDo));
        }

        return list;
    }
}
