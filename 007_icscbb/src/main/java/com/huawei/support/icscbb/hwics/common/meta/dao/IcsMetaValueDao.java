/*
 * Spring component that gives the rest of the program access to meta values. Each method forwards
 * to the singleton IcsMetaValueDaoHandler and passes the injected IcsMetaValueMapper to every
 * operation that reads or writes the database. Besides the create, add, delete and read calls it
 * shares with the meta-name side, it offers two lookups that load all values of a document and
 * filter them in memory.
 */
package com.huawei.support.icscbb.hwics.common.meta.dao;

import com.huawei.support.icscbb.hwics.common.meta.constant.IcsMetaConstants;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueDo;
import com.huawei.support.icscbb.hwics.common.meta.mapper.IcsMetaValueMapper;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.xml.sax.SAXException;

@Component
public class IcsMetaValueDao implements IcsMetaConstants
{
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger( IcsMetaValueDao.class );

    private final IcsMetaValueDaoHandler icsMetaValueDaoHandler = IcsMetaValueDaoHandler
        .getInstance();

    @Autowired
    private IcsMetaValueMapper icsMetaValueMapper;

    public void createTb() {
        this.icsMetaValueDaoHandler.createTb( this.icsMetaValueMapper );
    }

    public List<IcsMetaValueDo> create(IcsBaseDo icsBaseDo) {
        return this.icsMetaValueDaoHandler.create( icsBaseDo );
    }

    public List<IcsMetaValueDo> create(InputStream is) throws SAXException {
        return this.icsMetaValueDaoHandler.create( is );
    }
    
    /**
     * Returns false as soon as any insert slice fails.
     */
    public boolean add(List<IcsMetaValueDo> icsMetaValueList) {
        return this.icsMetaValueDaoHandler.add( icsMetaValueList, this.icsMetaValueMapper );
    }

    public boolean del(String docId) {
        return this.icsMetaValueDaoHandler.del( docId, this.icsMetaValueMapper );
    }

    public List<IcsMetaValueDo> get(String docId) {
        return this.icsMetaValueDaoHandler.get( docId, this.icsMetaValueMapper );
    }

    /**
     * Returns the document's values whose meta-name id equals metaNameId. An empty list means
     * either no match or a failed read.
     */
    public List<IcsMetaValueDo> getByMetaNameId(String docId, String metaNameId) {
        return this.icsMetaValueDaoHandler.getByMetaNameId( docId, metaNameId, this.icsMetaValueMapper );
    }

    public Set<String> getAllDocId() {
        return this.icsMetaValueDaoHandler.getAllDocId( this.icsMetaValueMapper );
    }

    /**
     * Returns the first value of the document with that value id, or null when none matches or the
     * read fails.
     */
    public IcsMetaValueDo getByDocIdAndMetaValueId(String docId, String metaValueId) {
        return this.icsMetaValueDaoHandler.getByDocIdAndMetaValueId( docId, metaValueId, this.icsMetaValueMapper );
    }

}
