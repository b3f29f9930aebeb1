/*
 * Entry point of a child process that builds a diff navigation file. It takes its JSON parameters
 * from the parent through ProcessHelper, not from the command line. It parses them into a
 * LibCompareParamDto and passes docId, docPath and naviPath to CompareNaviHelper. Blank input, a
 * null parse result and JSON errors are all logged, and the method then returns without throwing.
 */
package com.huawei.support.icslite.business.libcompare.process;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;
import com.huawei.support.icslite.business.libcompare.dto.LibCompareParamDto;
import com.huawei.support.icslite.business.libcompare.process.helper.CompareNaviHelper;

/**
 * 创建差异文档导航的子进程
 */
public class CompareNaviProcess {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(CompareNaviProcess.class);

    private CompareNaviProcess() {
    }

    /**
     * 创建差异文档导航的子进程入口
     * @param args 父进程的启动参数
     */
    public static void main(String[] args) {
        CodeCCUtils.INSTANCE.infoLog(log, "Compare navi subProcess start...");

        // The parameters come from the parent process, so the args array is not read.
        String createDiffNaviParamJson = ProcessHelper.readParentProcessArgs();
        if (StringUtils.isBlank(createDiffNaviParamJson)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Compare navi subProcess args is empty.");
            return;
        }

        try {
            LibCompareParamDto libCompareParamDto = JsonUtils.stringToBean(createDiffNaviParamJson,
                LibCompareParamDto.class);
            // A parse can succeed and still yield null, so this is checked apart from the
            // exception path.
            if (libCompareParamDto == null) {
                CodeCCUtils.INSTANCE.errorLog(log, "Compare navi subProcess json parse null.");
                return;
            }

            CodeCCUtils.INSTANCE.infoLog(log, "Compare navi subProcess begin to create...");
            // Validation of the paths and the writing of the output are left to the helper.
            CompareNaviHelper.getInstance()
                .createCompareNavi(libCompareParamDto.getDocId(), libCompareParamDto.getDocPath(),
                    libCompareParamDto.getNaviPath());
        } catch (JsonUtils.JsonException e) {
            // Only JSON parsing failures are caught here. Runtime exceptions from the helper
            // propagate and end the process.
            CodeCCUtils.INSTANCE.errorLog(log, "Compare navi subProcess json parse exception.", e);
        }
    }
}
