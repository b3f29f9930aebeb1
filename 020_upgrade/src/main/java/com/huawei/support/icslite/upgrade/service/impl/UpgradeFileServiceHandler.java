/*
 * Reads and downloads the JSON files that drive client upgrades and compares the client version
 * with the server's. Both download methods pass through downloadFile, which streams an HTTP
 * response into a file under the app root's download directory and reports success as a boolean.
 * downloadUpgradeFile first removes the previous server upgrade file, while
 * downloadLiteUpgraderFile writes the upgrader file without removing anything. getServerVersion
 * and icsliteIsChanged make no network call: they parse the server upgrade JSON already on disk
 * through getLocalJsonData. A single lazily created instance is shared through getInstance.
 */
package com.huawei.support.icslite.upgrade.service.impl;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.upgrade.constant.UpgradeAtomConstants;
import com.huawei.support.icslite.upgrade.constant.UpgradeLiteServiceConstants;
import com.huawei.support.icslite.upgrade.service.UpgradeFileService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * UpgradeFileServiceHandler
 *
 */
public class UpgradeFileServiceHandler implements UpgradeFileService {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(UpgradeFileServiceHandler.class);

    /**
     * Private, so the only instance is the one the holder class creates.
     */
    private UpgradeFileServiceHandler() {
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and because class
     * initialization runs once, concurrent first callers all receive the same object without
     * locking.
     */
    private static class UpgradeFileServiceHandlerHolder {
        private static final UpgradeFileServiceHandler INSTANCE = new UpgradeFileServiceHandler();
    }

    /**
     * getInstance
     * 
     * @return UpgradeFileServiceHandler
     */
    public static UpgradeFileServiceHandler getInstance() {
        return UpgradeFileServiceHandlerHolder.INSTANCE;
    }

    /**
     * 获取升级的json文件内容
     *
     * @param jsonPath jsonPath
     * @return JSONObject
     */
    @Override
    public JSONObject getLocalJsonData(String jsonPath) {
        // Null is the result both for blank content and for unparsable JSON, so callers must
        // handle null.
        JSONObject jsonData = null;
        // jsonPath is concatenated onto the app root exactly as given, so any separator between
        // them must come from one of the two strings.
        String jsonString = IcsFileUtils.readFileContent(
            IcsCommonServiceHandler.getInstance().getAppRootDir() + jsonPath, null);

        if (StringUtils.isBlank(jsonString)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The JSON file is empty.");
            return jsonData;
        }
        try {
            jsonData = JSONObject.parseObject(jsonString);
        } catch (JSONException e) {
            // A parse failure is only logged and leaves jsonData null.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "failed to cast to JSONObject.", e);
        }
        return jsonData;
    }


    /**
     * 下载服务器的升级文件
     *
     * @param serverFileUrl serverFileUrl
     * @param httpClientDto httpClientDto
     * @return String
     */
    @Override
    public String downloadUpgradeFile(String serverFileUrl, HttpClientDto httpClientDto) {
        // 删除旧的服务器升级文件
        String upgradeJsonPath = IcsCommonServiceHandler.getInstance().getAppRootDir()
                + CommonConstants.SERVER_UPGRADE_PATH;
        // The old file is removed before the download starts; a failed delete is only logged, and
        // the download still runs.
        File file = FileUtils.getFile(upgradeJsonPath);
        if (file.exists()) {
            boolean isDelete = file.delete();
            if (!isDelete) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "delete file error,file name is {0}", file.getName());
            }
        }
        // 下载服务器家庭版http文件到本地
        boolean isDownload = downloadFile(httpClientDto, serverFileUrl,
                IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator
                    + CommonConstants.UPGRADE_DOWNLOAD_DIR,
                CommonConstants.UPGRADE_JSON_DATA);
        // Maps the boolean outcome to the state codes "20" (success) or "40" (failure).
        if(isDownload){
            return UpgradeAtomConstants.UPGRADE_STATE_SUCCESS;
        }else {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to download the server file.");
            return UpgradeAtomConstants.UPGRADE_STATE_FAILED;
        }

    }
      /**
     * 下载升级器信息
     *
     * @param httpClientDto  httpClientDto
     * @param liteUpgraderUrl liteUpgraderUrl
     * @return String
     */
    @Override
    public String downloadLiteUpgraderFile(HttpClientDto httpClientDto, String liteUpgraderUrl) {
        // 下载服务器升级器信息文件到本地
        boolean isDownload = downloadFile(httpClientDto, liteUpgraderUrl,
                IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator
                    + CommonConstants.UPGRADE_DOWNLOAD_DIR,
                UpgradeAtomConstants.SERVER_UPGRADER_PATH);
        // Same outcome mapping as downloadUpgradeFile, but no previous copy is deleted before
        // writing.
        if(isDownload){
            return UpgradeAtomConstants.UPGRADE_STATE_SUCCESS;
        }else {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to download the ICS Lite upgrader information file,the url is {0}.",liteUpgraderUrl);
            return UpgradeAtomConstants.UPGRADE_STATE_FAILED;
        }
    }

    /**
     * 下载指定url文件
     *
     * @param httpClientDto httpClientDto
     * @param downloadUrl downloadUrl
     * @param fileDir fileDir
     * @param fileName fileName
     * @return boolean
     */
    @Override
    public boolean downloadFile(HttpClientDto httpClientDto, String downloadUrl, String fileDir, String fileName) {
        // A blank URL returns false before any request object is built or any network call is
        // made.
        if (StringUtils.isBlank(downloadUrl)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The software upgrade and download association is empty.");
            return false;
        }
        // The request for this URL is built from the caller's httpClientDto settings.
        HttpClientDto build = httpClientDto.newBuilder().url(downloadUrl).build();
        // try-with-resources closes the stream on every path, including the early returns below,
        // and a null resource is skipped rather than closed.
        try (InputStream inputStream = NetWorkUtil.getInputStream(build)) {
            if (inputStream == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get InputStream is null.");
                return false;
            }
            boolean isSuccess = NetWorkUtil.writeFile(fileDir, fileName, inputStream);
            if (!isSuccess) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Write file error");
                return false;
            }
        } catch (DownloadException | IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get InputStream error.", e);
            return false;
        }
        return true;
    }

    /**
     * 获取服务器家庭版客户端版本信息
     * @return String
     */
    public String getServerVersion(){
        // 服务器版本信息 无需网络支持
        JSONObject clientUpgradeJson = getLocalJsonData(CommonConstants.SERVER_UPGRADE_PATH);
        // Null or empty JSON gives an empty string; when the key is missing, fastjson's getString
        // returns null instead.
        if (MapUtils.isEmpty(clientUpgradeJson)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Low version and the server software information is empty.");
            return "";
        }
        return clientUpgradeJson.getString(UpgradeLiteServiceConstants.CLIENT_VERSION);
    }

    /**
     * 版本比较更新文件是否发生改变
     *
     * @param lowVersionStr lowVersionStr
     * @return Map<String, Object>
     */
    @Override
    public Map<String, Object> icsliteIsChanged(String lowVersionStr) {
        // 客户端
        String appVersion = IcsCommonServiceHandler.getInstance().getAppVersion();

        // 服务器版本信息 无需网络支持
        JSONObject clientUpgradeJson = getLocalJsonData(CommonConstants.SERVER_UPGRADE_PATH);
        // emptyIfNull(null) yields an empty map, so the caller gets no keys at all, not even the
        // two version numbers.
        if (MapUtils.isEmpty(clientUpgradeJson)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The server software information is empty.");
            return MapUtils.emptyIfNull(null);
        }

        // 返回参数map
        Map<String, Object> resultMap = new HashMap<>();
        // 服务端的seed版本号
        String serverVersion = clientUpgradeJson.getString(UpgradeLiteServiceConstants.CLIENT_VERSION);
        // 提前赋值客户端/服务端的版本号，界面可选择提示信息
        resultMap.put(UpgradeAtomConstants.VERSION_APP_NUM, appVersion);
        // Both versions are stored before any check, so callers can show them even when the
        // comparison stops early.
        resultMap.put(UpgradeAtomConstants.VERSION_SERVER_NUM, serverVersion);
        if (StringUtils.isBlank(serverVersion)) {
            // 服务端版本号为空，视为未发生变化
            resultMap.put(UpgradeAtomConstants.VERSION_CHANGHED_FLAG, false);
            return resultMap;
        }
        // Blank serverVersion has already returned, so only a blank appVersion reaches this
        // return, leaving the map with the versions but no changed flag.
        if (StringUtils.isBlank(appVersion) || StringUtils.isBlank(serverVersion)) {
            return resultMap;
        }
        // Exact string equality: "1.0" and "1.0.0" count as changed, and no ordering is checked,
        // so a server version older than the client's is also flagged as changed.
        if (!StringUtils.equals(appVersion, serverVersion)) {
            resultMap.put(UpgradeAtomConstants.VERSION_CHANGHED_FLAG, true);
            if (StringUtils.isBlank(lowVersionStr)) {
                return resultMap;
            }
            // Example: appVersion "2.1" and lowVersionStr "2.0,2.1" split into "2.0" and "2.1";
            // the second matches, so isLowVersion is true. Entries are not trimmed, so "2.0, 2.1"
            // would not match. With no match the key is absent, not false.
            Arrays.stream(lowVersionStr.split(",")).forEach(version -> {
                if (StringUtils.equals(appVersion, version)) {
                    resultMap.put(UpgradeAtomConstants.LOW_VERSION_FLAG, true);
                }
            });
        } else {
            // Equal versions set changed to false and never set the low-version key.
            resultMap.put(UpgradeAtomConstants.VERSION_CHANGHED_FLAG, false);
        }
        return resultMap;
    }
}
