/*
 * Looks up manual records and files in the ICS or HDX content pools by document type and id,
 * builds default export file names and checks free disk space before an export. getLibBaseDo is
 * the shared lookup: the document type picks the pool, and any other type yields null, which
 * getLibDocumentFile and ExportConvertHelper pass on as null. geDefaultSaveName queries the pools
 * itself, and hasEnoughSpace only reads file and disk sizes.
 */
package com.huawei.support.icslite.business.docexport.helper;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.util.libentity.dto.LibBaseDo;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docexport.constant.ExportConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.io.FileUtils;

public class ExportLibHelper {
    /**
     * Timestamp suffix format; the space in it ends up in the default file name.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd HHmmss");

    /**
     * Free space needed on each checked disk, as a multiple of the manual file's size.
     */
    private static final int EXPORT_FREE_SPACE_MULTIPLE = 2;

    private ExportLibHelper() {
    }

    /**
     * 获取默认的文件名
     *
     * @param docId 手册ID
     * @param libType 手册类型
     * @return 手册名加当前时间，取不到手册时为default
     */
    public static String geDefaultSaveName(final String docId, final String libType) {
        String fileName = ExportConstants.SAVE_DEFAULT_NAME_PREFIX;
        // A blank id or type returns the bare prefix with no timestamp.
        if (StringUtils.isAnyBlank(docId, libType)) {
            return fileName;
        }
        // A known type whose record is missing also returns the bare prefix. A type that matches
        // neither branch keeps the prefix but still gets the timestamp below.
        if (StringUtils.equals(libType, ExportConstants.ICS_DOC_TYPE)) {
            IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
            if (icsContentDo == null) {
                return fileName;
            }
            fileName = icsContentDo.getLibName();
        }
        if (StringUtils.equals(libType, ExportConstants.HDX_DOC_TYPE)) {
            HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
            if (hdxContentDo == null) {
                return fileName;
            }
            fileName = hdxContentDo.getLibName();
        }
        // Library name, an underscore, then the current local time in the yyyyMMdd HHmmss pattern.
        return fileName + "_" + getNowDateStr();
    }

    /**
     * Returns null for a type that is neither the ICS nor the HDX constant, or when the chosen
     * pool has no entry.
     */
    public static LibBaseDo getLibBaseDo(final String documentType, final String docId) {
        LibBaseDo contentDo = null;
        if (StringUtils.equals(documentType, ExportConstants.ICS_DOC_TYPE)) {
            contentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        }
        if (StringUtils.equals(documentType, ExportConstants.HDX_DOC_TYPE)) {
            contentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        }
        return contentDo;
    }

    private static String getNowDateStr() {
        LocalDateTime localDateTime = LocalDateTime.now();
        return localDateTime.format(DATE_TIME_FORMATTER);
    }

    /**
     * 检测程序盘和导出盘是否空间足够
     *
     * @param libDocumentFile 手册文件
     * @param saveFilePath 导出文件路径
     * @return 剩余空间均不小于手册大小的两倍时为true
     */
    public static boolean hasEnoughSpace(final File libDocumentFile, final String saveFilePath) {
        // Free space is read on the disk holding the application root.
        final long freeDiskSpace = FileUtils.getFile(IcsCommonServiceHandler.getInstance().getAppRootDir())
                .getFreeSpace();
        final long fileBytes = libDocumentFile.length();
        // Without a save path only the application disk is checked; for example, a 300 MB manual
        // needs at least 600 MB free.
        if (StringUtils.isBlank(saveFilePath)) {
            return freeDiskSpace >= (fileBytes * EXPORT_FREE_SPACE_MULTIPLE);
        }
        // With a save path, the disk holding its parent folder must meet the same two-fold limit
        // as the application disk.
        final long saveDiskSpace = FileUtils.getFile(FileUtils.getFile(saveFilePath).getParent()).getFreeSpace();
        return (freeDiskSpace >= fileBytes * EXPORT_FREE_SPACE_MULTIPLE)
                && (saveDiskSpace >= fileBytes * EXPORT_FREE_SPACE_MULTIPLE);
    }

    /**
     * Returns null when there is no record or the recorded path does not exist on disk.
     */
    public static File getLibDocumentFile(final String documentType, final String docId) {
        final LibBaseDo libBaseDo = getLibBaseDo(documentType, docId);
        if (libBaseDo == null) {
            return null;
        }
        final File docFile = FileUtils.getFile(libBaseDo.getPath());
        return docFile.exists() ? docFile : null;
    }
}
