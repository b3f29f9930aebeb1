/*
 * Implements the converter by copying field by field. Each method returns null for null input,
 * builds a fresh target and copies values through getters and setters without transforming them.
 * The old-record mapping covers far more properties than the dto pair, and the list method applies
 * it element by element.
 */
package com.huawei.support.icslite.business.ics.content.dto.mapper;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.OldDbIcsContentDo;
import com.huawei.support.icslite.business.ics.content.dto.IcsContentDto;

import java.util.ArrayList;
import java.util.List;

public class IcsContentDtoConverterImpl implements IcsContentDtoConverter {

    @Override
    public IcsContentDto domainDto(IcsContentDo icsContentDo) {
        // Null in, null out, so callers must handle a null dto.
        if ( icsContentDo == null ) {
            return null;
        }

        IcsContentDto icsContentDto = new IcsContentDto();

        // docId, path and verify are not declared in IcsContentDto and come through its
        // LibEntityDo parent.
        icsContentDto.setDocId( icsContentDo.getDocId() );
        icsContentDto.setPath( icsContentDo.getPath() );
        icsContentDto.setVerify( icsContentDo.getVerify() );
        // bUse goes through the hand-written isbUse/setbUse pair rather than a Lombok getter name.
        icsContentDto.setbUse( icsContentDo.isbUse() );
        icsContentDto.setProductV( icsContentDo.getProductV() );
        icsContentDto.setProjectid( icsContentDo.getProjectid() );
        icsContentDto.setLang( icsContentDo.getLang() );
        icsContentDto.setState( icsContentDo.getState() );
        icsContentDto.setProductName( icsContentDo.getProductName() );
        icsContentDto.setLibV( icsContentDo.getLibV() );
        icsContentDto.setIssueDate( icsContentDo.getIssueDate() );
        icsContentDto.setLibName( icsContentDo.getLibName() );
        // A null hdx on the source replaces the dto's empty-string default with null.
        icsContentDto.setHdx( icsContentDo.getHdx() );

        return icsContentDto;
    }

    @Override
    public IcsContentDo dtoToDo(IcsContentDto icsContentDto) {
        if ( icsContentDto == null ) {
            return null;
        }

        // Only the properties IcsContentDto carries are set; every other IcsContentDo property
        // stays as a new IcsContentDo has it.
        IcsContentDo icsContentDo = new IcsContentDo();

        icsContentDo.setDocId( icsContentDto.getDocId() );
        icsContentDo.setPath( icsContentDto.getPath() );
        icsContentDo.setbUse( icsContentDto.isbUse() );
        icsContentDo.setVerify( icsContentDto.getVerify() );
        icsContentDo.setIssueDate( icsContentDto.getIssueDate() );
        icsContentDo.setLibV( icsContentDto.getLibV() );
        icsContentDo.setLibName( icsContentDto.getLibName() );
        icsContentDo.setProductV( icsContentDto.getProductV() );
        icsContentDo.setLang( icsContentDto.getLang() );
        icsContentDo.setProductName( icsContentDto.getProductName() );
        icsContentDo.setProjectid( icsContentDto.getProjectid() );
        icsContentDo.setState( icsContentDto.getState() );
        icsContentDo.setHdx( icsContentDto.getHdx() );

        return icsContentDo;
    }

    @Override
    public IcsContentDo domainOldDo(OldDbIcsContentDo oldDbIcsContentDo) {
        if ( oldDbIcsContentDo == null ) {
            return null;
        }

        IcsContentDo icsContentDo = new IcsContentDo();

        // The four renamed fields come first, e.g. productVersion becomes productV and
        // resourceLibVersion becomes libV; the rest are copied by matching names.
        icsContentDo.setProductV( oldDbIcsContentDo.getProductVersion() );
        icsContentDo.setLibName( oldDbIcsContentDo.getResourceLibName() );
        icsContentDo.setLang( oldDbIcsContentDo.getLanguage() );
        icsContentDo.setLibV( oldDbIcsContentDo.getResourceLibVersion() );
        icsContentDo.setDocId( oldDbIcsContentDo.getDocId() );
        icsContentDo.setPath( oldDbIcsContentDo.getPath() );
        icsContentDo.setbUse( oldDbIcsContentDo.isbUse() );
        icsContentDo.setVerify( oldDbIcsContentDo.getVerify() );
        // projectId and projectid are separate properties on both types, so each is copied on its
        // own line.
        icsContentDo.setProjectId( oldDbIcsContentDo.getProjectId() );
        icsContentDo.setIssueDate( oldDbIcsContentDo.getIssueDate() );
        icsContentDo.setProductName( oldDbIcsContentDo.getProductName() );
        // Fields such as bUpdate, indexProgress and libDeleted have no place in IcsContentDto, so
        // they drop out when the result is later passed through domainDto.
        icsContentDo.setbUpdate( oldDbIcsContentDo.isbUpdate() );
        icsContentDo.setIndexProgress( oldDbIcsContentDo.getIndexProgress() );
        icsContentDo.setLibDeleted( oldDbIcsContentDo.isLibDeleted() );
        icsContentDo.setProjectid( oldDbIcsContentDo.getProjectid() );
        icsContentDo.setApptype( oldDbIcsContentDo.getApptype() );
        icsContentDo.setState( oldDbIcsContentDo.getState() );
        icsContentDo.setErrMessage( oldDbIcsContentDo.getErrMessage() );
        icsContentDo.setLoadTime( oldDbIcsContentDo.getLoadTime() );
        icsContentDo.setLastModified( oldDbIcsContentDo.getLastModified() );
        icsContentDo.setProductid( oldDbIcsContentDo.getProductid() );
        icsContentDo.setProductversionid( oldDbIcsContentDo.getProductversionid() );
        icsContentDo.setSrctype( oldDbIcsContentDo.getSrctype() );
        icsContentDo.setUpdatetype( oldDbIcsContentDo.getUpdatetype() );
        icsContentDo.setGuid( oldDbIcsContentDo.getGuid() );
        icsContentDo.setOwner( oldDbIcsContentDo.getOwner() );
        icsContentDo.setLibType( oldDbIcsContentDo.getLibType() );
        icsContentDo.setType( oldDbIcsContentDo.getType() );
        icsContentDo.setFlag( oldDbIcsContentDo.isFlag() );
        icsContentDo.setLibId( oldDbIcsContentDo.getLibId() );
        icsContentDo.setUpgradeType( oldDbIcsContentDo.getUpgradeType() );
        icsContentDo.setHdx( oldDbIcsContentDo.getHdx() );

        return icsContentDo;
    }

    @Override
    public List<IcsContentDo> domainOldContentDos(List<OldDbIcsContentDo> oldDbIcsContentDo) {
        if ( oldDbIcsContentDo == null ) {
            return null;
        }

        // The list is sized to the input and keeps its order. An empty list gives an empty list,
        // and a null element becomes a null entry because domainOldDo returns null for it.
        List<IcsContentDo> list = new ArrayList<IcsContentDo>( oldDbIcsContentDo.size() );
        for ( OldDbIcsContentDo oldDbIcsContentDo1 : oldDbIcsContentDo ) {
            list.add( domainOldDo( oldDbIcsContentDo1 ) );
        }

        return list;
    }
}
