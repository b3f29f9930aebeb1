/*
 * Prepares the working folders for a conversion under a total temp directory that must already
 * exist, and builds path strings from that directory. isInitTempDir first checks that the root
 * exists, then recreates an image subfolder and then a big-file temp subfolder, stopping at the
 * first failure. The second folder is also set as the temp folder on a new Aspose LoadOptions.
 * Each call wipes and recreates both subfolders, so anything left in them from earlier runs is
 * lost. getDocumentBreakType turns a dotted tree position into a heading depth from 1 to 9.
 */
package com.huawei.support.icscbb.convert.helper;

import com.aspose.words.LoadOptions;
import com.huawei.support.icscbb.convert.constant.ProgressConstants;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class ConvertPathHelper {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ConvertPathHelper.class);

    private static final String IMAGE_TEMP_DIR_PATH = File.separator + "image";

    private static final String CONVERT_TEMP_DIR_PATH_FOR_BIG_FILE = File.separator + "temp";

    private ConvertPathHelper() {
    }

    /**
     * tempDirectory exists or not.
     *
     * @param totalTempDir totalTempDir
     * @return boolean
     */
    public static boolean isInitTempDir(String totalTempDir) {
        // total temp directory is not exist
        if (FileUtils.getFile(totalTempDir).exists()) {
            return initTempSonDirs(totalTempDir);
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                "Convert total temp directory is not exists.");
            return false;
        }
    }

    private static boolean initTempSonDirs(String totalTempDir) {
        // The && short-circuits, so if the image folder cannot be made, the temp folder is not
        // touched and false is returned.
        return initImageTempFolder(totalTempDir) && initLoadOptionsTempFolder(totalTempDir);
    }

    private static boolean initImageTempFolder(String totalTempDir) {
        return initTempFolder(getImageTempDir(totalTempDir));
    }

    private static boolean initLoadOptionsTempFolder(String totalTempDir) {
        String convertTempDirPath = getConvertTempDir(totalTempDir);
        if (initTempFolder(convertTempDirPath)) {
            // The LoadOptions is pointed at the new folder only after mkdir has succeeded.
            new LoadOptions().setTempFolder(convertTempDirPath);
            return true;
        } else {
            return false;
        }
    }

    /**
     * newly created temp folder.
     *
     * @param tempDir tempDir
     * @return boolean
     */
    public static boolean initTempFolder(String tempDir) {
        File tempFile = FileUtils.getFile(tempDir);
        // Any existing file or tree at this path is deleted first, so mkdir makes an empty folder.
        // mkdir does not create missing parents, and it returns false if creation fails.
        FileUtils.deleteQuietly(tempFile);
        return tempFile.mkdir();
    }

    /**
     * get image temp dir.
     *
     * @param tempDirectoryPath tempDirectoryPath
     * @return image temp dir
     */
    public static String getImageTempDir(String tempDirectoryPath) {
        // This is plain concatenation with a suffix that starts with a separator: "/tmp/x" gives
        // "/tmp/x/image" on Unix, and an input that already ends in a separator gets a doubled
        // one.
        return tempDirectoryPath + IMAGE_TEMP_DIR_PATH;
    }

    /**
     * get convert temp dir.
     *
     * @param tempDirectoryPath tempDirectoryPath
     * @return convert temp dir
     */
    public static String getConvertTempDir(String tempDirectoryPath) {
        return tempDirectoryPath + CONVERT_TEMP_DIR_PATH_FOR_BIG_FILE;
    }

    public static String getProgressFileName(String totalTempFolder) {
        // The constant is appended as is, with no separator added here.
        return totalTempFolder + ProgressConstants.CONVERT_PROGRESS_FILE_NAME;
    }

    public static int getDocumentBreakType(String dirTreePosition) {
        if (StringUtils.isBlank(dirTreePosition)) {
            return 1;
        }

        // This counts the dot-separated segments: "2.3.1" gives 3. split drops trailing empty
        // strings, so "2.3." gives 2, and "..." gives 0.
        int breakType =  dirTreePosition.split("\\.").length;
        // The result is clamped into 1..9: a position with ten segments becomes 9, and the 0 from
        // "..." is raised to 1.
        breakType = breakType > 9 ? 9 : breakType;
        breakType = breakType < 1 ? 1 : breakType;
        return breakType;
    }
}
