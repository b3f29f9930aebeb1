/*
 * Implements IcsMetaNameConverter by copying each property from an OldDbIcsMetaNameDo into a new
 * IcsMetaNameDo. The list method calls domainOldDo for every element, so both methods follow the
 * same copy rules and null handling.
 */
package com.huawei.support.icslite.business.ics.meta.dto.mapper;

import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaNameDo;
import com.huawei.support.icscbb.hwics.common.meta.dto.OldDbIcsMetaNameDo;

import java.util.ArrayList;
import java.util.List;

/**
 * ics meta name实体转换实现类
 */
public class IcsMetaNameConverterImpl implements IcsMetaNameConverter {
    /**
     * 领域模型转换为sql表模型
     * @param oldDbIcsMetaNameDo 入参领域模型
     * @return 数据库表模型
     */
    @Override
    public IcsMetaNameDo domainOldDo(OldDbIcsMetaNameDo oldDbIcsMetaNameDo) {
        // A null record gives null, not an empty object. Because the list method reuses this
        // method, a null element in the input list becomes a null entry in the result.
        if (oldDbIcsMetaNameDo == null) {
            return null;
        }

        IcsMetaNameDo icsMetaNameDo = new IcsMetaNameDo();

        // These four setters carry the renamed properties declared in the interface mappings:
        // productVersion goes to productV, resourceLibName to libName, language to lang, and
        // resourceLibVersion to libV.
        icsMetaNameDo.setProductV(oldDbIcsMetaNameDo.getProductVersion());
        icsMetaNameDo.setLibName(oldDbIcsMetaNameDo.getResourceLibName());
        icsMetaNameDo.setLang(oldDbIcsMetaNameDo.getLanguage());
        icsMetaNameDo.setLibV(oldDbIcsMetaNameDo.getResourceLibVersion());
        // The remaining properties have the same name on both types and are copied one to one. A
        // property added to either type is not carried over unless a line is added here.
        icsMetaNameDo.setDocId(oldDbIcsMetaNameDo.getDocId());
        icsMetaNameDo.setPath(oldDbIcsMetaNameDo.getPath());
        icsMetaNameDo.setbUse(oldDbIcsMetaNameDo.isbUse());
        icsMetaNameDo.setVerify(oldDbIcsMetaNameDo.getVerify());
        icsMetaNameDo.setLibId(oldDbIcsMetaNameDo.getLibId());
        icsMetaNameDo.setProjectId(oldDbIcsMetaNameDo.getProjectId());
        icsMetaNameDo.setIssueDate(oldDbIcsMetaNameDo.getIssueDate());
        icsMetaNameDo.setProductName(oldDbIcsMetaNameDo.getProductName());
        icsMetaNameDo.setbUpdate(oldDbIcsMetaNameDo.isbUpdate());
        icsMetaNameDo.setIndexProgress(oldDbIcsMetaNameDo.getIndexProgress());
        icsMetaNameDo.setLibDeleted(oldDbIcsMetaNameDo.isLibDeleted());
        icsMetaNameDo.setProjectid(oldDbIcsMetaNameDo.getProjectid());
        icsMetaNameDo.setApptype(oldDbIcsMetaNameDo.getApptype());
        icsMetaNameDo.setMetaNameId(oldDbIcsMetaNameDo.getMetaNameId());
        icsMetaNameDo.setMetaName(oldDbIcsMetaNameDo.getMetaName());
        icsMetaNameDo.setParentId(oldDbIcsMetaNameDo.getParentId());

        return icsMetaNameDo;
    }

    /**
     * 领域模型集合转换为sql表模型集合
     * @param oldDbIcsMetaNameDos 入参领域模型
     * @return 数据库表模型
     */
    @Override
    public List<IcsMetaNameDo> domainOldMetaNameDos(List<OldDbIcsMetaNameDo> oldDbIcsMetaNameDos) {
        // A null list returns null rather than an empty list, so callers must check for both.
        if (oldDbIcsMetaNameDos == null) {
            return null;
        }

        // The list is sized to the input, and the result keeps its length and order. For example,
        // input [a, null] gives [converted a, null].
        List<IcsMetaNameDo> list = new ArrayList<IcsMetaNameDo>(oldDbIcsMetaNameDos.size());
        for (OldDbIcsMetaNameDo oldDbIcsMetaNameDo : oldDbIcsMetaNameDos) {
            list.add(domainOldDo(oldDbIcsMetaNameDo));
        }

        return list;
    }
}
