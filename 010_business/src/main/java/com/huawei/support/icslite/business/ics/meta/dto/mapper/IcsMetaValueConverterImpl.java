/*
 * Implements IcsMetaValueConverter by copying every property from an OldDbIcsMetaValueDo into a
 * new IcsMetaValueDo. The list method delegates each element to domainOldDo, so the single-record
 * rules, including null handling, apply to every entry.
 */
package com.huawei.support.icslite.business.ics.meta.dto.mapper;

import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueDo;
import com.huawei.support.icscbb.hwics.common.meta.dto.OldDbIcsMetaValueDo;

import java.util.ArrayList;
import java.util.List;

/**
 * ics meta value实体转换实现类
 */
public class IcsMetaValueConverterImpl implements IcsMetaValueConverter {
    /**
     * 领域模型转换为sql表模型
     * @param oldDbIcsMetaValueDo 入参领域模型
     * @return 数据库表模型
     */
    @Override
    public IcsMetaValueDo domainOldDo(OldDbIcsMetaValueDo oldDbIcsMetaValueDo) {
        // Null input yields null instead of an empty IcsMetaValueDo. The list method passes this
        // through, so null elements stay null in the output.
        if (oldDbIcsMetaValueDo == null) {
            return null;
        }

        IcsMetaValueDo icsMetaValueDo = new IcsMetaValueDo();

        // The first four setters apply the renames from the interface mappings: productVersion to
        // productV, resourceLibName to libName, language to lang, and resourceLibVersion to libV.
        icsMetaValueDo.setProductV(oldDbIcsMetaValueDo.getProductVersion());
        icsMetaValueDo.setLibName(oldDbIcsMetaValueDo.getResourceLibName());
        icsMetaValueDo.setLang(oldDbIcsMetaValueDo.getLanguage());
        icsMetaValueDo.setLibV(oldDbIcsMetaValueDo.getResourceLibVersion());
        // Properties with the same name on both types are copied directly. A property added to
        // either type must get its own line here or it is silently left unset.
        icsMetaValueDo.setDocId(oldDbIcsMetaValueDo.getDocId());
        icsMetaValueDo.setPath(oldDbIcsMetaValueDo.getPath());
        icsMetaValueDo.setbUse(oldDbIcsMetaValueDo.isbUse());
        icsMetaValueDo.setVerify(oldDbIcsMetaValueDo.getVerify());
        icsMetaValueDo.setLibId(oldDbIcsMetaValueDo.getLibId());
        icsMetaValueDo.setProjectId(oldDbIcsMetaValueDo.getProjectId());
        icsMetaValueDo.setIssueDate(oldDbIcsMetaValueDo.getIssueDate());
        icsMetaValueDo.setProductName(oldDbIcsMetaValueDo.getProductName());
        icsMetaValueDo.setbUpdate(oldDbIcsMetaValueDo.isbUpdate());
        icsMetaValueDo.setIndexProgress(oldDbIcsMetaValueDo.getIndexProgress());
        icsMetaValueDo.setLibDeleted(oldDbIcsMetaValueDo.isLibDeleted());
        icsMetaValueDo.setProjectid(oldDbIcsMetaValueDo.getProjectid());
        icsMetaValueDo.setApptype(oldDbIcsMetaValueDo.getApptype());
        // These properties are copied in addition to the fields that IcsMetaNameConverterImpl also
        // copies, and they use the same one-to-one naming.
        icsMetaValueDo.setMetaValueId(oldDbIcsMetaValueDo.getMetaValueId());
        icsMetaValueDo.setMetaValue(oldDbIcsMetaValueDo.getMetaValue());
        icsMetaValueDo.setParentId(oldDbIcsMetaValueDo.getParentId());
        icsMetaValueDo.setMetaNameId(oldDbIcsMetaValueDo.getMetaNameId());
        icsMetaValueDo.setPriority(oldDbIcsMetaValueDo.getPriority());

        return icsMetaValueDo;
    }

    /**
     * 领域模型集合转换为sql表模型集合
     * @param oldDbIcsMetaValueDos 入参sql表模型集合
     * @return 领域模型集合
     */
    @Override
    public List<IcsMetaValueDo> domainOldMetaValueDos(List<OldDbIcsMetaValueDo> oldDbIcsMetaValueDos) {
        // A null list returns null, not an empty list.
        if (oldDbIcsMetaValueDos == null) {
            return null;
        }

        // Capacity equals the input size, and elements are converted in input order. Two inputs
        // give two outputs, even when one input is null and its output is null.
        List<IcsMetaValueDo> list = new ArrayList<IcsMetaValueDo>(oldDbIcsMetaValueDos.size());
        for (OldDbIcsMetaValueDo oldDbIcsMetaValueDo : oldDbIcsMetaValueDos) {
            list.add(domainOldDo(oldDbIcsMetaValueDo));
        }

        return list;
    }
}
