/*
 * Does the work behind IcsMetaValueDao. It parses the meta-value XML entry of a document archive
 * into IcsMetaValueDo records carrying the document's base fields, and writes them to the database
 * in slices through a caller-supplied IcsMetaValueMapper. It reads them back by document id, and
 * the two keyed lookups reuse get and filter its result in memory, so each lookup costs one full
 * read of the document's values. Database exceptions are logged: writes report them as false, and
 * reads as an empty list, an empty set or null.
 */
package com.huawei.support.icscbb.hwics.common.meta.dao;

import com.huawei.support.icscbb.hwics.common.meta.constant.IcsMetaConstants;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueDo;
import com.huawei.support.icscbb.hwics.common.meta.mapper.IcsMetaValueMapper;
import com.huawei.support.icscbb.hwics.common.meta.parse.SaxIcsMetaValue;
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

public class IcsMetaValueDaoHandler implements IcsMetaConstants
{
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger( IcsMetaValueDaoHandler.class );

    private IcsMetaValueDaoHandler() {}

    /**
     * The JVM initializes this holder on the first getInstance call, creating the one instance
     * lazily.
     */
    private static final class IcsMetaValueDaoHandlerHolder
    {
        private static final IcsMetaValueDaoHandler INSTANCE = new IcsMetaValueDaoHandler();
    }

    public static IcsMetaValueDaoHandler getInstance()
    {
        return IcsMetaValueDaoHandlerHolder.INSTANCE;
    }

    /**
     * Creates the table, then the index. The index call is skipped when the table call throws, and
     * caught exceptions are only logged as warnings.
     */
    public void createTb(IcsMetaValueMapper icsMetaValueMapper) {
        try
        {
            icsMetaValueMapper.createTb();
            icsMetaValueMapper.createMetaValueTbIndex();
        }
        catch ( DataIntegrityViolationException | MyBatisSystemException | PersistenceException e )
        {
            CodeCCUtils.INSTANCE.warnLog( LOG, "Table 'ICSMETAVALUE' already exists or create error.", e );
        }
    }

    /**
     * Opens the LIB_META_VALUE entry of the archive at icsBaseDo.getPath(). With no such entry the
     * stream is null and the list stays empty. Each parsed record gets the document's base content
     * through IcsBaseService.setContent. An IOException or SAXException is logged and the list is
     * returned as it stands.
     */
    public List<IcsMetaValueDo> create(IcsBaseDo icsBaseDo) {
        List<IcsMetaValueDo> icsMetaValueList = new ArrayList<>();

        try (InputStream is = ZipFilePool.getInputStream( icsBaseDo.getPath(), LIB_META_VALUE ))
        {
            if ( is != null )
            {
                icsMetaValueList.addAll( create( is ) );
                
                for ( IcsMetaValueDo icsMetaValueDo : icsMetaValueList )
                {
                    IcsBaseService.setContent( icsMetaValueDo, icsBaseDo );
                }
            }
        }
        catch ( IOException | SAXException e )
        {
            CodeCCUtils.INSTANCE.errorLog( LOG, "Create metaValue error.", e );
        }

        return icsMetaValueList;
    }

    /**
     * A new SaxIcsMetaValue handler collects the records during parsing on each call, and they are
     * copied into a fresh list afterwards.
     */
    public List<IcsMetaValueDo> create(InputStream is) throws SAXException {
        SaxIcsMetaValue saxParser = new SaxIcsMetaValue();
        SAXParserUtils.parseXml( is, saxParser );
        List<IcsMetaValueDo> icsMetaValueList = new ArrayList<>();
        saxParser.getIcsMetaValue( icsMetaValueList );
        return icsMetaValueList;
    }

    /**
     * Splits inserts into slices of at most INSERT_MAX rows. With 1500 records, num 0 sends
     * indexes 0-999; num 1000 sends 1000-1499, because 2000 is not below 1500; then num reaches
     * 2000 and the loop ends. Lists under 1000 go in one call. A failed slice is logged and ends
     * the loop without retrying or undoing earlier slices, and the returned flag belongs to the
     * last slice attempted.
     */
    public boolean add(List<IcsMetaValueDo> icsMetaValueList, IcsMetaValueMapper icsMetaValueMapper) {
        boolean isAdd = false;
        int listSize = icsMetaValueList.size();

        if ( listSize >= INSERT_MAX )
        {
            int num = 0;
            while ( num < listSize  )
            {
                if ( num + INSERT_MAX < listSize )
                {
                    isAdd = addIcsMetaValueList(
                        icsMetaValueList.subList( num, num + INSERT_MAX ) , icsMetaValueMapper );
                }
                else
                {
                    isAdd = addIcsMetaValueList( icsMetaValueList.subList( num, listSize ), icsMetaValueMapper );
                }
                if ( !isAdd )
                {
                    CodeCCUtils.INSTANCE.errorLog( LOG, "MetaValueList add fail." );
                    break;
                }
                num += INSERT_MAX;
            }
        }
        else
        {
            isAdd = addIcsMetaValueList( icsMetaValueList, icsMetaValueMapper );
        }

        return isAdd;
    }

