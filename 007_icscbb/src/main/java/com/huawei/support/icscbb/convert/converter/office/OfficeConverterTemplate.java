/*
 * Fixes the order of every conversion: apply the license text, register the fonts directory, then
 * open the source and pass it to the subclass's HTML conversion. When libPath is non-blank, the
 * source is read through ZipFilePool with libPath and filePath. Otherwise it is opened as a plain
 * file. Subclasses supply only the three library-specific steps. The template opens and closes the
 * source stream and turns I/O and other exceptions from opening or converting into error log
 * entries instead of rethrowing them.
 */
package com.huawei.support.icscbb.convert.converter.office;

import com.huawei.support.icscbb.convert.dto.OfficeConvertDto;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.ZipFilePool;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Office转换模板
 */
public abstract class OfficeConverterTemplate {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(OfficeConverterTemplate.class);

    /**
     * 开始转换
     *
     * @param officeConvertDto 转换数据DTO
     */
    protected final void doConvert(OfficeConvertDto officeConvertDto) {
        // 初始化license
        initLicense(officeConvertDto.getLicenseContent());
        // 初始化字体
        setFontsDir(officeConvertDto.getFontsDir());
        // 转换
        startConvert(officeConvertDto.getLibPath(), officeConvertDto.getFilePath(), officeConvertDto.getDestPath());
    }

    /**
     * Blank license content skips licensing entirely, so the library keeps whatever licensing
     * state it already had. The text is encoded as UTF-8 into an in-memory stream, and the
     * IOException catch exists because the try-with-resources close is declared to throw it.
     */
    private void initLicense(String licenseContent) {
        if (StringUtils.isBlank(licenseContent)) {
            return;
        }
        try (InputStream licenseStream = new ByteArrayInputStream(
                licenseContent.getBytes(StandardCharsets.UTF_8))) {
            // 初始化license
            initializeLicense(licenseStream);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get licenseStream exception.", e);
        }
    }

    private void startConvert(String libPath, String filePath, String destPath) {
        CodeCCUtils.INSTANCE.infoLog(LOG, "Start convert {0} to {1}.", filePath, destPath);
        // A non-blank libPath selects the ZipFilePool source, and a blank or null one selects the
        // plain file. The "End convert" log is written even when conversion failed, because both
        // branches catch their own exceptions.
        if (StringUtils.isNotBlank(libPath)) {
            startLibConvert(libPath, filePath, destPath);
        } else {
            startConvert(filePath, destPath);
        }
        CodeCCUtils.INSTANCE.infoLog(LOG, "End convert {0} to {1}.", filePath, destPath);
    }

    private void startLibConvert(String libPath, String filePath, String destPath) {
        // The stream is closed only after convertToHtml returns, so subclasses must read the
        // source fully inside that call and do not need to close it.
        try (InputStream sourceInputStream = ZipFilePool.getInputStream(libPath,
                filePath)) {
            convertToHtml(sourceInputStream, destPath);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "ZipFilePool.getInputStream has ioException.", e);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "ZipFilePool.getInputStream is error.", e);
        }
    }

    /**
     * This two-argument overload reads a plain file. FileUtils.openInputStream throws an
     * IOException when the file is missing, is a directory or cannot be read, and that error ends
     * in the log entry below.
     */
    private void startConvert(String filePath, String destPath) {
        try (FileInputStream sourceInputStream = FileUtils.openInputStream(
                FileUtils.getFile(filePath))) {
            convertToHtml(sourceInputStream, destPath);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "FileUtils.openInputStream has ioException.", e);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "FileUtils.openInputStream is error.", e);
        }
    }

    /**
     * 设置字体
     *
     * @param fontsDir 字体目录
     */
    protected abstract void setFontsDir(String fontsDir);

    /**
     * 转换成html格式
     *
     * @param sourceInputStream 源文件输入流
     * @param destPath          目标文件地址
     */
    protected abstract void convertToHtml(InputStream sourceInputStream, String destPath);

    /**
     * 初始化
     *
     * @param licenseStream license输入流
     */
    protected abstract void initializeLicense(InputStream licenseStream);
}
