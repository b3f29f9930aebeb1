package com.huawei.support.icscbb.commonsearch.index.util;

import com.huawei.support.icscbb.commonsearch.index.constant.IndexConstants;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * 索引文件所在目录工具类
 *
 */
public class IndexDirHelper {
    /**
     * 私有构造
     */
    private IndexDirHelper() {
    }

    /**
     * 拼接子索引目录
     *
     * @param docId        文档id
     * @param appVersion   appVersion
     * @param taskType     任务类型
     * @return {@link String}
     */
    public static String getSubIndexDir(String docId, String appVersion, String taskType) {
        // Locale.ENGLISH keeps the result independent of the default locale. The version suffix is
        // the first argument and docId the second.
        return String.format(Locale.ENGLISH, IndexConstants.HDX_INDEXDIR_FORMAT,
                getAppVersionByTaskType(appVersion, taskType), docId);
    }

    /**
     * 根据任务类型，反向构建appVersion内容
     *
     * @param appVersion 版本
     * @param taskType   任务类型
     *
     * @return {@link String}
     */
    private static String getAppVersionByTaskType(String appVersion, String taskType) {
        // A "_" + appVersion suffix is added only for taskType "recreate" or "increment-create"
        // (case-sensitive) with a non-blank appVersion, e.g. "5" gives "_5". Otherwise the suffix
        // is empty.
        String version = "";
        if (StringUtils.isNotBlank(appVersion)
                && Strings.CS.
                equalsAny(taskType, "recreate",
                        "increment-create")) {
            version = "_" + appVersion;
        }
        return version;
    }
}
