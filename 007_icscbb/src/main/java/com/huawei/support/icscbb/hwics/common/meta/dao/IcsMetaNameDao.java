/*
 * Spring component that exposes meta-name operations by forwarding each call to the shared
 * IcsMetaNameDaoHandler singleton. It hands the handler the injected IcsMetaNameMapper wherever
 * database access is needed. The two create methods only parse XML and never touch the mapper.
 */
package com.huawei.support.icscbb.hwics.common.meta.dao;

import com.huawei.support.icscbb.hwics.common.meta.constant.IcsMetaConstants;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaNameDo;
import com.huawei.support.icscbb.hwics.common.meta.mapper.IcsMetaNameMapper;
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
public class IcsMetaNameDao implements IcsMetaConstants
{
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger( IcsMetaNameDao.class );

    /**
     * The handler is a singleton with no per-call state, so every value a call needs comes from
     * its arguments.
     */
    private final IcsMetaNameDaoHandler icsMetaNameDaoHandler = IcsMetaNameDaoHandler
        .getInstance();

    @Autowired
    private IcsMetaNameMapper metaNameMapper;

    /**
     * Creates the table and then its index. Failures are logged as warnings and are not thrown.
     */
    public void createTb() {
        this.icsMetaNameDaoHandler.createTb( this.metaNameMapper );
    }

    public List<IcsMetaNameDo> create(IcsBaseDo icsBaseDo) {
        return this.icsMetaNameDaoHandler.create( icsBaseDo );
    }

    public List<IcsMetaNameDo> create(InputStream is) throws SAXException {
        return this.icsMetaNameDaoHandler.create( is );
    }
    
    /**
     * Returns false as soon as one batch insert fails. See the handler for how the list is split
     * into batches.
     */
    public boolean add(List<IcsMetaNameDo> metaNameList) {
        return this.icsMetaNameDaoHandler.add( metaNameList, this.metaNameMapper );
    }

    public boolean del(String docId) {
        return this.icsMetaNameDaoHandler.del( docId, this.metaNameMapper );
    }

    public List<IcsMetaNameDo> get(String docId) {
        return this.icsMetaNameDaoHandler.get( docId, this.metaNameMapper );
    }

    public Set<String> getAllDocId() {
        return this.icsMetaNameDaoHandler.getAllDocId( this.metaNameMapper );
    }

}
