/*
 * Runs as a child process that reads a JSON task from its parent, maps it to an HtmlConvertDto and
 * passes it to HtmlConverter.htmlConvert for PDF output. Blank input or an unmappable payload ends
 * the run early with only an error log. Any exception is caught and logged, so main always returns
 * normally.
 */
package com.huawei.support.icscbb.convert.converter.process;

import com.huawei.support.icscbb.convert.converter.HtmlConverter;
import com.huawei.support.icscbb.convert.dto.HtmlConvertDto;
import com.huawei.support.icscbb.convert.util.ProcessUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * HtmlToPdfProcess
 *
 */
public class HtmlToPdfProcess {

    /**
     * CommonLogger
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HtmlToPdfProcess.class);

    /**
     * 主函数
     *
     * @param args 请求参数
     */
    public static void main(String[] args) {
        try {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Start HtmlToPdfSubProcess.");

            // 获取阶段参数
            String taskInfo = ProcessUtils.readParentProcessArgs();
            // The arguments arrive as one JSON string; a null, empty or whitespace-only value
            // stops the run before any parsing.
            if (StringUtils.isBlank(taskInfo)) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Process args is empty.");
                return;
            }
            // 参数中含授权信息，不输出到日志
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Process args received.");

            // 参数转换
            HtmlConvertDto htmlConvertDto = JsonUtils.stringToBean(taskInfo, HtmlConvertDto.class);
            // The mapping result is checked here because a null DTO must never reach the
            // converter.
            if (Objects.isNull(htmlConvertDto)) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Process args is null.");
                return;
            }

            // 转化为pdf
            HtmlConverter.htmlConvert(htmlConvertDto);
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "End HtmlToPdfSubProcess.");
        } catch (Exception e) {
            // Failures show up only in the log, since nothing is rethrown from main.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Exec HtmlToPdfSubProcess error: ", e);
        }
    }
}
