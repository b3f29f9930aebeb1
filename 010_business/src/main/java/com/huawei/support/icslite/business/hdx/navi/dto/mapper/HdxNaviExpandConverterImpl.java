/*
 * Builds navigation expand objects from content objects, one at a time or for a whole list. The
 * list method calls the single-item method for each element, so the field mapping is written once.
 */
package com.huawei.support.icslite.business.hdx.navi.dto.mapper;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviExpandDo;

import java.util.ArrayList;
import java.util.List;

/**
 * HdxNaviExpandConverterImpl
 */
public class HdxNaviExpandConverterImpl implements HdxNaviExpandConverter {
    @Override
    public NaviExpandDo dto2do(HdxContentDo hdxDo) {
        if (hdxDo == null) {
            return null;
        }

        NaviExpandDo naviExpandDo = new NaviExpandDo();

        naviExpandDo.setDocPath(hdxDo.getPath());
        // The base topic id, position and priority fill the target fields of the expand object.
        naviExpandDo.setTargetTopicId(hdxDo.getBaseTopicId());
        naviExpandDo.setTargetPosition(hdxDo.getPosition());
        naviExpandDo.setTargetPriority(hdxDo.getPriority());
        naviExpandDo.setDocId(hdxDo.getDocId());
        naviExpandDo.setLibId(hdxDo.getLibId());
        naviExpandDo.setLibV(hdxDo.getLibV());

        return naviExpandDo;
    }

    @Override
    public List<NaviExpandDo> dto2do(List<HdxContentDo> expands) {
        // A null list gives null. A null element inside a list maps to a null entry and is not
        // skipped.
        if (expands == null) {
            return null;
        }

        List<NaviExpandDo> list = new ArrayList<>(expands.size());

        for (HdxContentDo hdxContentDo : expands) {
            list.add(this.dto2do(hdxContentDo));
        }
        return list;
    }
}
