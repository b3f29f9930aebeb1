/*
 * Runs in a child JVM as the entry point for one HTML conversion. It reads a JSON payload handed
 * over by the parent process, parses it into an HtmlConvertDto and passes it to
 * HtmlConverter.htmlConvert with a ConvertConfigDo built from "1". When the payload is blank or
 * parses to null, it logs the problem and returns without converting. A JSON parse exception is
 * also logged, and main still returns normally.
 */
package com.huawei.support.icslite.business.docexport.process;

import com.huawei.support.icscbb.convert.converter.HtmlConverter;
import com.huawei.support.icscbb.convert.dto.HtmlConvertDto;
import com.huawei.support.icscbb.convert.entity.ConvertConfigDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;

public class ExportSubProcess {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ExportSubProcess.class);

    /**
     * The private constructor blocks instantiation, so the class is used only through the static
     * main.
     */
    private ExportSubProcess() {

    }

    /**
     * main方法
     *
     * @param args 启动参数
     */
    public static void main(String[] args) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Export subProcess start...");
        // ExportTask writes this JSON with ProcessHelper.writeArg right after it starts this
        // process, so it is the serialized HtmlConvertDto.
        String exportConvertDoJson = ProcessHelper.readParentProcessArgs();
        if (StringUtils.isBlank(exportConvertDoJson)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Export subProcess args is empty.");
            return;
        }
        try {
            HtmlConvertDto htmlConvertDto = JsonUtils.stringToBean(exportConvertDoJson,
                    HtmlConvertDto.class);
            if (htmlConvertDto == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Export subProcess json parse null.");
                return;
            }
            // The value "1" is passed through unchanged to the converter configuration.
            ConvertConfigDo convertConfigDo = new ConvertConfigDo("1");
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Export subProcess begin to convert...");
            HtmlConverter.htmlConvert(htmlConvertDto, convertConfigDo);
        } catch (JsonUtils.JsonException e) {
            // The exception is logged and not rethrown, so a bad payload ends main the same way as
            // a blank one.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Export subProcess json parse exception.", e);
        }
    }
}
