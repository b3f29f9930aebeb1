/*
 * Keeps urlData.json in the app root's upgrade directory together with an in-memory copy, and
 * looks up values by key or by key plus sub-key. The singleton's cache is filled lazily on the
 * first lookup, or replaced by update, which also writes the new text to disk after a one-time
 * backup. When the file cannot be read as a non-empty JSON object, the backup is copied over it
 * and read again. Cache assignment and the file write share one lock, while cache reads take no
 * lock and rely on the volatile field.
 */
package com.huawei.support.icslite.business.common.dao;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;

/**
 * urlData.json文件处理
 *
 */
public class UrlDataDaoHandler {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(UrlDataDaoHandler.class);

    /**
     * Held around cache assignment and around the backup and write in update.
     */
    private static final Object OBJECT_LOCK = new Object();

    private static final String URL_DATA_FILE_BACKUP_EXT = ".backup";

    /**
     * Null until the first successful read or update. After that it is only ever replaced by
     * another non-empty object and is never cleared.
     */
    private volatile JSONObject urlDataCache;

    private UrlDataDaoHandler() {
    }

    /**
     * The instance is created on the first call to getInstance, and class initialization makes
     * that creation happen once across threads.
     */
    private static class UrlDataDaoHandlerHolder {
        private static final UrlDataDaoHandler INSTANCE = new UrlDataDaoHandler();
    }

    public static UrlDataDaoHandler getInstance() {
        return UrlDataDaoHandlerHolder.INSTANCE;
    }

    /**
     * 更新urlData.json文件
     *
     * @param urlDataJson String
     * @return boolean
     */
    public boolean update(String urlDataJson) {
        // Unparseable input is logged and leaves this null, which the empty check rejects just as
        // it rejects "{}". In both cases nothing is cached or written.
        JSONObject newUrlDataObj = null;
        try {
            newUrlDataObj = JSON.parseObject(urlDataJson);
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Can not parse incoming url data: {0}", e, urlDataJson);
        }
        if (MapUtils.isEmpty(newUrlDataObj)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Fail to update urlData file");
            return false;
        }
        // 设置缓存
        setUrlDataCache(newUrlDataObj);

        // 更新反馈邮箱的开关
        if (StringUtils.equals("1", ConfigServiceHandler.getInstance().get("update.email"))) {
            setFeedbackUrl(newUrlDataObj.get(UrlDataConstants.ICSLITE_FEEDBACK_URL));
        }

        synchronized (OBJECT_LOCK) {
            // The backup is taken before the overwrite. Because backupUrlDataFile returns early
            // once a backup exists, only the first version is kept and later updates never refresh
            // it.
            backupUrlDataFile();
            // The raw input text is written, not a re-serialized copy of the parsed object.
            IcsFileUtils.writeFileContent(getFilePath(""), urlDataJson);
        }
        CodeCCUtils.INSTANCE.infoLog(log, "Update urlData file successfully");
        return true;
    }

    /**
     * 如果存在的话反馈邮箱 填写到配置文件
     *
     * @param feedbackUrlObj Object
     */
    public void setFeedbackUrl(Object feedbackUrlObj) {
        if (Objects.isNull(feedbackUrlObj)) {
            return;
        }
        // The value is stored twice: unchanged under feedback.email, and with the prefix "mailTo:"
        // under feedback.email.mailto.
        String feedbackUrl = feedbackUrlObj.toString();
        ConfigServiceHandler.getInstance().set("feedback.email", feedbackUrl);
        ConfigServiceHandler.getInstance().set("feedback.email.mailto",
            "mailTo:" + feedbackUrl);
    }

    /**
     * 备份默认的urlData.json文件
     */
    private void backupUrlDataFile() {
        File urlDataBackupFile = FileUtils.getFile(getFilePath(URL_DATA_FILE_BACKUP_EXT));
        if (urlDataBackupFile.exists()) {
            return;
        }
        try {
            // If the main file is missing, the IOException is only logged and no backup is
            // created.
            FileUtils.copyFile(FileUtils.getFile(getFilePath("")), urlDataBackupFile);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Bat urlData file fail.", e);
        }
    }

