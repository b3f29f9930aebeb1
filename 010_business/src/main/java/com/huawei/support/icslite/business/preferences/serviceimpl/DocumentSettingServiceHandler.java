/*
 * Manages document library paths and related user settings. Path settings are read and written
 * through DocumentSettingDaoHandler and DocumentSettingHelper. Last-used application paths and
 * tips are stored in ConfigServiceHandler. Native file and folder pickers are opened by running
 * Startup.exe. Adding or removing library paths calls libReInit, which asks the Spring bean
 * libManageService to reload; adding is capped by checkPathCount. Paths returned for display are
 * HTML-encoded, while validation and canonicalisation work on raw strings.
 */
package com.huawei.support.icslite.business.preferences.serviceimpl;

import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.constant.CommonThreadPoolConstants;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;
import com.huawei.support.icslite.business.preferences.constant.PreferenceConstants;
import com.huawei.support.icslite.business.preferences.dao.DocumentSettingDaoHandler;
import com.huawei.support.icslite.business.preferences.dto.DocumentSettingDto;
import com.huawei.support.icslite.business.preferences.dto.DocumentSettingResponseDto;
import com.huawei.support.icslite.business.preferences.dto.VersionSettingDto;
import com.huawei.support.icslite.business.preferences.dto.mapper.DocumentSettingResponseConverter;
import com.huawei.support.icslite.business.preferences.helper.DocumentSettingHelper;
import com.huawei.support.icslite.business.preferences.service.DocumentSettingService;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;

/**
 * 文档设置处理类
 *
 */
public class DocumentSettingServiceHandler implements DocumentSettingService {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(DocumentSettingServiceHandler.class);

    private static final String APP_PATH_TYPE_ICS = "lastIcsAppPath";

    private static final int DEFAULT_COUNT = 1;

    private static final int MAX_COUNT = 10;

    /**
     * Shared pool that drains a child process's stdout and stderr at the same time.
     */
    private static final ThreadPoolExecutor COMMON_THREAD_POOL = ThreadPoolFactory.getThreadPool(
            CommonThreadPoolConstants.THREAD_PREFIX,
            CommonThreadPoolConstants.CORE_POOL_SIZE, CommonThreadPoolConstants.KEEP_ALIVE_SECONDS,
            CommonThreadPoolConstants.MAX_POOL_SIZE, CommonThreadPoolConstants.QUEUE_CAPACITY);

    private DocumentSettingServiceHandler() {
    }

    public static DocumentSettingServiceHandler getInstance() {
        return DocumentSettingServiceHandlerHolder.INSTANCE;
    }

    /**
     * 查询非默认目录配置
     *
     * @return 所有配置项
     */
    @Override
    public List<DocumentSettingDto> querySettings() {
        // Each returned DTO's path is replaced in place with its HTML-attribute-encoded form; an
        // empty or null list is returned unchanged.
        List<DocumentSettingDto> documentSettingDtos = DocumentSettingDaoHandler.INSTANCE.queryLibDirectorySettings();
        if (CollectionUtils.isEmpty(documentSettingDtos)) {
            return documentSettingDtos;
        }
        for (DocumentSettingDto settingDto : documentSettingDtos) {
            settingDto.setLibPath(HWEncoder.encodeForHTMLAttribute(settingDto.getLibPath()));
        }
        return documentSettingDtos;
    }

    /**
     * 验证路径
     *
     * @param libPath 创建知识库路径
     * @return 验证信息
     */
    @Override
    public String validatePath(String libPath) {
        // The count limit is checked before the path itself, so at the limit SETTINGS_LIMIT is
        // returned even for an invalid path.
        if (checkPathCount()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Out of max other libPath.");
            return PreferenceConstants.SETTINGS_LIMIT;
        }

        return DocumentSettingHelper.getInstance().validateSinglePath(libPath);
    }

    /**
     * 查询上次使用的应用信息
     *
     * @param key 变量名
     * @return 应用信息
     */
    @Override
    public VersionSettingDto queryLastAppInfo(String key) {
        VersionSettingDto versionSettingDto = new VersionSettingDto();
        String oldAppLibraryTips = ConfigServiceHandler.getInstance()
                .get("system.oldApp.LibraryTips");
        // Tips are filled whatever the key is; a blank key returns a DTO holding only the tips.
        if (StringUtils.isNotBlank(oldAppLibraryTips)) {
            versionSettingDto.setOldAppLibraryTips(oldAppLibraryTips);
        }

        if (StringUtils.isBlank(key)) {
            return versionSettingDto;
        }

        String lastAppPath = ConfigServiceHandler.getInstance().get(key);
        if (StringUtils.isNotBlank(lastAppPath)) {
            versionSettingDto.setLastAppPath(lastAppPath);
        }

        return versionSettingDto;
    }

