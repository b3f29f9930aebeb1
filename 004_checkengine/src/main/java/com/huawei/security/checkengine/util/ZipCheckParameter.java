package com.huawei.security.checkengine.util;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.rulefile.RequestDefinitionContainer;

import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Limits an uploaded archive must keep: entry count, uncompressed size, path and name lengths, path
 * depth and valid file and folder names. Taken from the rule, each overridable by the property of the
 * same key.
 */
public class ZipCheckParameter {
    private int maxFileNum = Integer.MAX_VALUE;

    private long maxSize = Long.MAX_VALUE;

    private int maxFileNameLen;

    private int maxPathLen;

    private int maxPathDepth;

    private Pattern validFileName;

    private Pattern validFolderName;

    /**
     * No limits beyond the target directory check.
     */
    public ZipCheckParameter() {
    }

    /**
     * Limits of the rule, overridden by the properties given.
     *
     * @param overrideProps override properties, may be null
     * @param checkRule     rule definition
     * @throws MultipartCheckException if an override pattern is invalid
     */
    public ZipCheckParameter(Properties overrideProps, BadRequestDefinition checkRule) throws MultipartCheckException {
        maxFileNum = PropertyUtils.getInt(RequestDefinitionContainer.KEY_ZIPBOMB_THRESHOLD_FILE_COUNT, overrideProps,
            checkRule.getZipBombThresholdFileCount());
        maxSize = PropertyUtils.getLong(RequestDefinitionContainer.KEY_ZIPBOMB_THRESHOLD_TOTAL_SIZE, overrideProps,
            checkRule.getZipBombThresholdTotalSize());
        maxFileNameLen = PropertyUtils.getInt(RequestDefinitionContainer.KEY_ZIPCONTENT_FILENAME_MAX_LEN, overrideProps,
            checkRule.getZippedFilenameMaxLen());
        maxPathLen = PropertyUtils.getInt(RequestDefinitionContainer.KEY_ZIPCONTENT_PATH_MAX_LEN, overrideProps,
            checkRule.getZippedPathMaxLen());
        maxPathDepth = PropertyUtils.getInt(RequestDefinitionContainer.KEY_ZIPCONTENT_PATH_MAX_DEPTH, overrideProps,
            checkRule.getZippedPathMaxDepth());
        validFileName = PropertyUtils.getPattern(RequestDefinitionContainer.KEY_ZIPCONTENT_VALID_FILENAME, overrideProps,
            checkRule.getZippedFileNamePattern());
        validFolderName = PropertyUtils.getPattern(RequestDefinitionContainer.KEY_ZIPCONTENT_VALID_FOLDER_NAME,
            overrideProps, checkRule.getZippedFolderNamePattern());
    }

    public int getMaxFileNum() {
        return maxFileNum;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public int getMaxFileNameLen() {
        return maxFileNameLen;
    }

    public int getMaxPathLen() {
        return maxPathLen;
    }

    public int getMaxPathDepth() {
        return maxPathDepth;
    }

    public Pattern getValidFileName() {
        return validFileName;
    }

    public Pattern getValidFolderName() {
        return validFolderName;
    }
}
