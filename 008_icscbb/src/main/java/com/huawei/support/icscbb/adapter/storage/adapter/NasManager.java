/*
 * Loads the current and backup NAS root paths when the bean starts and keeps them in static
 * fields, so any code can read them through the static getters without holding the bean. Spring
 * injects consulNasPath, whose value is itself a key looked up in KVConfiguration. initNasManager
 * then resolves the current path and, only if that succeeded, the backup path. Before
 * initialization, or when a lookup is blank, the getters return null.
 */
package com.huawei.support.icscbb.adapter.storage.adapter;

import com.huawei.support.cbb.util.configuration.KVConfiguration;
import com.huawei.support.icscbb.adapter.storage.constant.CommonConstants;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import jakarta.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class NasManager {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(NasManager.class);

    /**
     * Stays null until initNasManager finds a non-blank value, and IcsStorage falls back to a
     * default root in that case.
     */
    private static String currentNasPath;

    private static String backupNasPath;

    @Value("${consul_nas_path}")
    private String consulNasPath;

    /**
     * 获取当前使用的nas盘路径
     *
     * @return String
     */
    public static String getCurrentNasPath() {
        return currentNasPath;
    }

    /**
     * 设置当前使用的nas盘
     *
     * @param path nas盘路径
     */
    private static void setCurrentNasPath(String path) {
        NasManager.currentNasPath = path;
    }

    /**
     * 获取当前在运行的备nas盘路径
     *
     * @return 备nas盘路径
     */
    public static String getBackupNasPath() {
        return backupNasPath;
    }

    /**
     * 设置当前备nas盘
     *
     * @param nasBackupPath 备nas盘路径
     */
    private static void setBackupNasPath(String nasBackupPath) {
        NasManager.backupNasPath = nasBackupPath;
    }

    /**
     * nas有关的数据初始化操作
     */
    @PostConstruct
    public void initNasManager() {
        // The injected property holds a configuration key, not the path; the path is the value
        // stored under that key.
        String nasPath = KVConfiguration.getValue(consulNasPath);
        if (StringUtils.isBlank(nasPath)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Can't get {0} from consul center", consulNasPath);
            return;
        }
        // Trimmed so stray whitespace does not end up inside paths built from it.
        nasPath = nasPath.trim();
        // 设置当前nas路径
        NasManager.setCurrentNasPath(nasPath);

        String nasBackupPath = KVConfiguration.getValue(CommonConstants.CONSUL_NAS_BACKUP_PATH);
        if (StringUtils.isBlank(nasBackupPath)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Can't get {0} from consul center",
                    CommonConstants.CONSUL_NAS_BACKUP_PATH);
            // Returning here skips the setter, so the backup path keeps its previous value, which
            // is null on the first run.
            return;
        }
        nasBackupPath = nasBackupPath.trim();
        // 设置备nas路径
        NasManager.setBackupNasPath(nasBackupPath);
    }
}
