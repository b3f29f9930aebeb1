package com.huawei.support.icslite.business.preferences.helper;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.preferences.constant.PreferenceConstants;
import com.huawei.support.icslite.business.preferences.dao.DocumentSettingDaoHandler;
import com.huawei.support.icslite.business.preferences.dto.DocumentSettingDto;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;

public class DocumentSettingHelper {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DocumentSettingHelper.class);

    private DocumentSettingHelper() {
    }

    /**
     * get the instance
     *
     * @return instance
     */
    public static DocumentSettingHelper getInstance() {
        // The holder class is loaded on the first call, so the JVM's class initialization creates
        // the single instance lazily and only once.
        return DocumentSettingHelperHolder.INSTANCE;
    }

    /**
     * check path & other path if already exit
     */
    public String validateSinglePath(String libPath) {
        // Returns "" when the path is usable and "-2" when it equals the default or another stored
        // path. Every other failure returns "-3": blank, over 150 chars after trimming, containing
        // "\ ", failing PATH_PATTERN, or not existing. The disk and duplicate lookups run only for
        // well-formed paths.
        if (StringUtils.isBlank(libPath)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Other libPath is blank.");
            return PreferenceConstants.SETTINGS_ERROR;
        }
        // 去除首位空格
        String libPathTrim = libPath.trim();

        // check path length
        if (libPathTrim.length() > CommonConstants.PATH_MAX_LENGTH) {
            CodeCCUtils.INSTANCE.errorLog(log, "The new library path exceeds the limit.");
            return PreferenceConstants.SETTINGS_ERROR;
        }
        // check path
        if (!checkPath(libPathTrim)) {
            // please check the path.
            CodeCCUtils.INSTANCE.errorLog(log, "Invalid libPath.");
            return PreferenceConstants.SETTINGS_ERROR;
        }
        // check the reg of libPath
        if (!CommonConstants.PATH_PATTERN.matcher(libPathTrim).find()) {
            // "invalid libPath.
            return PreferenceConstants.SETTINGS_ERROR;
        }
        File libPathFolder = FileUtils.getFile(libPathTrim);
        if (!libPathFolder.exists()) {
            // invalid path
            return PreferenceConstants.SETTINGS_ERROR;
        }
        // other path is already exit
        if (icsLiteMultiPathIsExit(libPathTrim)) {
            // the path is already in other path
            return PreferenceConstants.SETTINGS_REPEAT;
        }
        return "";
    }

    /**
     * check path & other path if already exit
     *
     * @param libPath other path
     */
    public boolean icsLiteMultiPathIsExit(String libPath) {
        // The default path joins the stored paths so that a match with either counts as taken.
        // Matching ignores case but does not normalize: "D:\Docs" equals "d:\docs" but not
        // "D:\Docs\".
        List<String> multiPaths = getIcsLiteMultiPath();
        multiPaths.add(getDefaultLibPath());
        return multiPaths.stream().anyMatch(multiPath -> StringUtils.equalsIgnoreCase(multiPath, libPath));
    }

    /**
     * Rejects any path containing a backslash followed by a space.
     */
    private boolean checkPath(String libPath) {
        return !libPath.contains("\\ ");
    }

    /**
     * get ics multi path
     *
     * @return multi path
     */
    public List<String> getIcsLiteMultiPath() {
        // get the new path from dao
        List<DocumentSettingDto> documentSettingDtos = DocumentSettingDaoHandler.INSTANCE.queryLibDirectorySettings();
        // A null or empty query result gives an empty list. Otherwise it gives each entry's
        // libPath in stored order, nulls included.
        if (CollectionUtils.isEmpty(documentSettingDtos)) {
            return new ArrayList<>();
        }
        return documentSettingDtos.stream()
                .map(DocumentSettingDto::getLibPath)
                .collect(Collectors.toList());
    }

    /**
     * get default lib path from config
     *
     * @return default lib path
     */
    public String getDefaultLibPath() {

        // Lookup order is custom.defaultLibraryPath, then system.defaultLibraryPath, then the
        // install-dir folder. "0" in the system key counts as unset.
        String defaultLibraryPath = ConfigServiceHandler.getInstance().get("custom.defaultLibraryPath");
        if (StringUtils.isBlank(defaultLibraryPath)) {
            defaultLibraryPath = ConfigServiceHandler.getInstance().get("system.defaultLibraryPath");
            if (StringUtils.equals(defaultLibraryPath, "0") || StringUtils.isBlank(defaultLibraryPath)) {
                defaultLibraryPath = getLiteLibPath();
            }
        }

        // A value over 150 chars, failing PATH_PATTERN or rejected by isExistDisk falls back to
        // the install-dir path. That fallback is returned without these checks or
        // canonicalization.
        if (!checkDefaultLibPath(defaultLibraryPath)) {
            return getLiteLibPath();
        }
        // The canonical form resolves "." and ".." (for example "C:\a\..\b" becomes "C:\b"), so
        // later comparisons see one spelling.
        try {
            defaultLibraryPath = FileUtils.getFile(defaultLibraryPath).getCanonicalPath();
        } catch (IOException e) {
            // normalization failed
            CodeCCUtils.INSTANCE.errorLog(log, "Default document path normalization failed.");
            return getLiteLibPath();
        }
        return defaultLibraryPath;
    }

    /**
     * get default lib dir under install dir
     *
     * @return default path
     */
    private String getLiteLibPath() {
        // get app dir
        return IcsCommonServiceHandler.getInstance().getAppRootDir() + CommonConstants.DEFAULT_LIB_DIR;
    }

    /**
     * check default lib path when set default lib
     *
     * @param litePathProperty default lib
     * @return true/false
     */
    private boolean checkDefaultLibPath(String litePathProperty) {
        // check length
        if (litePathProperty.length() > CommonConstants.PATH_MAX_LENGTH) {
            return false;
        }
        // check the reg of libPath
        if (!CommonConstants.PATH_PATTERN.matcher(litePathProperty).find()) {
            return false;
        }
        return IcsCommonServiceHandler.getInstance().isExistDisk(litePathProperty);
    }

    /**
     * save the newest default document path and check
     *
     * @return error code
     */
    public Map<String, String> settingDefaultLibPathAndCheck(String canonicalPath) {
        // LinkedHashMap keeps insertion order. The result holds either only "errorCode" ("-2" or
        // "-3"), or "id" then "libPath" of the old default.
        Map<String, String> idAndPathMap = new LinkedHashMap<>();
        // path is already in other path
        if (icsLiteMultiPathIsExit(canonicalPath)) {
            idAndPathMap.put("errorCode", PreferenceConstants.SETTINGS_REPEAT);
            return idAndPathMap;
        }
        // default document path
        File libPathFolder = FileUtils.getFile(canonicalPath);
        // mkdirs also creates missing parents. "-3" is returned only when the folder is absent and
        // cannot be created.
        if (!libPathFolder.exists() && !libPathFolder.mkdirs()) {
            // failed to create default document path.
            CodeCCUtils.INSTANCE.errorLog(log, "Failed to create the default document folder.");
            idAndPathMap.put("errorCode", PreferenceConstants.SETTINGS_ERROR);
            return idAndPathMap;
        }

        // get the old path.
        String oldDefaultLibPath = getDefaultLibPath();
        // The old default must be read before this set, because afterwards getDefaultLibPath
        // returns the new path.
        ConfigServiceHandler.getInstance().set("custom.defaultLibraryPath", canonicalPath);

        // check other path is exist or not
        if (icsLiteMultiPathIsExit(oldDefaultLibPath)) {
            // the path is already in other path
            idAndPathMap.put("errorCode", PreferenceConstants.SETTINGS_REPEAT);
            // The new default is already stored here. "-2" means the old path is already listed or
            // equals the new default, so it is not saved again.
            return idAndPathMap;
        }
        // save the old default path.
        String oldPathUuid = saveSetting(oldDefaultLibPath);
        // The old default is kept as an other path under a fresh id, which the caller receives
        // with the path.
        idAndPathMap.put("id", oldPathUuid);
        idAndPathMap.put("libPath", oldDefaultLibPath);
        // save other path successful.
        OperationLogUtils.INSTANCE.successOperationLog("icslite-common", "SAVE",
                "Succeeded in saving the new default library path.");
        return idAndPathMap;
    }

    private static class DocumentSettingHelperHolder {
        private static final DocumentSettingHelper INSTANCE = new DocumentSettingHelper();
    }

    /**
     * 保存其他地址的新的路径
     *
     * @param libPath 新的地址
     * @return id
     */
    public String saveSetting(String libPath) {
        // Every save gets a new random UUID. This method does no duplicate check, so saving one
        // path twice makes two entries.
        DocumentSettingDto docSettingDto = new DocumentSettingDto();
        String id = UUID.randomUUID().toString();
        docSettingDto.setId(id);
        docSettingDto.setLibPath(libPath);

        // save the new path
        DocumentSettingDaoHandler.INSTANCE.saveLibDirectorySetting(docSettingDto);

        // save path successful.
        OperationLogUtils.INSTANCE.successOperationLog("icslite-common", "SAVE",
                "Save other settings successful.");
        CodeCCUtils.INSTANCE.infoLog(log, "Add other document path :[{0}].", libPath);
        return id;
    }
}
