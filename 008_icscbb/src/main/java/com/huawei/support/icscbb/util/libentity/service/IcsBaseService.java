/*
 * Copies the shared document metadata (document id, product name and version, library name,
 * language and version, issue date, path, app type and project id) from one IcsBaseDo onto
 * another.
 */
package com.huawei.support.icscbb.util.libentity.service;

import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

public class IcsBaseService {
    /**
     * Both arguments must be non-null, since every getter and setter is called on them directly.
     */
    public static void setContent(IcsBaseDo baseDo, IcsBaseDo icsContentDo) {
        baseDo.setDocId(icsContentDo.getDocId());
        baseDo.setProductName(icsContentDo.getProductName());
        baseDo.setProductV(icsContentDo.getProductV());
        baseDo.setLibName(icsContentDo.getLibName());
        baseDo.setLang(icsContentDo.getLang());
        baseDo.setLibV(icsContentDo.getLibV());
        baseDo.setIssueDate(icsContentDo.getIssueDate());
        baseDo.setPath(icsContentDo.getPath());
        baseDo.setApptype(icsContentDo.getApptype());
        baseDo.setProjectid(icsContentDo.getProjectid());
    }
}
