/*
 * Copies properties field by field between content, index, old-database index and library records,
 * building one new target object per call. Each single-object method returns null for a null
 * source. The list method runs the old-record method once per element. No fields are kept between
 * calls, so the one shared instance holds no state.
 */
package com.huawei.support.icslite.business.index.dto.mapper;

import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.OldDbHdxIndexDo;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;

import java.util.ArrayList;
import java.util.List;

public class HdxIndexDoConverterImpl implements HdxIndexDoConverter {
    @Override
    public HdxIndexDo domain2dto(HdxContentDo hdxContentDto) {
        // A null source gives null rather than an empty object, so callers must check the result.
        if (hdxContentDto == null) {
            return null;
        }

        HdxIndexDo hdxIndexDo = new HdxIndexDo();

        hdxIndexDo.setLibV(hdxContentDto.getLibV());
        hdxIndexDo.setLibId(hdxContentDto.getLibId());
        hdxIndexDo.setDocId(hdxContentDto.getDocId());
        hdxIndexDo.setLibName(hdxContentDto.getLibName());
        hdxIndexDo.setProductName(hdxContentDto.getProductName());
        hdxIndexDo.setProductV(hdxContentDto.getProductV());
        hdxIndexDo.setIssueDate(hdxContentDto.getIssueDate());
        hdxIndexDo.setLang(hdxContentDto.getLang());
        hdxIndexDo.setPath(hdxContentDto.getPath());
        // errMessage is taken from the content, while id, state, rate, createTime and indexDir are
        // left unset.
        hdxIndexDo.setErrMessage(hdxContentDto.getErrMessage());

        return hdxIndexDo;
    }

    @Override
    public HdxLibDo domain2dto(HdxIndexDo hdxIndexDo) {
        if (hdxIndexDo == null) {
            return null;
        }

        HdxLibDo hdxLibDo = new HdxLibDo();

        // The index record's lang becomes language on the library record.
        hdxLibDo.setLanguage(hdxIndexDo.getLang());
        hdxLibDo.setDocId(hdxIndexDo.getDocId());
        hdxLibDo.setProductName(hdxIndexDo.getProductName());
        hdxLibDo.setProductV(hdxIndexDo.getProductV());
        hdxLibDo.setIssueDate(hdxIndexDo.getIssueDate());
        hdxLibDo.setLibName(hdxIndexDo.getLibName());
        hdxLibDo.setLibId(hdxIndexDo.getLibId());
        hdxLibDo.setLibV(hdxIndexDo.getLibV());
        hdxLibDo.setPath(hdxIndexDo.getPath());
        // indexDir carries over here, unlike in HdxLibInfoConverterImpl; the index record's id,
        // state, rate, createTime and errMessage are not copied.
        hdxLibDo.setIndexDir(hdxIndexDo.getIndexDir());

        return hdxLibDo;
    }

    @Override
    public HdxIndexDo domainOldDo(OldDbHdxIndexDo oldDbHdxIndexDo) {
        if (oldDbHdxIndexDo == null) {
            return null;
        }

        HdxIndexDo hdxIndexDo = new HdxIndexDo();

        // The renamed properties come first: statu becomes state, errMsg becomes errMessage,
        // lastModifyTime becomes createTime and processRate becomes rate.
        hdxIndexDo.setState(oldDbHdxIndexDo.getStatu());
        hdxIndexDo.setErrMessage(oldDbHdxIndexDo.getErrMsg());
        hdxIndexDo.setCreateTime(oldDbHdxIndexDo.getLastModifyTime());
        hdxIndexDo.setRate(oldDbHdxIndexDo.getProcessRate());
        hdxIndexDo.setLibV(oldDbHdxIndexDo.getLibV());
        hdxIndexDo.setLibId(oldDbHdxIndexDo.getLibId());
        hdxIndexDo.setDocId(oldDbHdxIndexDo.getDocId());
        // The id is copied here, unlike in the content-to-index conversion, so the result keeps
        // the old record's identity.
        hdxIndexDo.setId(oldDbHdxIndexDo.getId());
        hdxIndexDo.setLibName(oldDbHdxIndexDo.getLibName());
        hdxIndexDo.setProductName(oldDbHdxIndexDo.getProductName());
        hdxIndexDo.setProductV(oldDbHdxIndexDo.getProductV());
        hdxIndexDo.setIssueDate(oldDbHdxIndexDo.getIssueDate());
        hdxIndexDo.setLang(oldDbHdxIndexDo.getLang());
        hdxIndexDo.setPath(oldDbHdxIndexDo.getPath());
        hdxIndexDo.setIndexDir(oldDbHdxIndexDo.getIndexDir());

        return hdxIndexDo;
    }

    @Override
    public List<HdxIndexDo> domainOldIndexDos(List<OldDbHdxIndexDo> oldDbHdxIndexDos) {
        if (oldDbHdxIndexDos == null) {
            return null;
        }

        // Sizing the list to the input avoids regrowth; an empty input gives an empty list, not
        // null.
        List<HdxIndexDo> list = new ArrayList<HdxIndexDo>(oldDbHdxIndexDos.size());
        for (OldDbHdxIndexDo oldDbHdxIndexDo : oldDbHdxIndexDos) {
            // A null element becomes a null entry, because domainOldDo returns null for it.
            list.add(domainOldDo(oldDbHdxIndexDo));
        }

        return list;
    }
}
