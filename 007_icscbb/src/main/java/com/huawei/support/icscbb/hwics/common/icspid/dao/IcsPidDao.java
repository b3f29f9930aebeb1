/*
 * Spring component that forwards each data call to the shared IcsPidDaoHandler singleton and hands
 * it the injected mapper, so callers never hold the mapper themselves. It keeps no state of its
 * own beyond that mapper, and it returns exactly what the handler returns, including false or
 * empty collections on database errors.
 */
package com.huawei.support.icscbb.hwics.common.icspid.dao;

import com.huawei.support.icscbb.hwics.common.icspid.constant.IcsPidConstants;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.mapper.IcsPidMapper;

import jakarta.annotation.Resource;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;
import org.xml.sax.SAXException;

@Component
public class IcsPidDao implements IcsPidConstants {
    /**
     * Injected by the container; every method except create passes it to the handler.
     */
    @Resource
    IcsPidMapper icsPidMapper;

    public void createTb() {
        IcsPidDaoHandler.getInstance().createTb(icsPidMapper);
    }

    /**
     * Only parses the stream. Unlike the handler's IcsBaseDo overload, it copies no base content
     * into the results and writes nothing to the database.
     */
    public List<IcsPidDo> create(InputStream inputStream) throws SAXException {
        return IcsPidDaoHandler.getInstance().create(inputStream);
    }

    public boolean add(List<IcsPidDo> icsPidList) {
        return IcsPidDaoHandler.getInstance().add(icsPidMapper, icsPidList);
    }

    public boolean del(String docId) {
        return IcsPidDaoHandler.getInstance().del(icsPidMapper, docId);
    }

    public List<IcsPidDo> get(String docId) {
        return IcsPidDaoHandler.getInstance().get(icsPidMapper, docId);
    }

    /**
     * The handler wraps metaName in double quotes before it queries.
     */
    public List<IcsPidDo> getbyMetaName(String docId, String metaName) {
        return IcsPidDaoHandler.getInstance().getbyMetaName(icsPidMapper, docId, metaName);
    }

    public List<IcsPidDo> getbyMetaValue(String docId, String metaValue) {
        return IcsPidDaoHandler.getInstance().getbyMetaValue(icsPidMapper, docId, metaValue);
    }

    public List<IcsPidDo> getAll(String docId, int start, int len) {
        return IcsPidDaoHandler.getInstance().getAll(icsPidMapper, docId, start, len);
    }

    public Set<String> getAllDocId() {
        return IcsPidDaoHandler.getInstance().getAllDocId(icsPidMapper);
    }

}
