/*
 * Builds an IcsVersionRelationProductDo from an OldDbIcsVersionRelationProductDo by reading each
 * getter of the source and passing its value to the matching setter of a new target. The product
 * version, library name, language and library version properties are renamed on the way. The list
 * method reuses domainOldDo for each element, so single and bulk conversion agree. Apart from also
 * copying category, the field handling matches VersionRelationGroupConverterImpl.
 */
package com.huawei.support.icslite.business.ics.versionrelation.dto.mapper;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationProductDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.OldDbIcsVersionRelationProductDo;

import java.util.ArrayList;
import java.util.List;

public class VersionRelationProductConverterImpl implements VersionRelationProductConverter {

    @Override
    public IcsVersionRelationProductDo domainOldDo(OldDbIcsVersionRelationProductDo oldDbIcsVersionRelationProductDo) {
        // Null input yields null instead of an empty product object.
        if ( oldDbIcsVersionRelationProductDo == null ) {
            return null;
        }

        IcsVersionRelationProductDo icsVersionRelationProductDo = new IcsVersionRelationProductDo();

        // The renamed properties are productVersion to productV, resourceLibName to libName,
        // language to lang and resourceLibVersion to libV. A change to those names on either type
        // must be matched in the interface mapping.
        icsVersionRelationProductDo.setProductV( oldDbIcsVersionRelationProductDo.getProductVersion() );
        icsVersionRelationProductDo.setLibName( oldDbIcsVersionRelationProductDo.getResourceLibName() );
        icsVersionRelationProductDo.setLang( oldDbIcsVersionRelationProductDo.getLanguage() );
        icsVersionRelationProductDo.setLibV( oldDbIcsVersionRelationProductDo.getResourceLibVersion() );
        icsVersionRelationProductDo.setDocId( oldDbIcsVersionRelationProductDo.getDocId() );
        icsVersionRelationProductDo.setPath( oldDbIcsVersionRelationProductDo.getPath() );
        icsVersionRelationProductDo.setbUse( oldDbIcsVersionRelationProductDo.isbUse() );
        icsVersionRelationProductDo.setVerify( oldDbIcsVersionRelationProductDo.getVerify() );
        icsVersionRelationProductDo.setLibId( oldDbIcsVersionRelationProductDo.getLibId() );
        icsVersionRelationProductDo.setProjectId( oldDbIcsVersionRelationProductDo.getProjectId() );
        icsVersionRelationProductDo.setIssueDate( oldDbIcsVersionRelationProductDo.getIssueDate() );
        icsVersionRelationProductDo.setProductName( oldDbIcsVersionRelationProductDo.getProductName() );
        icsVersionRelationProductDo.setbUpdate( oldDbIcsVersionRelationProductDo.isbUpdate() );
        icsVersionRelationProductDo.setIndexProgress( oldDbIcsVersionRelationProductDo.getIndexProgress() );
        icsVersionRelationProductDo.setLibDeleted( oldDbIcsVersionRelationProductDo.isLibDeleted() );
        // Both setProjectId above and setProjectid here are filled, each from its own identically
        // cased getter, so neither overwrites the other.
        icsVersionRelationProductDo.setProjectid( oldDbIcsVersionRelationProductDo.getProjectid() );
        icsVersionRelationProductDo.setApptype( oldDbIcsVersionRelationProductDo.getApptype() );
        icsVersionRelationProductDo.setId( oldDbIcsVersionRelationProductDo.getId() );
        // category is the only property copied here that the group conversion does not copy.
        icsVersionRelationProductDo.setCategory( oldDbIcsVersionRelationProductDo.getCategory() );
        icsVersionRelationProductDo.setName( oldDbIcsVersionRelationProductDo.getName() );
        icsVersionRelationProductDo.setVersion( oldDbIcsVersionRelationProductDo.getVersion() );
        icsVersionRelationProductDo.setRelationProjectid( oldDbIcsVersionRelationProductDo.getRelationProjectid() );

        return icsVersionRelationProductDo;
    }

    @Override
    public List<IcsVersionRelationProductDo> domainOldVersionRelationDos(List<OldDbIcsVersionRelationProductDo> oldDbIcsVersionRelationProductDos) {
        // A null list yields null, and an empty list yields a new empty list.
        if ( oldDbIcsVersionRelationProductDos == null ) {
            return null;
        }

        // The result list is sized to the input up front and filled in input order. A null element
        // becomes a null entry, so the sizes always match.
        List<IcsVersionRelationProductDo> list = new ArrayList<IcsVersionRelationProductDo>( oldDbIcsVersionRelationProductDos.size() );
        for ( OldDbIcsVersionRelationProductDo oldDbIcsVersionRelationProductDo : oldDbIcsVersionRelationProductDos ) {
            list.add( domainOldDo( oldDbIcsVersionRelationProductDo ) );
        }

        return list;
    }
}
