/*
 * Converts an Office document to an HTML preview and serves the cached result. Progress is
 * recorded as a status code on a cache record keyed by docId and topicId. convertToHtml marks the
 * record as converting, gets a license and runs the converter into the DTO's destination path. It
 * then hands off to handlerCacheFile, which moves that output to the cache path and records either
 * success or a failure code. getOfficeTopicSourceView reads that status later: success opens the
 * cached HTML, a license failure returns message text, and any other status gives null.
 */
package com.huawei.support.icslite.business.virtualfolder.handler;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docexport.serviceimpl.AsposeServiceHandler;
import com.huawei.support.icslite.business.officepreview.handler.PreviewHandler;
import com.huawei.support.icslite.business.virtualfolder.constant.VirtualFolderNaviConstants;
import com.huawei.support.icslite.business.virtualfolder.dto.OfficePreviewDto;
import com.huawei.support.icslite.business.virtualfolder.util.VirtualFolderUtils;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderOfficeCacheDo;
import com.huawei.support.icslite.virtualfolder.service.impl.VirtualFolderServiceHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.springframework.lang.Nullable;

/**
 * office预览Handler
 */
public class OfficePreviewHandler {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(OfficePreviewHandler.class);

    /**
     * Office预览有异常时，高度上边距
     */
    private static final String ERROR_MAG_TOP_GAP = "40%";

    /**
     * Read once, when the class is initialized. getOfficeTopicSourceView uses it as a format
     * pattern and passes ERROR_MAG_TOP_GAP as its argument.
     */
    private static final String LICENSE_ERROR_MSG = I18nResources.INSTANCE.getValueByKey("doc.preview.license.error.msg.tip");

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization ensures it is created once even under concurrent callers.
     */
    private static class OfficePreviewHandlerHolder {
        private static final OfficePreviewHandler INSTANCE = new OfficePreviewHandler();
    }

    /**
     * 获取OfficePreviewHandler单例
     *
     * @return OfficePreviewHandler单例
     */
    public static OfficePreviewHandler getInstance() {
        return OfficePreviewHandlerHolder.INSTANCE;
    }

    /**
     * 转换为HTML文件
     *
     * @param officePreviewDto Office预览DTO
     */
    public void convertToHtml(OfficePreviewDto officePreviewDto) {
        // 更新Office缓存的状态为正在转换中
        VirtualFolderServiceHandler.getInstance().updateVirtualFolderCacheStatus(officePreviewDto.getDocId(), officePreviewDto.getTopicId(), 102);
        // 获取Aspose License
        String licenseContent = AsposeServiceHandler.getInstance().validateAndGetLicense();

        // A blank license stops the work before the converter runs, so the record ends at 1031
        // instead of staying at 102.
        if (StringUtils.isBlank(licenseContent)) {
            // License获取失败，更新Office缓存为License获取失败
            VirtualFolderServiceHandler.getInstance().updateVirtualFolderCacheStatus(officePreviewDto.getDocId(), officePreviewDto.getTopicId(),
                1031);
            return;
        }

        // 设置license
        officePreviewDto.setLicenseContent(licenseContent);

        // An IOException is only logged here. The outcome is still decided by handlerCacheFile,
        // which checks whether the destination file was produced.
        try {
            // 转换为HTML
            PreviewHandler.getInstance().convertToHtml(officePreviewDto);
        } catch (IOException e) {
            // 转换失败，打印错误日志
            CodeCCUtils.INSTANCE.errorLog(log, "ConvertToHtml iOException : {0}", e, officePreviewDto.getFilePath());
        }

        // 处理缓存文件
        handlerCacheFile(officePreviewDto);
    }