    /**
     * 保存上次使用的应用信息
     *
     * @param versionSettingDto 版本设置
     */
    @Override
    public void saveLastAppInfo(VersionSettingDto versionSettingDto) {
        // Only one of the two last-app keys is kept. The ICS type stores system.lastIcsAppPath and
        // removes the other key, and any other non-blank type does the reverse. A blank path is
        // stored as an empty string, and a blank type leaves both keys untouched.
        String lastAppType = versionSettingDto.getLastAppType();
        if (StringUtils.isNotBlank(lastAppType)) {
            String lastAppPath = StringUtils.defaultIfBlank(versionSettingDto.getLastAppPath(), "");

            if (StringUtils.equals(APP_PATH_TYPE_ICS, lastAppType)) {
                ConfigServiceHandler.getInstance()
                        .set("system.lastIcsAppPath", lastAppPath);
                ConfigServiceHandler.getInstance().remove("system.lastHdxAppPath");
            } else {
                ConfigServiceHandler.getInstance()
                        .set("system.lastHdxAppPath", lastAppPath);
                ConfigServiceHandler.getInstance().remove("system.lastIcsAppPath");
            }
        }

        String oldAppLibraryTips = versionSettingDto.getOldAppLibraryTips();
        // Blank tips never overwrite stored ones.
        if (StringUtils.isNotBlank(oldAppLibraryTips)) {
            ConfigServiceHandler.getInstance()
                    .set("system.oldApp.LibraryTips", oldAppLibraryTips);
        }
    }

    /**
     * 知识库路径是否存在
     *
     * @param canonicalPath 路径
     * @return true 存在，否则，不存在
     */
    @Override
    public boolean isExistsLibPath(String canonicalPath) {
        return DocumentSettingHelper.getInstance().icsLiteMultiPathIsExit(canonicalPath);
    }

    /**
     * 获取文档路径配置信息
     *
     * @return 文档路径列表
     */
    @Override
    public List<String> getIcsLiteMultiPath() {
        return DocumentSettingHelper.getInstance().getIcsLiteMultiPath();
    }

    @Override
    public void saveLibFilesSetting(DocumentSettingDto documentSettingDto) {
        DocumentSettingDaoHandler.INSTANCE.saveLibFileSetting(documentSettingDto);
    }

    @Override
    public Set<String> getLibFilesMultiPath() {
        return DocumentSettingDaoHandler.INSTANCE.queryLibFileSettings();
    }

    @Override
    public boolean deleteLibFilesSetting(String libPath) {
        return DocumentSettingDaoHandler.INSTANCE.deleteLibFileSetting(libPath);
    }

    /**
     * 保存文档路径共享信息
     *
     * @param libPath 创建知识库路径
     * @return 知识库路径id
     */
    @Override
    public String saveSetting(String libPath) {
        return DocumentSettingHelper.getInstance().saveSetting(libPath);
    }

    /**
     * 检查文档路径数量
     *
     * @return true/false
     */
    private boolean checkPathCount() {
        // DEFAULT_COUNT adds one to the configured paths before comparing with MAX_COUNT: 9 paths
        // give 10, which is not over the limit, while 10 paths give 11, which is.
        return getIcsLiteMultiPath().size() + DEFAULT_COUNT > MAX_COUNT;
    }

    /**
     * 获取默认文档路径
     *
     * @return 默认文档路径
     */
    @Override
    public String getIcsLiteDefaultSettingPath() {
        return getDefaultLibPath();
    }

    /**
     * 删除OFFLINE文档路径配置信息
     *
     * @param id 知识库路径id
     * @return 是否删除成功
     */
    @Override
    public boolean deleteSetting(String id) {
        // The library is reloaded only when the DAO reports the setting deleted; a failed delete
        // logs and returns false without a reload.
        if (DocumentSettingDaoHandler.INSTANCE.deleteLibDirectorySetting(id)) {
            OperationLogUtils.INSTANCE.successOperationLog("icslite-common",
                    "DELETE",
                    "Delete other settings successful.");
            libReInit();
            return true;
        }
        OperationLogUtils.INSTANCE.failOperationLog("icslite-common",
                "DELETE",
                "Delete other settings failed.");

        return false;
    }

