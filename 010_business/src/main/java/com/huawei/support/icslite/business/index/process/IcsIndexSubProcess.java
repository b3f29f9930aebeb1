/*
 * Runs as a child process that reads task text from its parent, parses it into an HwIcsLibDo and
 * calls IndexFacade.create with the task type hwicstask.
 */
package com.huawei.support.icslite.business.index.process;

import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.LibBaseDo;
import com.huawei.support.icscbb.commonsearch.index.service.IndexFacade;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;

public class IcsIndexSubProcess {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsIndexSubProcess.class);

    private IcsIndexSubProcess() {
    }

    /**
     * Both failure cases, blank input and an unparseable task, are logged and return before any
     * indexing starts.
     */
    public static void main(String[] args) {
        // args is ignored; the input comes from ProcessHelper.
        String taskInfo = ProcessHelper.readParentProcessArgs();
        if (StringUtils.isBlank(taskInfo)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Process args is empty.");
            return;
        }

        // Parses into HwIcsLibDo, not the HdxLibDo used by the other two index processes.
        LibBaseDo libBase = JsonUtils.stringToBean(taskInfo, HwIcsLibDo.class);
        // A null parse is logged here, whereas the Hdx and Vf processes skip it silently.
        if (libBase == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Process args is null.");
            return;
        }

        IndexFacade.create(libBase, "hwicstask");
    }
}
