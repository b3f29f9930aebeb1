/*
 * Copies the path, document id, library id and library version of a content object into a new
 * navigation base object; the path becomes the document path.
 */
package com.huawei.support.icslite.business.hdx.navi.dto.mapper;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviBaseDo;

/**
 * HdxNaviBaseConvertImpl
 */
public class HdxNaviBaseConvertImpl implements HdxNaviBaseConvert {
    @Override
    public NaviBaseDo domain2dto(HdxContentDo contentDo) {
        // A null source gives null, not an empty object.
        if (contentDo == null) {
            return null;
        }

        NaviBaseDo naviBaseDo = new NaviBaseDo();

        naviBaseDo.setDocPath(contentDo.getPath());
        naviBaseDo.setDocId(contentDo.getDocId());
        naviBaseDo.setLibId(contentDo.getLibId());
        naviBaseDo.setLibV(contentDo.getLibV());

        return naviBaseDo;
    }
}