    private void libReInit() {
        // The bean is looked up by name on each call, so the Spring context must be ready before
        // any path change.
        LibManageService libManageService = (LibManageService) SpringContextUtil.getBean("libManageService");
        libManageService.reInit();
    }

    /**
     * 获取默认文档路径
     *
     * @return 文档路径
     */
    @Override
    public String getDefaultLibPath() {
        return DocumentSettingHelper.getInstance().getDefaultLibPath();
    }

    /**
     * 设置知识库文档路径共享
     *
     * @param settingPath 创建知识库路径
     * @return 知识库路径id
     */
    @Override
    public String confirmSettingPath(String settingPath) {
        // The path is saved before the reload, so the reload sees it.
        String libPathId = saveSetting(settingPath);
        libReInit();
        return libPathId;
    }

    /**
     * 筛选可设置为知识库文档路径的路径
     *
     * @param paths 创建知识库路径
     * @return 校验通过的规范路径列表
     */
    @Override
    public List<String> confirmDefaultPath(List<String> paths) {
        // Input order is kept. A path passes when it is non-blank, resolves to a non-empty
        // canonical path, and gets a blank result from validateSinglePath, since a blank result
        // means no validation error.
        return paths.stream()
                .filter(path -> StringUtils.isNoneBlank(path))
                .map(this::verifyCanonicalPath)
                .filter(verifiedPath -> StringUtils.isNoneBlank(verifiedPath))
                .filter(canonicalPath -> StringUtils.isBlank(DocumentSettingHelper.getInstance()
                        .validateSinglePath(canonicalPath)))
                .collect(Collectors.toList());
    }

    /**
     * 验证设置文档路径并转换
     *
     * @param libPath 文档路径
     * @return 规范路径，校验失败时为空字符串
     */
    @Override
    public String verifyCanonicalPath(String libPath) {
        String canonicalPath = "";
        // find() accepts a match anywhere in the string. Each failure (pattern mismatch, missing
        // file or IOException) yields the empty string, which confirmDefaultPath filters out.
        if (!CommonConstants.PATH_PATTERN.matcher(libPath).find()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to verify the initial path.");
            return canonicalPath;
        }

        File file = FileUtils.getFile(libPath);
        if (!file.exists()) {
            return canonicalPath;
        }

        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to obtain the standard path.", e);
        }

