/*
 * Entry point of the comparison child process. It reads its JSON parameters from the parent
 * through ProcessHelper and parses them into a LibCompareParamDto. It then sends the work down one
 * of two paths by compare type: the LIB type goes to the ICS PID comparison in
 * LibCompareNaviDaoHandler, and every other type goes to LibCompareHelper. Empty input and parse
 * problems are logged, and the method returns early.
 */
package com.huawei.support.icslite.business.libcompare.process;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;
import com.huawei.support.icslite.business.libcompare.constant.LibCompareConstants;
import com.huawei.support.icslite.business.libcompare.dao.LibCompareNaviDaoHandler;
import com.huawei.support.icslite.business.libcompare.dto.LibCompareParamDto;
import com.huawei.support.icslite.business.libcompare.process.helper.LibCompareHelper;

/**
 * 文档对比功能的子进程
 */
public class LibCompareProcess {
    /**
     * Shared by every log call in main.
     */
    private static final CommonLogger log = CommonLoggerFactory.getLogger(LibCompareProcess.class);

    private LibCompareProcess() {}

    /**
     * 文档对比功能的子进程入口
     * @param args 父进程的启动参数
     */
    public static void main(String[] args) {
        CodeCCUtils.INSTANCE.infoLog(log, "LibCompare subProcess start...");

        // 从父进程获取启动参数
        String libCompareParamsJson = ProcessHelper.readParentProcessArgs();
        // Blank or absent input stops the process before any parsing.
        if (StringUtils.isBlank(libCompareParamsJson)) {
            CodeCCUtils.INSTANCE.errorLog(log, "LibCompare subProcess args is empty.");
            return;
        }

        try {
            // Parsing failure throws JsonUtils.JsonException, which is handled in the catch below.
            LibCompareParamDto libCompareParamDto = JsonUtils.stringToBean(libCompareParamsJson,
                LibCompareParamDto.class);
            if (libCompareParamDto == null) {
                CodeCCUtils.INSTANCE.errorLog(log, "LibCompare subProcess json parse null.");
                return;
            }

            CodeCCUtils.INSTANCE.infoLog(log, "LibCompare subProcess begin to compare...");

            // LIB类型的比较走ICS PID的比较，其余走文档比较
            if (StringUtils.equalsIgnoreCase(libCompareParamDto.getCompareType(),
                    LibCompareConstants.ICS_COMPARE_TYPE_LIB)) {
                // The type test ignores case, so "lib" and "LIB" both take this branch.
                LibCompareNaviDaoHandler.startCompareIcsPid(libCompareParamDto);
            } else {
                // Any other compare type, including null, falls through to the document
                // comparison.
                LibCompareHelper.getInstance().startLibCompare(libCompareParamDto);
            }
        } catch (JsonUtils.JsonException e) {
            // Only JSON parse failures are caught. Exceptions thrown by either comparison path are
            // not handled here.
            CodeCCUtils.INSTANCE.errorLog(log, "LibCompare subProcess json parse exception.", e);
        }
    }
}
