/*
 * Copies each field of an OldDbIcsVersionRelationGroupDo into a new IcsVersionRelationGroupDo
 * through getters and setters. Four version and library properties are renamed, and the rest keep
 * the same name. The list method builds its result by calling domainOldDo on each element in
 * order, so single and bulk conversion follow the same field rules. No state is kept between
 * calls.
 */
package com.huawei.support.icslite.business.ics.versionrelation.dto.mapper;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.OldDbIcsVersionRelationGroupDo;

import java.util.ArrayList;
import java.util.List;

public class VersionRelationGroupConverterImpl implements VersionRelationGroupConverter {

    @Override
    public IcsVersionRelationGroupDo domainOldDo(OldDbIcsVersionRelationGroupDo oldDbIcsVersionRelationGroupDo) {
        // A null source gives null rather than an empty target object, so callers must check the
        // result.
        if ( oldDbIcsVersionRelationGroupDo == null ) {
            return null;
        }

        IcsVersionRelationGroupDo icsVersionRelationGroupDo = new IcsVersionRelationGroupDo();

        // These four lines carry the renamed properties declared on the interface; for example,
        // productVersion becomes productV and resourceLibVersion becomes libV.
        icsVersionRelationGroupDo.setProductV( oldDbIcsVersionRelationGroupDo.getProductVersion() );
        icsVersionRelationGroupDo.setLibName( oldDbIcsVersionRelationGroupDo.getResourceLibName() );
        icsVersionRelationGroupDo.setLang( oldDbIcsVersionRelationGroupDo.getLanguage() );
        icsVersionRelationGroupDo.setLibV( oldDbIcsVersionRelationGroupDo.getResourceLibVersion() );
        icsVersionRelationGroupDo.setDocId( oldDbIcsVersionRelationGroupDo.getDocId() );
        icsVersionRelationGroupDo.setPath( oldDbIcsVersionRelationGroupDo.getPath() );
        icsVersionRelationGroupDo.setbUse( oldDbIcsVersionRelationGroupDo.isbUse() );
        icsVersionRelationGroupDo.setVerify( oldDbIcsVersionRelationGroupDo.getVerify() );
        icsVersionRelationGroupDo.setLibId( oldDbIcsVersionRelationGroupDo.getLibId() );
        icsVersionRelationGroupDo.setProjectId( oldDbIcsVersionRelationGroupDo.getProjectId() );
        icsVersionRelationGroupDo.setIssueDate( oldDbIcsVersionRelationGroupDo.getIssueDate() );
        icsVersionRelationGroupDo.setProductName( oldDbIcsVersionRelationGroupDo.getProductName() );
        icsVersionRelationGroupDo.setbUpdate( oldDbIcsVersionRelationGroupDo.isbUpdate() );
        icsVersionRelationGroupDo.setIndexProgress( oldDbIcsVersionRelationGroupDo.getIndexProgress() );
        icsVersionRelationGroupDo.setLibDeleted( oldDbIcsVersionRelationGroupDo.isLibDeleted() );
        // setProjectid is filled separately from setProjectId above, so the two differently cased
        // properties each keep their own value.
        icsVersionRelationGroupDo.setProjectid( oldDbIcsVersionRelationGroupDo.getProjectid() );
        icsVersionRelationGroupDo.setApptype( oldDbIcsVersionRelationGroupDo.getApptype() );
        icsVersionRelationGroupDo.setName( oldDbIcsVersionRelationGroupDo.getName() );
        icsVersionRelationGroupDo.setId( oldDbIcsVersionRelationGroupDo.getId() );
        icsVersionRelationGroupDo.setRelationProjectid( oldDbIcsVersionRelationGroupDo.getRelationProjectid() );
        icsVersionRelationGroupDo.setVersion( oldDbIcsVersionRelationGroupDo.getVersion() );

        return icsVersionRelationGroupDo;
    }

    @Override
    public List<IcsVersionRelationGroupDo> domainOldVersionRelationDos(List<OldDbIcsVersionRelationGroupDo> oldDbIcsVersionRelationGroupDos) {
        // A null list gives null, while an empty list gives a new empty list.
        if ( oldDbIcsVersionRelationGroupDos == null ) {
            return null;
        }

        List<IcsVersionRelationGroupDo> list = new ArrayList<IcsVersionRelationGroupDo>( oldDbIcsVersionRelationGroupDos.size() );
        for ( OldDbIcsVersionRelationGroupDo oldDbIcsVersionRelationGroupDo : oldDbIcsVersionRelationGroupDos ) {
            // Null elements are passed to domainOldDo and come back as null entries, so the output
            // keeps the same size and order as the input.
            list.add( domainOldDo( oldDbIcsVersionRelationGroupDo ) );
        }

        return list;
    }
}
