/*
 * Looks up one pid record for a document by delegating to the shared pid pool handler and
 * converting the result to an IcsPidDto through IcsPidConverter. The service is a lazily created
 * singleton reached through getInstance.
 */
package com.huawei.support.icslite.business.pid.service.impl;

import com.huawei.support.icscbb.hwics.common.icspid.service.impl.IcsPidPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.pid.dto.IcsPidDto;
import com.huawei.support.icslite.business.pid.dto.mapper.IcsPidConverter;
import com.huawei.support.icslite.business.pid.service.IcsPidBusinessService;

import org.apache.commons.lang3.StringUtils;

/**
 * ics pid业务service实现
 *
 *
 */
public class IcsPidBusinessServiceHandler implements IcsPidBusinessService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsPidBusinessServiceHandler.class);

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialisation
     * creates exactly one instance without explicit locking.
     */
    private static class IcsPidBusinessServiceHandlerHolder {
        private static final IcsPidBusinessServiceHandler INSTANCE = new IcsPidBusinessServiceHandler();
    }

    private IcsPidBusinessServiceHandler() {
    }

    public static IcsPidBusinessServiceHandler getInstance() {
        return IcsPidBusinessServiceHandler.IcsPidBusinessServiceHandlerHolder.INSTANCE;
    }

    @Override
    public IcsPidDto getPidDto(String docId, String pidId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getPidDto, docId: " + docId + ","
                + "pidId:" + pidId);
        // Both ids are required: a null or empty value returns null before the pool is queried, so
        // callers must handle a null result.
        if (StringUtils.isEmpty(docId) || StringUtils.isEmpty(pidId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId or pidId is null.");
            return null;
        }

        return IcsPidConverter.INSTANCE
                .domainDto(IcsPidPoolServiceHandler.getInstance().getOne(docId, pidId));
    }

}
