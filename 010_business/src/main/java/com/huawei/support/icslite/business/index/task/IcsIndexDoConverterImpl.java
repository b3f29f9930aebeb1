/*
 * Implements IcsIndexDoConverter with plain getter-to-setter copies that follow the interface's
 * annotations field by field. The class name, the interface name plus Impl, is the name
 * MapStruct's Mappers.getMapper looks for when it fills INSTANCE. Each method returns null for
 * null input and otherwise builds a new object.
 */
package com.huawei.support.icslite.business.index.task;

import com.huawei.support.icscbb.commonsearch.searchdb.dto.IcsIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.OldDbIcsIndexDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;

import java.util.ArrayList;
import java.util.List;

public class IcsIndexDoConverterImpl implements IcsIndexDoConverter {
    @Override
    public IcsIndexDo contentDto2do(IcsContentDo icsContentDo) {
        // Null input gives null output, so callers must check the result.
        if ( icsContentDo == null ) {
            return null;
        }

        IcsIndexDo icsIndexDo = new IcsIndexDo();

        // The fields set here skip id, state, indexDir, refDocId, errMessage, createTime and
        // processRate, matching the ignored targets. Those fields keep whatever IcsIndexDo has by
        // default.
        icsIndexDo.setProductVersion( icsContentDo.getProductV() );
        icsIndexDo.setLanguage( icsContentDo.getLang() );
        icsIndexDo.setProjectId( icsContentDo.getProjectid() );
        icsIndexDo.setDocId( icsContentDo.getDocId() );
        icsIndexDo.setProductName( icsContentDo.getProductName() );
        icsIndexDo.setLibType( icsContentDo.getLibType() );
        icsIndexDo.setIssueDate( icsContentDo.getIssueDate() );
        icsIndexDo.setPath( icsContentDo.getPath() );

        return icsIndexDo;
    }

    @Override
    public IcsIndexDo domainOldDo(OldDbIcsIndexDo oldDbIcsIndexDo) {
        if ( oldDbIcsIndexDo == null ) {
            return null;
        }

        IcsIndexDo icsIndexDo = new IcsIndexDo();

        // The first six setters take renamed old columns. The rest copy fields with matching
        // names, so every listed column carries over.
        icsIndexDo.setState( oldDbIcsIndexDo.getStatu() );
        icsIndexDo.setLanguage( oldDbIcsIndexDo.getLang() );
        icsIndexDo.setErrMessage( oldDbIcsIndexDo.getErrmsg() );
        icsIndexDo.setCreateTime( oldDbIcsIndexDo.getLastmodifytime() );
        icsIndexDo.setProductVersion( oldDbIcsIndexDo.getProductv() );
        icsIndexDo.setLibType( oldDbIcsIndexDo.getDoctype() );
        icsIndexDo.setDocId( oldDbIcsIndexDo.getDocId() );
        icsIndexDo.setRefDocId( oldDbIcsIndexDo.getRefDocId() );
        icsIndexDo.setIndexDir( oldDbIcsIndexDo.getIndexDir() );
        icsIndexDo.setId( oldDbIcsIndexDo.getId() );
        icsIndexDo.setProjectId( oldDbIcsIndexDo.getProjectId() );
        icsIndexDo.setProductName( oldDbIcsIndexDo.getProductName() );
        icsIndexDo.setIssueDate( oldDbIcsIndexDo.getIssueDate() );
        icsIndexDo.setPath( oldDbIcsIndexDo.getPath() );
        icsIndexDo.setProcessRate( oldDbIcsIndexDo.getProcessRate() );

        return icsIndexDo;
    }

    @Override
    public List<IcsIndexDo> domainOldIndexDos(List<OldDbIcsIndexDo> oldDbIcsIndexDos) {
        if ( oldDbIcsIndexDos == null ) {
            return null;
        }

        // The list is presized to the input. It keeps the input's order and length, and a null
        // element yields a null entry because domainOldDo returns null for it.
        List<IcsIndexDo> list = new ArrayList<IcsIndexDo>( oldDbIcsIndexDos.size() );
        for ( OldDbIcsIndexDo oldDbIcsIndexDo : oldDbIcsIndexDos ) {
            list.add( domainOldDo( oldDbIcsIndexDo ) );
        }

        return list;
    }
}
