/*
 * Implements the PID conversions by copying fields one by one through getters and setters. A null
 * input object or list gives null. domainOldPidDos converts each element through domainOldDo.
 */
package com.huawei.support.icslite.business.pid.dto.mapper;

import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.dto.OldDbIcsPidDo;
import com.huawei.support.icslite.business.pid.dto.IcsPidDto;

import java.util.ArrayList;
import java.util.List;

public class IcsPidConverterImpl implements IcsPidConverter {

    @Override
    public IcsPidDto domainDto(IcsPidDo icsPidDo) {
        if (icsPidDo == null) {
            return null;
        }
        // Only these eight fields reach the DTO; fields such as path, lang and libV on IcsPidDo
        // are left out.
        IcsPidDto icsPidDto = new IcsPidDto();
        icsPidDto.setDocId(icsPidDo.getDocId());
        icsPidDto.setPidName(icsPidDo.getPidName());
        icsPidDto.setPidId(icsPidDo.getPidId());
        icsPidDto.setPropertysJson(icsPidDo.getPropertysJson());
        icsPidDto.setTagsJson(icsPidDo.getTagsJson());
        icsPidDto.setTagsValueid(icsPidDo.getTagsValueid());
        icsPidDto.setTagsMetanameid(icsPidDo.getTagsMetanameid());
        icsPidDto.setRelationsJson(icsPidDo.getRelationsJson());
        return icsPidDto;
    }

    @Override
    public IcsPidDo domainOldDo(OldDbIcsPidDo oldDbIcsPidDo) {
        if (oldDbIcsPidDo == null) {
            return null;
        }
        IcsPidDo icsPidDo = new IcsPidDo();
        // The first four setters map renamed fields: productVersion to productV, resourceLibName
        // to libName, language to lang and resourceLibVersion to libV. The rest copy fields of the
        // same name.
        icsPidDo.setProductV(oldDbIcsPidDo.getProductVersion());
        icsPidDo.setLibName(oldDbIcsPidDo.getResourceLibName());
        icsPidDo.setLang(oldDbIcsPidDo.getLanguage());
        icsPidDo.setLibV(oldDbIcsPidDo.getResourceLibVersion());
        icsPidDo.setDocId(oldDbIcsPidDo.getDocId());
        icsPidDo.setPath(oldDbIcsPidDo.getPath());
        // The boolean flags bUse and bUpdate are read through is-getters and copied as they are.
        icsPidDo.setbUse(oldDbIcsPidDo.isbUse());
        icsPidDo.setVerify(oldDbIcsPidDo.getVerify());
        icsPidDo.setIssueDate(oldDbIcsPidDo.getIssueDate());
        icsPidDo.setProductName(oldDbIcsPidDo.getProductName());
        icsPidDo.setbUpdate(oldDbIcsPidDo.isbUpdate());
        icsPidDo.setIndexProgress(oldDbIcsPidDo.getIndexProgress());
        icsPidDo.setProjectid(oldDbIcsPidDo.getProjectid());
        icsPidDo.setApptype(oldDbIcsPidDo.getApptype());
        icsPidDo.setId(oldDbIcsPidDo.getId());
        icsPidDo.setPidId(oldDbIcsPidDo.getPidId());
        icsPidDo.setPidName(oldDbIcsPidDo.getPidName());
        icsPidDo.setPropertysJson(oldDbIcsPidDo.getPropertysJson());
        icsPidDo.setTagsJson(oldDbIcsPidDo.getTagsJson());
        icsPidDo.setTagsValueid(oldDbIcsPidDo.getTagsValueid());
        icsPidDo.setTagsMetanameid(oldDbIcsPidDo.getTagsMetanameid());
        icsPidDo.setRelationsJson(oldDbIcsPidDo.getRelationsJson());
        return icsPidDo;
    }

    @Override
    public List<IcsPidDo> domainOldPidDos(List<OldDbIcsPidDo> oldDbIcsPidDos) {
        if (oldDbIcsPidDos == null) {
            return null;
        }
        // The list is sized to the input and keeps its order. An empty input gives an empty list,
        // not null.
        List<IcsPidDo> list = new ArrayList<IcsPidDo>(oldDbIcsPidDos.size());
        for (OldDbIcsPidDo oldDbIcsPidDo : oldDbIcsPidDos) {
            // A null element goes to domainOldDo, which returns null, so it stays a null entry at
            // the same position.
            list.add(domainOldDo(oldDbIcsPidDo));
        }
        return list;
    }

}
