/*
 * Runs one office-document conversion in a child process: it reads the JSON request the parent
 * passed, parses it into a PreviewDto and creates the output's parent directory. It then copies
 * the request into an OfficeConvertDto tagged with the source file's extension and hands it to
 * ConverterContext.
 */
package com.huawei.support.icslite.business.officepreview.process;

import com.huawei.support.icscbb.convert.converter.office.ConverterContext;
import com.huawei.support.icscbb.convert.dto.OfficeConvertDto;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;
import com.huawei.support.icslite.business.officepreview.dto.PreviewDto;
import com.huawei.support.icslite.business.officepreview.util.PreviewUtils;

import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.BeanUtils;

/**
 * 预览转换子进程
 */
public class PreviewSubProcess {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(PreviewSubProcess.class);

    private PreviewSubProcess() {

    }

    /**
     * 主入口
     *
     * @param args 启动参数
     */
    public static void main(String[] args) {
        String dataJson = ProcessHelper.readParentProcessArgs();
        // 先进行非空判断
        if (StringUtils.isBlank(dataJson)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Process args is empty.");
            return;
        }

        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Into preview process, the dataJson is {0}.", dataJson);
        PreviewDto previewDto = JsonUtils.stringToBean(dataJson, PreviewDto.class);
        // A request that fails to parse ends the process without a log entry.
        if (null == previewDto) {
            return;
        }

        String destPath = previewDto.getDestPath();
        try {
            // A failure to create the directory is only logged, and the conversion still runs.
            FileUtils.forceMkdirParent(FileUtils.getFile(destPath));
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "DestPath:{0} create parent dir is failed.", e, destPath);
        }

        OfficeConvertDto officeConvertDto = new OfficeConvertDto();
        // Copies the properties whose names match between the two DTOs, so fields named
        // differently are not carried over.
        BeanUtils.copyProperties(previewDto, officeConvertDto);
        // The doc type is the text after the last dot of filePath, e.g. "a/report.docx" gives
        // "docx".
        ConverterContext.getInstance().executeConvert(officeConvertDto.setDocType(PreviewUtils.getDocType(previewDto.getFilePath())));
    }
}