        return canonicalPath;
    }

    /**
     * 保存老版本知识库提示设置
     *
     * @param tips 提示内容
     */
    @Override
    public void oldAppLibraryTips(String tips) {
        VersionSettingDto versionSettingDto = new VersionSettingDto();
        versionSettingDto.setOldAppLibraryTips(tips);
        // The DTO has no app type, so saveLastAppInfo stores only the tips, and nothing when they
        // are blank.
        saveLastAppInfo(versionSettingDto);
    }

    /**
     * 选择文件夹
     *
     * @return 文件夹路径
     */
    @Override
    public String chooseDirectory() {
        return getFilePathsByExe("FileDirSelect:");
    }

    /**
     * 选择文件
     *
     * @return 文件路径
     */
    @Override
    public String chooseFile() {
        String filePath = getFilePathsByExe("SelectMultiPath:all");
        // Only the first element of the picker output split on "|||" is kept; blank output is
        // returned as is.
        return StringUtils.isNotBlank(filePath) ? StringUtils.split(filePath,
                "|||")[0] : filePath;
    }

    /**
     * 选择多个文件
     *
     * @return 多个文件路径
     */
    @Override
    public String getMultiFilePath() {
        return getFilePathsByExe("SelectMultiPath:");
    }

    /**
     * 通过执行exe文件获取文件路径
     *
     * @param paramPrefix 参数前缀
     * @return 文件路径
     */
    private String getFilePathsByExe(String paramPrefix) {
        List<String> commands = new ArrayList<>();
        // The picker is Startup.exe under the application root, with the mode passed as its single
        // argument.
        commands.add(IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator
                + "Startup.exe");
        commands.add(paramPrefix);

        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder errorStringBuilder = new StringBuilder();
        try {
            ProcessBuilder processBuilder = new ProcessBuilder();
            processBuilder.command(commands);
            // stdout and stderr stay separate, so only stdout becomes the returned path.
            processBuilder.redirectErrorStream(false);
            Process process = processBuilder.start();
            // Both streams are drained on pool threads during waitFor, so a full pipe buffer
            // cannot stall the child process.
            Future<?> outputReader = COMMON_THREAD_POOL.submit(getDataFromInputStream(stringBuilder,
                    process.getInputStream(),
                    false));
            Future<?> errorReader = COMMON_THREAD_POOL.submit(getDataFromInputStream(errorStringBuilder,
                    process.getErrorStream(),
                    true));

            int retCode = process.waitFor();
            // The buffers are read only once their readers have reached the end of the streams.
            outputReader.get();
            errorReader.get();
            // A non-zero exit only logs, and whatever stdout held is still returned.
            if (retCode != 0) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER,
                        "The process of choose directory exception end. Err msg: {0}",
                        stringBuilder.toString());
            }
        } catch (Exception e) {
            // Any failure to start, wait or read yields an empty string, never a partial path.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Choose Directory error.", e);
            // Interrupted status is restored before returning.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return "";
        }
        return stringBuilder.toString();
    }

    /**
     * Builds the reader task; stderr content is logged once its stream ends, while stdout is only
     * collected.
     */
    private Runnable getDataFromInputStream(StringBuilder resultStringBuilder, InputStream inputStream,
        boolean isErrorInputStream) {
        return () -> {
            String line;
            // Output is decoded as GBK and lines are appended with no separator, so multi-line
            // output becomes one string; an IOException is logged and keeps whatever was read so
            // far.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "GBK"))) {
                while ((line = reader.readLine()) != null) {
                    resultStringBuilder.append(line);
                }
                if (isErrorInputStream) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER,
                            "Read errorStream the result is : {0}",
                            resultStringBuilder.toString());
                }
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Read output error.", e);
            }
        };
    }

    /**
     * 执行添加并重新加载知识库列表
     *
     * @param canonicalPath 路径
     * @return 映射
     */
    @Override
    public Map<String, String> settingDefaultLibPath(String canonicalPath) {
        Map<String, String> oldLibPathMap = new LinkedHashMap<>();
        // At the limit the map holds only errorCode and no reload happens.
        if (checkPathCount()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Out of max other libPath.");
            oldLibPathMap.put("errorCode", PreferenceConstants.SETTINGS_LIMIT);
            return oldLibPathMap;
        }

        // LinkedHashMap keeps the helper's entry order, and the library is reloaded whatever the
        // helper returned.
        oldLibPathMap.putAll(DocumentSettingHelper.getInstance().settingDefaultLibPathAndCheck(canonicalPath));
        libReInit();

        return oldLibPathMap;
    }

    /**
     * 获取非默认文档路径配置信息
     *
     * @return 非默认文档路径列表
     */
    @Override
    public List<DocumentSettingResponseDto> getOtherLibPath() {
        // Built from querySettings, so the converted paths are already HTML-attribute-encoded.
        return DocumentSettingResponseConverter.INSTANCE.domainDtos(querySettings());
    }

    /**
     * 获取默认文档路径配置信息
     *
     * @return 默认文档路径
     */
    @Override
    public DocumentSettingResponseDto getDefaultLibPathResponseDto() {
        DocumentSettingResponseDto documentSettingResponseDto = new DocumentSettingResponseDto();
        String defaultLibPath = getDefaultLibPath();
        // The raw path is logged; only the returned DTO carries the encoded form, which uses
        // encodeForHTML rather than the attribute encoding in querySettings.
        CodeCCUtils.INSTANCE.infoLog(LOGGER,
                "ICS Lite default document path is :[{0}].",
                defaultLibPath);
        documentSettingResponseDto.setLibPath(HWEncoder.encodeForHTML(defaultLibPath));
        return documentSettingResponseDto;
    }

    /**
     * Creates the single instance lazily on the first getInstance call.
     */
    private static class DocumentSettingServiceHandlerHolder {
        private static final DocumentSettingServiceHandler INSTANCE = new DocumentSettingServiceHandler();
    }
}
