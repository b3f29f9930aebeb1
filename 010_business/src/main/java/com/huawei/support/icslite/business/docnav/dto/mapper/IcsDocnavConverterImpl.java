/*
 * Implements the converter with plain field copies. The list methods return null for null input;
 * otherwise they build a list of the same size and convert each element in order. domainOldDo
 * copies renamed and same-named fields into a new IcsDocnavDo and copies each filter list into a
 * fresh ArrayList. The DTO conversion copies five scalar fields and appends the source filter maps
 * to the DTO's own list.
 */
package com.huawei.support.icslite.business.docnav.dto.mapper;

import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.dto.OldDbIcsDocnavDo;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IcsDocnavConverterImpl implements IcsDocnavConverter {

    @Override
    public List<IcsDocnavDto> domainDtos(List<IcsDocnavDo> icsDocnavDos) {
        // Null input gives null, not an empty list, so callers must check for null.
        if ( icsDocnavDos == null ) {
            return null;
        }

        // Pre-sized to the input; a null element becomes a null entry because the element
        // converter returns null for it.
        List<IcsDocnavDto> list = new ArrayList<IcsDocnavDto>( icsDocnavDos.size() );
        for ( IcsDocnavDo icsDocnavDo : icsDocnavDos ) {
            list.add( icsDocnavDoToIcsDocnavDto( icsDocnavDo ) );
        }

        return list;
    }

    @Override
    public IcsDocnavDo domainOldDo(OldDbIcsDocnavDo oldDbIcsDocnavDos) {
        // A null record maps to null, which domainOldDocnavDos stores as a null entry.
        if ( oldDbIcsDocnavDos == null ) {
            return null;
        }

        IcsDocnavDo icsDocnavDo = new IcsDocnavDo();

        // These four lines carry the renamed fields from the interface's @Mappings, e.g.
        // productVersion goes into productV.
        icsDocnavDo.setProductV( oldDbIcsDocnavDos.getProductVersion() );
        icsDocnavDo.setLibName( oldDbIcsDocnavDos.getResourceLibName() );
        icsDocnavDo.setLang( oldDbIcsDocnavDos.getLanguage() );
        icsDocnavDo.setLibV( oldDbIcsDocnavDos.getResourceLibVersion() );
        // The remaining fields have the same name on both sides and are copied as is.
        icsDocnavDo.setDocId( oldDbIcsDocnavDos.getDocId() );
        icsDocnavDo.setPath( oldDbIcsDocnavDos.getPath() );
        icsDocnavDo.setbUse( oldDbIcsDocnavDos.isbUse() );
        icsDocnavDo.setVerify( oldDbIcsDocnavDos.getVerify() );
        icsDocnavDo.setLibId( oldDbIcsDocnavDos.getLibId() );
        icsDocnavDo.setProjectId( oldDbIcsDocnavDos.getProjectId() );
        icsDocnavDo.setIssueDate( oldDbIcsDocnavDos.getIssueDate() );
        icsDocnavDo.setProductName( oldDbIcsDocnavDos.getProductName() );
        icsDocnavDo.setbUpdate( oldDbIcsDocnavDos.isbUpdate() );
        icsDocnavDo.setIndexProgress( oldDbIcsDocnavDos.getIndexProgress() );
        icsDocnavDo.setLibDeleted( oldDbIcsDocnavDos.isLibDeleted() );
        icsDocnavDo.setProjectid( oldDbIcsDocnavDos.getProjectid() );
        icsDocnavDo.setApptype( oldDbIcsDocnavDos.getApptype() );
        icsDocnavDo.setDocnavId( oldDbIcsDocnavDos.getDocnavId() );
        icsDocnavDo.setDocnavName( oldDbIcsDocnavDos.getDocnavName() );
        icsDocnavDo.setDocnavPath( oldDbIcsDocnavDos.getDocnavPath() );
        icsDocnavDo.setFilterJson( oldDbIcsDocnavDos.getFilterJson() );
        icsDocnavDo.setFilterRelationsJson( oldDbIcsDocnavDos.getFilterRelationsJson() );
        // Each list is copied, so adding to or removing from the target leaves the source list
        // unchanged, though both share the same Map objects; a null source list skips the setter.
        List<Map<String, String>> list = oldDbIcsDocnavDos.getFilterRelationsList();
        if ( list != null ) {
            icsDocnavDo.setFilterRelationsList( new ArrayList<Map<String, String>>( list ) );
        }
        List<Map<String, String>> list1 = oldDbIcsDocnavDos.getFilterList();
        if ( list1 != null ) {
            icsDocnavDo.setFilterList( new ArrayList<Map<String, String>>( list1 ) );
        }

        return icsDocnavDo;
    }

    @Override
    public List<IcsDocnavDo> domainOldDocnavDos(List<OldDbIcsDocnavDo> icsDocnavDos) {
        // Same null rule as domainDtos, with each element passed through domainOldDo.
        if ( icsDocnavDos == null ) {
            return null;
        }

        List<IcsDocnavDo> list = new ArrayList<IcsDocnavDo>( icsDocnavDos.size() );
        for ( OldDbIcsDocnavDo oldDbIcsDocnavDo : icsDocnavDos ) {
            list.add( domainOldDo( oldDbIcsDocnavDo ) );
        }

        return list;
    }

    /**
     * Converts one record for domainDtos; IcsDocnavDo fields other than these six are not carried
     * over.
     */
    protected IcsDocnavDto icsDocnavDoToIcsDocnavDto(IcsDocnavDo icsDocnavDo) {
        if ( icsDocnavDo == null ) {
            return null;
        }

        IcsDocnavDto icsDocnavDto = new IcsDocnavDto();

        icsDocnavDto.setDocId( icsDocnavDo.getDocId() );
        icsDocnavDto.setDocnavId( icsDocnavDo.getDocnavId() );
        icsDocnavDto.setDocnavName( icsDocnavDo.getDocnavName() );
        icsDocnavDto.setDocnavPath( icsDocnavDo.getDocnavPath() );
        icsDocnavDto.setFilterJson( icsDocnavDo.getFilterJson() );
        // filterList is final and has no setter, so the maps are appended to the list the DTO
        // already owns; that list is created with the DTO, so this check passes.
        if ( icsDocnavDto.getFilterList() != null ) {
            List<Map<String, String>> list = icsDocnavDo.getFilterList();
            if ( list != null ) {
                // The maps are shared rather than copied, so a change to one is seen through both
                // the record and the DTO.
                icsDocnavDto.getFilterList().addAll( list );
            }
        }

        return icsDocnavDto;
    }
}
