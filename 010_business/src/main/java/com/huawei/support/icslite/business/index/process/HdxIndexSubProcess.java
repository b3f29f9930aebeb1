/*
 * Runs as a child process that reads task text from its parent, parses it into an HdxLibDo and
 * passes it to IndexFacade.create with the task type hdxtask. Blank input is logged and the
 * process returns without indexing.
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

/**
 * HDX索引子进程类.
 */
public class HdxIndexSubProcess {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxIndexSubProcess.class);

    private HdxIndexSubProcess() {
    }

    /**
     * 子进程入口,读取父进程传入的任务信息并创建HDX索引.
     *
     * @param args 传入参数
     */
    public static void main(String[] args) {
        // The args array is not read; the task arrives through ProcessHelper.
        String taskInfo = ProcessHelper.readParentProcessArgs();
        if (StringUtils.isBlank(taskInfo)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Process args is empty.");
            return;
        }

        // The result is held as LibBaseDo, the type handed to IndexFacade.create.
        LibBaseDo libBase = JsonUtils.stringToBean(taskInfo, HdxLibDo.class);
        // A null parse result ends the process without any log entry, unlike the blank case above.
        if (libBase != null) {
            // VfIndexSubProcess parses the same HdxLibDo class but passes vftask instead.
            IndexFacade.create(libBase, "hdxtask");
        }
    }
}
