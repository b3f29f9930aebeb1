/*
 * Builds a new IcsPidDo from an OldDbIcsPidDo by copying each property across. The list form
 * applies the single-record copy to every element.
 */
package com.huawei.support.icslite.business.libmanage.mapper;

import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.dto.OldDbIcsPidDo;

import java.util.ArrayList;
import java.util.List;

public class IcsPidConverterImpl implements IcsPidConverter {

    @Override
    public IcsPidDo domainOldDo(OldDbIcsPidDo oldDbIcsPidDo) {
        // A null record gives null rather than an empty IcsPidDo, so callers must check the
        // result.
        if (oldDbIcsPidDo == null) {
            return null;
        }

        IcsPidDo icsPidDo = new IcsPidDo();

        // These four setters carry the renamed properties declared in the interface's @Mappings:
        // productVersion, resourceLibName, language and resourceLibVersion.
        icsPidDo.setProductV(oldDbIcsPidDo.getProductVersion());
        icsPidDo.setLibName(oldDbIcsPidDo.getResourceLibName());
        icsPidDo.setLang(oldDbIcsPidDo.getLanguage());
        icsPidDo.setLibV(oldDbIcsPidDo.getResourceLibVersion());
        // From here on, each property is copied to the setter with the same name, and the values
        // are passed through as returned by the getters.
        icsPidDo.setDocId(oldDbIcsPidDo.getDocId());
        icsPidDo.setPath(oldDbIcsPidDo.getPath());
        icsPidDo.setbUse(oldDbIcsPidDo.isbUse());
        icsPidDo.setVerify(oldDbIcsPidDo.getVerify());
        icsPidDo.setLibId(oldDbIcsPidDo.getLibId());
        icsPidDo.setProjectId(oldDbIcsPidDo.getProjectId());
        icsPidDo.setIssueDate(oldDbIcsPidDo.getIssueDate());
        icsPidDo.setProductName(oldDbIcsPidDo.getProductName());
        icsPidDo.setbUpdate(oldDbIcsPidDo.isbUpdate());
        icsPidDo.setIndexProgress(oldDbIcsPidDo.getIndexProgress());
        icsPidDo.setLibDeleted(oldDbIcsPidDo.isLibDeleted());
        // Projectid is a separate property from ProjectId set above, and both are carried across
        // independently.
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
    public List<IcsPidDo> domainOldPidDos(List<OldDbIcsPidDo> oldPidDos) {
        // A null list gives null, while an empty list gives an empty list.
        if (oldPidDos == null) {
            return null;
        }

        List<IcsPidDo> list = new ArrayList<IcsPidDo>(oldPidDos.size());
        for (OldDbIcsPidDo oldDbIcsPidDo : oldPidDos) {
            // A null element becomes a null entry, so the result keeps the same size and order as
            // the input.
            list.add(domainOldDo(oldDbIcsPidDo));
        }

        return list;
    }
}
