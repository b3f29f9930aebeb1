/*
 * Reads the publish time from a local JSON file; getPublishTime hands the parsing to getJsonData
 * and turns a failed parse into an empty string.
 */
package com.huawei.support.icslite.business.preferences.util;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;

/**
 * 偏好设置相关的本地文件读取工具
 */
public class PreferenceOperUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(PreferenceOperUtils.class);

    private PreferenceOperUtils() {
    }

    /**
     * 获取最新（当前版本）的发布时间
     *
     * @param filePath 本地文件路径
     * @return 发布时间
     */
    public static String getPublishTime(String filePath) {
        // Empty is returned when the file fails to parse; a parsed file without a publishTime key
        // gives null from getString.
        String publishTime = "";
        JSONObject jsonData = getJsonData(filePath);
        if (jsonData != null) {
            publishTime = jsonData.getString("publishTime");
        }
        return publishTime;
    }

    /**
     * Returns null on JSONException after logging a fixed message, whatever file was given; other
     * exceptions propagate to the caller.
     */
    private static JSONObject getJsonData(String fileName) {
        JSONObject jsonData = null;
        String jsonContent = IcsFileUtils.readFileContent(fileName, null);
        try {
            jsonData = JSON.parseObject(jsonContent);
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Parse local copyright.txt json file failed.");
        }
        return jsonData;
    }
}
