/*
 * Builds a library record from a content record by copying eight same-named properties. language,
 * indexDir, hdxLibInfoMap, taskType and indexLang stay unset.
 */
package com.huawei.support.icslite.business.index.dto.mapper;

import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;

public class HdxLibInfoConverterImpl implements HdxLibInfoConverter {
    @Override
    public HdxLibDo domain2dto(HdxContentDo hdxContentDto) {
        // Null content gives a null library record.
        if (hdxContentDto == null) {
            return null;
        }

        HdxLibDo hdxLibDo = new HdxLibDo();

        hdxLibDo.setDocId(hdxContentDto.getDocId());
        hdxLibDo.setProductName(hdxContentDto.getProductName());
        hdxLibDo.setProductV(hdxContentDto.getProductV());
        hdxLibDo.setIssueDate(hdxContentDto.getIssueDate());
        hdxLibDo.setLibName(hdxContentDto.getLibName());
        hdxLibDo.setLibId(hdxContentDto.getLibId());
        hdxLibDo.setLibV(hdxContentDto.getLibV());
        // The content's lang and errMessage are not carried over, so the returned record has no
        // language set.
        hdxLibDo.setPath(hdxContentDto.getPath());

        return hdxLibDo;
    }
}
