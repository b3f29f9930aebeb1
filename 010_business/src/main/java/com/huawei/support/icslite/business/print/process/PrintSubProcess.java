package com.huawei.support.icslite.business.print.process;

import com.huawei.support.icscbb.convert.converter.HtmlConverter;
import com.huawei.support.icscbb.convert.dto.HtmlConvertDto;
import com.huawei.support.icscbb.convert.entity.ConvertConfigDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;

import lombok.Generated;

/**
 * 打印子进程，用于转换打印页面
 */
public class PrintSubProcess {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(PrintSubProcess.class);

    private PrintSubProcess() {

    }

    /**
     * 打印子进程
     *
     * @param args args
     */
    public static void main(String[] args) {
        CodeCCUtils.INSTANCE.infoLog(log, "Print subProcess start...");
        String printConvertDoJson = ProcessHelper.readParentProcessArgs();
        if (StringUtils.isBlank(printConvertDoJson)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Print subProcess args is empty.");
            return;
        }

        try {
            HtmlConvertDto htmlConvertDto = JsonUtils.stringToBean(printConvertDoJson,
                    HtmlConvertDto.class);
            if (htmlConvertDto == null) {
                CodeCCUtils.INSTANCE.errorLog(log, "Print subProcess json parse null.");
                return;
            }

            ConvertConfigDo convertConfigDo = new ConvertConfigDo("1");
            CodeCCUtils.INSTANCE.infoLog(log, "Print subProcess begin to convert...");

            HtmlConverter.htmlConvert(htmlConvertDto, convertConfigDo);
        } catch (JsonUtils.JsonException exception) {
            CodeCCUtils.INSTANCE.errorLog(log, "Print subProcess json parse exception.", exception);
        }
    }
}
