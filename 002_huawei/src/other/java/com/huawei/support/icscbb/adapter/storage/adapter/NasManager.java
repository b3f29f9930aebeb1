/*
 * Holds the primary and backup NAS paths as static state, loaded once when Spring initializes the
 * component. initNasManager reads the primary path from KVConfiguration using the key injected as
 * consul_nas_path, then reads the backup path from a fixed key, trimming each value. The static
 * getters can be called from anywhere but return null until initialization has stored a value.
 */
package com.huawei.support.icscbb.adapter.storage.adapter;

import com.huawei.support.cbb.util.configuration.KVConfiguration;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * NAS资源配置管理<br>
 * 从consul中获取主用NAS和灰度NAS路径。
 */
@Component
public class NasManager {
    // 日志
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(NasManager.class);

    // 当前主用NAS路径
    private static String currentNasPath;

    // 当前备份Nas路径
    private static String backupNasPath;

    /**
     * Holds the configuration key to look up, not the path itself.
     */
    @Value("${consul_nas_path}")
    private String consul_nas_path;

    /**
     * 获取当前NAS路径
     * @return 当前的NAS路径
     */
    public static String getCurrentNasPath() {
        return NasManager.currentNasPath;
    }

    /**
     * 设置当前NAS路径
     * @param nasPath 当前的NAS路径
     */
    private static void setCurrentNasPath(String nasPath) {
        NasManager.currentNasPath = nasPath;
    }

    /**
     * 获取备份NAS路径
     * @return 备份的NAS路径
     */
    public static String getBackupNasPath() {
        return NasManager.backupNasPath;
    }

    /**
     * 设置备份NAS路径
     * @param nasBackupPath 备份的NAS路径
     */
    private static void setBackupNasPath(String nasBackupPath) {
        NasManager.backupNasPath = nasBackupPath;
    }

    /**
     * 在加载时，从consul中读取主用NAS路径和备份NAS路径
     */
    @PostConstruct
    public void initNasManager() {
        String nasPath = KVConfiguration.getValue(consul_nas_path);
        // A missing primary path ends initialization early, so the backup path is not read either
        // and both getters keep returning null.
        if (StringUtils.isBlank(nasPath)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "can't get " + consul_nas_path + " from consul center");
            return;
        }
        // Trimming removes whitespace stored around the value, e.g. " /mnt/nas " becomes
        // "/mnt/nas".
        nasPath = nasPath.trim();
        NasManager.setCurrentNasPath(nasPath);

        String nasBackupPath = KVConfiguration.getValue("ics/ics.gray.nas.backup.path");
        // Returning here leaves the primary path already set, so callers can see a primary path
        // together with a null backup path.
        if (StringUtils.isBlank(nasBackupPath)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "can't get ics/ics.gray.nas.backup.path from consul center");
            return;
        }
        nasBackupPath = nasBackupPath.trim();
        NasManager.setBackupNasPath(nasBackupPath);

    }

}