    /**
     * 处理缓存文件
     *
     * @param officePreviewDto officePreviewDto
     */
    private static void handlerCacheFile(OfficePreviewDto officePreviewDto) {
        // 获取转换HTML后的临时文件
        File destFile = FileUtils.getFile(officePreviewDto.getDestPath());
        // This one check covers both a conversion that threw and a converter that returned without
        // writing output.
        if (!destFile.exists()) {
            // 文件不存在，更新Office缓存状态为转换失败，退出
            VirtualFolderServiceHandler.getInstance().updateVirtualFolderCacheStatus(
                officePreviewDto.getDocId(), officePreviewDto.getTopicId(), 1032);
            return;
        }

        // 将临时文件重命名为Html文件
        String cacheFinalPath = String.format(Locale.ENGLISH,
            VirtualFolderNaviConstants.VIRTUAL_FOLDER_OFFICE_CACHE, officePreviewDto.getDocId(), officePreviewDto.getTopicId());
        // renameTo reports failure by returning false rather than throwing, for example across
        // file systems. The copy-then-delete branch then does the move.
        if (!destFile.renameTo(FileUtils.getFile(cacheFinalPath))) {
            // 重命名失败，则尝试copy文件到CacheDir
            try {
                // 文件从临时目录拷贝到缓存目录
                IcsFileUtils.copyFile(officePreviewDto.getDestPath(), cacheFinalPath);

                // Reached only after a successful copy, so the temporary file is removed only once
                // the cache copy exists.
                IcsFileUtils.delFile(officePreviewDto.getDestPath());
            } catch (IOException ioe) {
                // 更新Html缓存失败，更新Office缓存
                VirtualFolderServiceHandler.getInstance().updateVirtualFolderCacheStatus(officePreviewDto.getDocId(), officePreviewDto.getTopicId(),
                    1033);
                return;
            }
        }
        // 缓存文件的修改时间与源文件保持一致
        FileUtils.getFile(cacheFinalPath).setLastModified(FileUtils.getFile(officePreviewDto.getFilePath()).lastModified());

        // 文件转换成功，然后更新状态
        VirtualFolderServiceHandler.getInstance().updateVirtualFolderCacheStatus(officePreviewDto.getDocId(), officePreviewDto.getTopicId(),
            100);
    }

    /**
     * 获取Office目录的源文件内容
     *
     * @param docId            docId
     * @param fileRelativePath fileRelativePath
     * @return 源文件内容
     * @throws IOException IOException
     */
    @Nullable
    public InputStream getOfficeTopicSourceView(String docId, String fileRelativePath) throws IOException {
        // docId确定一个根目录，fileRelativePath确定某个文件
        String topicId = VirtualFolderUtils.getVfTopicId(fileRelativePath);

        // 到Office预览缓存再去找
        VirtualFolderOfficeCacheDo officeCache = VirtualFolderServiceHandler.getInstance().getOfficeCache(docId, topicId);

        // With no cache record there is nothing to serve, so the caller gets null.
        if (Objects.isNull(officeCache)) {
            // 无缓存
            return null;
        }
        // The status is changed to 1041 before the message is returned. Once the stored status is
        // 1041, later calls match neither branch and fall through to the final null.
        if (officeCache.getStatus() == 1031) {
            // License获取失败，转换异常
            VirtualFolderServiceHandler.getInstance().updateVirtualFolderCacheStatus(docId, topicId, 1041);
            // 返回错误内容
            return new ByteArrayInputStream(String.format(Locale.ENGLISH, LICENSE_ERROR_MSG, ERROR_MAG_TOP_GAP).getBytes(StandardCharsets.UTF_8));
        }
        // Only status 100, which handlerCacheFile sets after the file is in place, opens the cache
        // file. The path is built with the same format and arguments used there. The caller owns
        // the returned stream and must close it.
        if (officeCache.getStatus() == 100) {
            // 缓存有效，返回转换结果
            return FileUtils.openInputStream(FileUtils.getFile(
                String.format(Locale.ENGLISH, VirtualFolderNaviConstants.VIRTUAL_FOLDER_OFFICE_CACHE, docId, topicId)));
        }
        // 其他状态返回空
        return null;
    }
}