    /**
     * Makes one mapper call per list, which may be a subList view backed by the caller's list.
     * Caught database exceptions turn into false.
     */
    private boolean addIcsMetaValueList(List<IcsMetaValueDo> icsMetaValueList, IcsMetaValueMapper icsMetaValueMapper) {
        try
        {
            icsMetaValueMapper.add( icsMetaValueList );
            return true;
        }
        catch ( DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException | PersistenceException e )
        {
            CodeCCUtils.INSTANCE.errorLog( LOG, "Add metaValue error.", e );
            return false;
        }
    }

    public boolean del(String docId, IcsMetaValueMapper icsMetaValueMapper) {
        try
        {
            icsMetaValueMapper.del( docId );
            return true;
        }
        catch ( DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e )
        {
            CodeCCUtils.INSTANCE.errorLog( LOG, "Del metaValue error.", e );
            return false;
        }
    }

    /**
     * updateSeq runs only after delAll returns normally.
     */
    public boolean delAll(IcsMetaValueMapper icsMetaValueMapper) {
        try
        {
            icsMetaValueMapper.delAll();
            icsMetaValueMapper.updateSeq();
            return true;
        }
        catch ( DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e )
        {
            CodeCCUtils.INSTANCE.errorLog( LOG, "Del all metaValue error.", e );
            return false;
        }
    }

    public List<IcsMetaValueDo> get(String docId, IcsMetaValueMapper icsMetaValueMapper) {
        List<IcsMetaValueDo> list = new ArrayList<>();
        try
        {
            list.addAll( icsMetaValueMapper.get( docId ) );
        }
        catch ( DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e )
        {
            CodeCCUtils.INSTANCE.errorLog( LOG, "Get metaValue error.", e );
        }
        return list;
    }

    /**
     * Loads every value of the document with get and keeps those whose getMetaNameId() equals
     * metaNameId, in the order get returned them. A failed read gives an empty list.
     */
    public List<IcsMetaValueDo> getByMetaNameId(String docId, String metaNameId,
        IcsMetaValueMapper icsMetaValueMapper) {
        List<IcsMetaValueDo> list = new ArrayList<>();
        List<IcsMetaValueDo> icsMetaValueList = get( docId, icsMetaValueMapper );

        if ( icsMetaValueList != null ) {
            for ( IcsMetaValueDo icsMetaValue : icsMetaValueList )
            {
                if ( metaNameId.equals( icsMetaValue.getMetaNameId() ) )
                {
                    list.add( icsMetaValue );
                }
            }
        }

        return list;
    }

    /**
     * The HashSet drops repeated document ids.
     */
    public Set<String> getAllDocId(IcsMetaValueMapper icsMetaValueMapper) {
        Set<String> docidSet = new HashSet<>();
        try
        {
            docidSet.addAll( icsMetaValueMapper.getAllDocId() );
        }
        catch ( DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
            | UncategorizedSQLException e )
        {
            CodeCCUtils.INSTANCE.errorLog( LOG, "Get all docId error.", e );
        }
        return docidSet;
    }

    /**
     * Scans the document's values in order and returns the first whose getMetaValueId() equals
     * metaValueId; the break keeps that first match if ids repeat. Returns null when nothing
     * matches, including after a failed read, because get then yields an empty list.
     */
    public IcsMetaValueDo getByDocIdAndMetaValueId(String docId, String metaValueId,
        IcsMetaValueMapper icsMetaValueMapper) {
        IcsMetaValueDo icsMetaValueDo = null;
        List<IcsMetaValueDo> icsMetaValueList = get( docId, icsMetaValueMapper );

        if ( icsMetaValueList != null ) {
            for ( IcsMetaValueDo icsMetaValue : icsMetaValueList )
            {
                if ( metaValueId.equals( icsMetaValue.getMetaValueId() ) )
                {
                    icsMetaValueDo = icsMetaValue;
                    break;
                }
            }
        }

        return icsMetaValueDo;
    }

}