    /**
     * 还原默认的urlData.json文件
     */
    private void restoreDefaultUrlDataFile() {
        File urlDataBackupFile = FileUtils.getFile(getFilePath(URL_DATA_FILE_BACKUP_EXT));
        try {
            // Overwrites the main file with the backup. If there is no backup, the IOException is
            // logged and the main file is left as it is.
            FileUtils.copyFile(urlDataBackupFile, FileUtils.getFile(getFilePath("")));
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Bat urlData file fail.", e);
        }
    }

    /**
     * 关键字查找URL
     *
     * @param key String
     * @return String
     */
    public String getValueByKey(String key) {
        // Fast path for a non-empty cache. A missing key gives null from getString, not "".
        if (MapUtils.isNotEmpty(urlDataCache)) {
            return urlDataCache.getString(key);
        }

        // With an empty cache the file is read, with a restore if needed. If it is still empty, ""
        // is returned and nothing is cached, so the next call reads the disk again.
        JSONObject urlDataJson = getUrlDataCache();
        if (MapUtils.isEmpty(urlDataJson)) {
            return "";
        }
        setUrlDataCache(urlDataJson);
        return urlDataCache.getString(key);
    }

    /**
     * 读取urlData.json文件内容，读取失败时从备份还原后重新读取
     *
     * @return com.alibaba.fastjson2.JSONObject
     */
    private JSONObject getUrlDataCache() {
        // Makes sure a backup exists before a restore may be needed. On the first run it copies
        // whatever the current file holds.
        backupUrlDataFile();

        JSONObject jsonObject = getUrlDataCacheFromFile();
        if (MapUtils.isEmpty(jsonObject)) {
            restoreDefaultUrlDataFile();
            jsonObject = getUrlDataCacheFromFile();
        }

        return jsonObject;
    }

    /**
     * 缓存urlData.json文件的JSON对象
     *
     * @param jsonObject 文件JSON对象
     */
    private void setUrlDataCache(JSONObject jsonObject) {
        if (MapUtils.isEmpty(jsonObject)) {
            return;
        }
        synchronized (OBJECT_LOCK) {
            urlDataCache = jsonObject;
        }
    }

    /**
     * 从urlData.json文件读取JSON对象
     *
     * @return com.alibaba.fastjson2.JSONObject
     */
    private JSONObject getUrlDataCacheFromFile() {
        JSONObject jsonObject = null;
        try {
            String urlDataJson = IcsFileUtils.readFileContent(getFilePath(""), "");
            // Only JSONException is handled here. A parse that yields null or an empty object is
            // treated as a failure by the caller.
            jsonObject = JSON.parseObject(urlDataJson);
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Can not parse local urlData file", e);
        }
        return jsonObject;
    }

    /**
     * 获取urlData配置文件路径
     *
     * @param batExt String
     * @return java.lang.String
     */
    private String getFilePath(String batExt) {
        // For example, batExt ".backup" gives <appRoot>/upgrade/urlData.json.backup, and "" gives
        // the main file.
        return IcsCommonServiceHandler.getInstance().getAppRootDir()
            + File.separator + "upgrade"
            + File.separator + "urlData.json" + batExt;
    }

    /**
     * 根据场景获取urlData.json文件中匹配的域名前缀
     *
     * @param scene 场景
     * @return 域名前缀
     */
    public String getDomainNginxByScene(String scene) {
        try {
            // The Domain entry is itself a JSON object string, and scene picks a field inside it.
            // The result is "" when that object is empty or fails to parse, and null when scene is
            // not one of its keys.
            JSONObject domainMap = JSON.parseObject(getValueByKey(UrlDataConstants.DOMAIN));
            if (MapUtils.isNotEmpty(domainMap)) {
                return domainMap.getString(scene);
            }
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Can not get server domain by {0} from urlData.json", e, scene);
        }
        return "";
    }

    /**
     * 根据关键字和子关键字获取值
     *
     * @param key    String
     * @param subKey String
     * @return String
     */
    public String getValueBySubKey(String key, String subKey) {
        try {
            // The same two-level lookup as getDomainNginxByScene, but with any outer key.
            JSONObject domainMap = JSON.parseObject(getValueByKey(key));
            if (MapUtils.isNotEmpty(domainMap)) {
                return domainMap.getString(subKey);
            }
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Can not get value of by {0} and {1} from urlData.json", e, key, subKey);
        }
        return "";
    }
}
