/*
 * Spring component that offers docnav table operations to the rest of the program. It owns the
 * injected IcsDocnavMapper and passes it with each call to the shared IcsDocnavDaoHandler. The
 * handler does the XML parsing and chunked inserts, and turns the database exceptions it catches
 * into false, empty collections or a log entry.
 */
package com.huawei.support.icscbb.hwics.common.docnav.dao;

import com.huawei.support.icscbb.hwics.common.docnav.constant.IcsDocnavConstants;
import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.mapper.IcsDocnavMapper;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import jakarta.annotation.Resource;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;
import org.xml.sax.SAXException;

@Component
public class IcsDocnavDao implements IcsDocnavConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsDocnavDao.class);

    /**
     * The handler is a process-wide singleton with no instance fields. The mapper is therefore
     * always supplied per call rather than stored in it.
     */
    private final IcsDocnavDaoHandler icsDocnavDaoHandler = IcsDocnavDaoHandler.getInstance();

    @Resource
    private IcsDocnavMapper icsDocnavMapper;

    /**
     * <p>创建表.</p>
     *
     */
    public void createTb() {
        icsDocnavDaoHandler.createTb(icsDocnavMapper);
    }

    /**
     * <p>创建docnav</p>.
     *
     * @param is xml流.
     * @throws SAXException 解析异常
     * @return icsDocnavDo
     */
    public IcsDocnavDo create(InputStream is, List<String> docnaviIdList) throws SAXException {
        // docnaviIdList carries the docnav ids already produced, and the parser receives it; a
        // SAXException from parsing reaches the caller.
        return icsDocnavDaoHandler.create(is, docnaviIdList);
    }

    /**
     * <p>增加docnav多条记录</p>.
     *
     * @param icsDocnavList icsDocnavList
     * @return true/false
     */

    public boolean add(List<IcsDocnavDo> icsDocnavList) {
        // Returns false for a null or empty list; lists of 1000 or more rows are inserted in
        // chunks.
        return icsDocnavDaoHandler.add(icsDocnavList, icsDocnavMapper);
    }

    /**
     * <p>删除docnav</p>.
     *
     * @param docId id号
     * @return true/false
     */
    public boolean del(String docId) {
        // False only when one of the handler's caught database exceptions occurs; other exceptions
        // propagate.
        return icsDocnavDaoHandler.del(docId, icsDocnavMapper);
    }

    /**
     * <p>根据docId号查询唯一的docnav</p>.
     *
     * @param docId id号
     * @return icsDocnavList
     */
    public List<IcsDocnavDo> get(String docId) {
        // Yields an empty list, not null, when the query fails with a caught database exception.
        return icsDocnavDaoHandler.get(docId, icsDocnavMapper);
    }

    /**
     * 获取全表docId.
     *
     * @return 所有的docId
     */
    public Set<String> getAllDocId() {
        // Duplicate docIds collapse into one set entry; a caught query failure yields an empty
        // set.
        return icsDocnavDaoHandler.getAllDocId(icsDocnavMapper);
    }

    public void updateFilterJson(String docId, String docnavId, String filterJson) {
        // Failures are logged and swallowed, so the caller cannot tell whether the update
        // happened.
        icsDocnavDaoHandler.updateFilterJson(docId, docnavId, filterJson, icsDocnavMapper);
    }

}
