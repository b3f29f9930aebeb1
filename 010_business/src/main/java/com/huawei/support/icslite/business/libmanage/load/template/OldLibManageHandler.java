/*
 * Supplies the old-library template with consumers that check each existing HDX or ICS record
 * again and restore its index progress. The progress map is fetched from the dependency singleton
 * when consumeHdx or consumeIcs is called, not when the consumer runs. Every list the consumer
 * processes therefore uses the same map reference.
 */
package com.huawei.support.icslite.business.libmanage.load.template;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icslite.business.libmanage.dependency.LibManageDependency;
import com.huawei.support.icslite.business.libmanage.load.service.impl.HdxLibManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.load.service.impl.IcsLibManageServiceHandler;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class OldLibManageHandler extends OldLibTemplateHandler {

    private OldLibManageHandler() {
    }

    public static OldLibManageHandler getInstance() {
        return OldLibManageHandlerHolder.INSTANCE;
    }

    @Override
    public Consumer<List<HdxContentDo>> consumeHdx() {
        // Fetched once per call to consumeHdx and captured by the returned lambda.
        Map<String, String> hdxIndexProgressMap = LibManageDependency.getInstance().getHdxIndexProgress();
        return hdxContentDos -> hdxContentDos.forEach(hdxContentDo -> {
            // The old-record check runs before the index progress is set, record by record, in
            // list order.
            HdxLibManageServiceHandler.getInstance().checkOldHdx(hdxContentDo);
            // 设置Hdx索引进程
            HdxLibManageServiceHandler.getInstance().setHdxIndexProgress(hdxContentDo, hdxIndexProgressMap);
        });
    }

    @Override
    public Consumer<List<IcsContentDo>> consumeIcs() {
        // Fetched once per call to consumeIcs; the ICS map is separate from the HDX one.
        Map<String, String> icsIndexProgressMap = LibManageDependency.getInstance().getIcsIndexProgress();
        return icsContentDos -> icsContentDos.forEach(icsContentDo -> {
            // As with HDX, each ICS record is checked first and then given its entry from the
            // captured progress map.
            IcsLibManageServiceHandler.getInstance().checkOldIcs(icsContentDo);
            // 设置Ics索引进程
            IcsLibManageServiceHandler.getInstance().setIcsIndexProgress(icsContentDo, icsIndexProgressMap);
        });
    }

    private static class OldLibManageHandlerHolder {

        private static final OldLibManageHandler INSTANCE = new OldLibManageHandler();
    }
}
