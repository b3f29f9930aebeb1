/*
 * Builds absolute and relative index directory paths for a library ID, optionally with a version
 * suffix, by filling format constants or joining segments. Each absolute path is the storage index
 * root from IcsLiteStorageInstance followed by the matching relative path. getIndexDirExt produces
 * a suffix made of the version and a timestamp. All methods are static and keep no state.
 */
package com.huawei.support.icslite.business.index.common;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.commonsearch.searchdb.constant.HdxIndexConstants;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;
import java.util.Locale;

/**
 * Ics索引目录信息
 */
public class IndexDirUtils {
    /**
     * Joins a version to a directory name: a non-blank version such as 2.0 becomes _2.0, while a
     * blank version is passed on unchanged.
     */
    private static final String INDEX_DIRECTORY_VERSION_CONNECT_CHAR = "_";

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private IndexDirUtils() {
    }

    /**
     * 获取Ics私有索引根目录
     *
     * @param libId ics文库ID
     * @return ics索引根目录
     */
    public static String getIcsIndexRootDir(String libId) {
        // The root and the formatted part are concatenated directly, with no separator inserted
        // between them.
        return IcsLiteStorageInstance.getInstance().getIndexPath()
                + String.format(Locale.ENGLISH, IcsIndexConstants.ICS_INDEXDIR_ROOT_FORMAT, libId);
    }

    /**
     * 获取Ics索引文库操作目录.
     *
     * @param libId ics文库ID
     * @return 绝对路径
     */
    public static String getIcsIndexLibDir(String libId) {
        return IcsLiteStorageInstance.getInstance().getIndexPath()
                + String.format(Locale.ENGLISH, IcsIndexConstants.ICS_INDEXLIB_DIR_FORMAT, libId);
    }

    /**
     * 获取Hdx全量索引文库操作目录.
     *
     * @param libId ics文库ID
     * @return 绝对路径
     */
    public static String getHdxOriginalIndexSaveDir(String libId) {
        return IcsLiteStorageInstance.getInstance().getIndexPath()
                + String.format(Locale.ENGLISH, IcsIndexConstants.HDX_INDEXLIB_DIR_FORMAT, libId);
    }

    /**
     * 获取Ics索引文库操作相对路径.
     *
     * @param libId ics文库ID
     * @return ics相对路径
     */
    public static String getIcsIndexLibRelativeDir(String libId) {
        // This is the same formatted part as getIcsIndexLibDir without the root, so the root plus
        // this value equals that absolute path.
        return String.format(Locale.ENGLISH, IcsIndexConstants.ICS_INDEXLIB_DIR_FORMAT, libId);
    }

    /**
     * 获取官方索引保存相对路径
     *
     * @param libId 文库Id
     * @return 官方索引保存相对路径
     */
    public static String getHdxLibIndexSaveRelativeDir(String libId) {
        return String.format(Locale.ENGLISH, IcsIndexConstants.HDX_INDEXLIB_DIR_FORMAT, libId);
    }

    /**
     * 获取包含版本的ics索引绝对路径
     *
     * @param libId      libId
     * @param appVersion 文库版本
     * @return 绝对路径
     */
    public static String getIcsIndexAbsoluteDir(String libId, String appVersion) {
        // Composes the root with getIcsIndexRelativeDir, so the two always agree on the versioned
        // part.
        return IcsLiteStorageInstance.getInstance().getIndexPath() + getIcsIndexRelativeDir(libId, appVersion);
    }

    /**
     * 获取包含版本的ics索引相对路径
     *
     * @param libId libId
     * @param appVersion 文库版本
     * @return 相对路径
     */
    public static String getIcsIndexRelativeDir(String libId, String appVersion) {
        String newAppVersion = StringUtils.isBlank(appVersion) ? appVersion : INDEX_DIRECTORY_VERSION_CONNECT_CHAR + appVersion;
        // libId fills both the first and the third format arguments, with the prefixed version
        // between them.
        return String.format(Locale.ENGLISH, IcsIndexConstants.ICS_TARGET_INDEXDIR_FORMAT, libId, newAppVersion, libId);
    }

    /**
     * 获取hdx索引相对路径
     *
     * @param libId libId
     * @param appVersion 文库版本
     * @return 相对路径
     */
    public static String getHdxIndexRelativeDir(String libId, String appVersion) {
        String newAppVersion = StringUtils.isBlank(appVersion) ? appVersion : INDEX_DIRECTORY_VERSION_CONNECT_CHAR + appVersion;
        return String.format(Locale.ENGLISH, HdxIndexConstants.HDX_INDEXDIR_FORMAT, libId, newAppVersion, libId);
    }

    /**
     * 获取vf索引相对路径，形如：/vf/{libId}/index_{appVersion}
     *
     * @param libId libId
     * @param appVersion 文库版本
     * @return 相对路径
     */
    public static String getVfIndexRelativeDir(String libId, String appVersion) {
        String newAppVersion = StringUtils.isBlank(appVersion) ? appVersion : INDEX_DIRECTORY_VERSION_CONNECT_CHAR + appVersion;
        // Joined by hand with the platform separator. libId L1 and version 2.0 give
        // /vf/L1/index_2.0 on Unix-like systems, and an empty version gives /vf/L1/index.
        return File.separator + "vf" + File.separator + libId + File.separator + "index" + newAppVersion;
    }

    /**
     * 获取索引目录版本信息
     *
     * @return 索引目录版本信息
     */
    public static String getIndexDirExt() {
        // For example, app version 3.1 gives 3.1_ followed by the current epoch milliseconds, so
        // the suffix changes from call to call as the clock advances.
        return IcsCommonServiceHandler.getInstance().getAppVersion() + INDEX_DIRECTORY_VERSION_CONNECT_CHAR + System.currentTimeMillis();
    }
}
