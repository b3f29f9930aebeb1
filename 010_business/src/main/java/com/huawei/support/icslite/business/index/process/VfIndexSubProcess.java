/*
 * Runs as a child process that reads task text from its parent, parses it into an HdxLibDo and
 * indexes it with the task type vftask.
 */
package com.huawei.support.icslite.business.index.process;

import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.LibBaseDo;
import com.huawei.support.icscbb.commonsearch.index.service.IndexFacade;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;

public class VfIndexSubProcess {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(VfIndexSubProcess.class);

    private VfIndexSubProcess() {
    }

    /**
     * Follows the same steps as HdxIndexSubProcess; only the log message and the task type string
     * differ.
     */
    public static void main(String[] args) {
        String taskArgsStr = ProcessHelper.readParentProcessArgs();
        // A blank or whitespace-only input is logged and no index is created.
        if (StringUtils.isBlank(taskArgsStr)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Virtual folder index task process args is empty.");
            return;
        }

        LibBaseDo libBase = JsonUtils.stringToBean(taskArgsStr, HdxLibDo.class);
        // A null parse result is skipped without any log entry, so the process simply exits.
        if (libBase != null) {
            IndexFacade.create(libBase, "vftask");
        }
    }
}
