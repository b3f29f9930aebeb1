/*
 * Does the work behind IcsMetaNameDao. It builds meta-name records by SAX-parsing the meta-name
 * XML entry of a document archive and copying the document's base fields into each record. It then
 * stores, deletes and reads those records through an IcsMetaNameMapper that the caller supplies.
 * Database exceptions are logged instead of thrown: writes report them as false, and reads return
 * an empty list or set, so an empty result can also mean a failure.
 */
package com.huawei.support.icscbb.hwics.common.meta.dao;

import com.huawei.support.icscbb.hwics.common.meta.constant.IcsMetaConstants;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaNameDo;
import com.huawei.support.icscbb.hwics.common.meta.mapper.IcsMetaNameMapper;
import com.huawei.support.icscbb.hwics.common.meta.parse.SaxIcsMetaName;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;
import com.huawei.support.icscbb.util.libentity.service.IcsBaseService;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.xml.sax.SAXException;

public class IcsMetaNameDaoHandler implements IcsMetaConstants
{
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger( IcsMetaNameDaoHandler.class );

    private IcsMetaNameDaoHandler() {}

    /**
     * The JVM initializes this holder class only on the first getInstance call, which creates the
     * single instance lazily without any explicit synchronization in this code.
     */
    private static final class IcsMetaNameDaoHandlerHolder
    {
        private static final IcsMetaNameDaoHandler INSTANCE = new IcsMetaNameDaoHandler();
    }

    public static IcsMetaNameDaoHandler getInstance()
    {
        return IcsMetaNameDaoHandlerHolder.INSTANCE;
    }

    /**
     * The index call runs only after the table call returns normally, so it is skipped when the
     * table call throws. Caught exceptions are logged as warnings and are not rethrown.
     */
    public void createTb(IcsMetaNameMapper metaNameMapper) {
        try
        {
            metaNameMapper.createTb();
            metaNameMapper.createMetaNameTbIndex();
        }
        catch ( DataIntegrityViolationException | MyBatisSystemException | PersistenceException e )
        {
            CodeCCUtils.INSTANCE.warnLog( LOG, "Table 'ICSMETANAME' already exists or create error.", e );
        }
    }

    /**
     * Reads the LIB_META_NAME entry from the archive at icsBaseDo.getPath(). A missing entry gives
     * a null stream and an empty list. Each parsed record gets the document's base content through
     * IcsBaseService.setContent. On an IOException or SAXException the error is logged and the
     * list is returned as it stands, which is empty if parsing failed.
     */
    public List<IcsMetaNameDo> create(IcsBaseDo icsBaseDo) {
        List<IcsMetaNameDo> icsMetaNameList = new ArrayList<>();

        try (InputStream is = ZipFilePool.getInputStream( icsBaseDo.getPath(), LIB_META_NAME ))
        {
            if ( is != null )
            {
                icsMetaNameList.addAll( create( is ) );

                for ( IcsMetaNameDo icsMetaNameDo : icsMetaNameList )
                {
                    IcsBaseService.setContent( icsMetaNameDo, icsBaseDo );
                }
            }
        }
        catch ( IOException | SAXException e )
        {
            CodeCCUtils.INSTANCE.errorLog( LOG, "Create metaName error.", e );
        }

        return icsMetaNameList;
    }

    /**
     * Parses the whole stream with a fresh SaxIcsMetaName handler, then has that handler copy the
     * records it collected into a new list.
     */
    public List<IcsMetaNameDo> create(InputStream is) throws SAXException {
        SaxIcsMetaName saxParser = new SaxIcsMetaName();
        SAXParserUtils.parseXml( is, saxParser );
        List<IcsMetaNameDo> icsMetaNameList = new ArrayList<>();
        saxParser.getIcsMetaName( icsMetaNameList );
        return icsMetaNameList;
    }

    /**
     * Inserts in slices of INSERT_MAX rows. For 2500 records the mapper receives indexes 0-999,
     * 1000-1999 and 2000-2499. Exactly 1000 records go in one call, and fewer, including none, go
     * in a single call with the whole list. The first failing slice is logged and ends the loop,
     * so later slices are not attempted and earlier ones are not undone here. The returned value
     * is that of the last slice tried.
     */
    public boolean add(List<IcsMetaNameDo> metaNameList, IcsMetaNameMapper metaNameMapper) {
        int listSize = metaNameList.size();
        boolean isAdd = false;
        if ( listSize >= INSERT_MAX )
        {
            int num = 0;
            while ( true )
            {
                if ( num >= listSize )
                {
                    break;
                }
                if ( num + INSERT_MAX < listSize )
                {
                    isAdd = addIcsMetaNameList( metaNameList.subList( num, num + INSERT_MAX ), metaNameMapper );
                }
                else
                {
                    isAdd = addIcsMetaNameList( metaNameList.subList( num, listSize ), metaNameMapper );
                }
                if ( !isAdd )
                {
                    CodeCCUtils.INSTANCE.errorLog( LOG, "Ics metaValueList add fail." );
                    break;
                }
                num += INSERT_MAX;
            }
        }
        else
        {
            isAdd = addIcsMetaNameList( metaNameList, metaNameMapper );
        }
        return isAdd;
    }

    /**
     * Sends the list, which may be a subList view of the caller's list, to the mapper in one call.
     * Any caught database exception becomes false.
     */
    private boolean addIcsMetaNameList(List<IcsMetaNameDo> metaNameList, IcsMetaNameMapper metaNameMapper) {
        try
        {
            metaNameMapper.add( metaNameList );
            return true;
        }
        catch ( DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException | PersistenceException e )
        {
            CodeCCUtils.INSTANCE.errorLog( LOG, "Add metaName error.", e );
            return false;
        }
    }

    public boolean del(String doucId, IcsMetaNameMapper metaNameMapper) {
        try
        {
            metaNameMapper.del( doucId );
            return true;
        }
        catch ( DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e )
        {
            CodeCCUtils.INSTANCE.errorLog( LOG, "Del error.", e );
            return false;
        }
    }

    /**
     * updateSeq runs only when delAll returns normally.
     */
    public boolean delAll(IcsMetaNameMapper metaNameMapper) {
        try
        {
            metaNameMapper.delAll();
            metaNameMapper.updateSeq();
            return true;
        }
        catch ( DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e )
        {
            CodeCCUtils.INSTANCE.errorLog( LOG, "Del all  metaName error.", e );
            return false;
        }
    }

    public List<IcsMetaNameDo> get(String docId, IcsMetaNameMapper metaNameMapper) {
        List<IcsMetaNameDo> list = new ArrayList<>();
        try
        {
            list.addAll( metaNameMapper.get( docId ) );
        }
        catch ( DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e )
        {
            CodeCCUtils.INSTANCE.errorLog( LOG, "Get metaName error.", e );
        }
        return list;
    }

    /**
     * Collecting into a HashSet keeps each document id only once, whatever the mapper returns.
     */
    public Set<String> getAllDocId(IcsMetaNameMapper metaNameMapper) {
        Set<String> docidSet = new HashSet<>();
        try
        {
            docidSet.addAll( metaNameMapper.getAllDocId() );
        }
        catch ( DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e )
        {
            CodeCCUtils.INSTANCE.errorLog( LOG, "Get all docId error.", e );
        }
        return docidSet;
    }
}
