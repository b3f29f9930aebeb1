/*
 * Loads KMC settings once per process and starts the KMC security handler when asked. The holder
 * class creates the single instance on the first getInstance call. Its constructor builds
 * key-store and library paths from the web-app path, the program-data path and the system.lang
 * setting, then lays them over application-kmc.properties. checkKmcInitStatus passes these
 * properties, with the shared async event bus, to KmcDataSecurityHandler under a static lock, and
 * does so at most once after it succeeds.
 */
package com.huawei.support.icslite.business.common.serviceimpl;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.ics.common.adapter.encryption.service.impl.KmcDataSecurityHandler;
import com.huawei.support.ics.common.adapter.encryption.service.kmc.exception.KmcPropertiesException;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;
import com.huawei.support.icslite.business.common.constant.EncryptionPathConstants;
import com.huawei.support.icslite.business.common.service.KmcPathInitConfigService;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class KmcPathInitConfigHandler implements KmcPathInitConfigService  {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(KmcPathInitConfigHandler.class);

    private static final Object SYNC_OBJ = new Object();

    private boolean isInitFinish = false;

    private  Properties properties;

    private KmcPathInitConfigHandler() {
        init();
    }

    public static KmcPathInitConfigHandler getInstance() {
        return KmcPathInitConfigHandlerHolder.INSTANCE;
    }

    private void init() {
        HashMap<String, String> propertiesMap = new HashMap<>();
        String kmcDllLibAbsoultPath = IcsCommonServiceHandler.getInstance().getWebAppPath() +
                EncryptionPathConstants.WEB_INF_KMC_DLL_LIB_RELAPATH;
        propertiesMap.put("kmcDllLibAbsolutePath", kmcDllLibAbsoultPath);
        // No separator is added between the program-data path and the system.lang value, or before
        // the relative constants, so any slash must come from those values.
        String programDataPath = IcsCommonServiceHandler.getInstance().getSysProgramDataPath() +
                ConfigServiceHandler.getInstance().get("system.lang");
        String primaryKeyStoreFileValue = programDataPath + EncryptionPathConstants.PRIMARY_KEY_RELPATH;
        propertiesMap.put("primary_key_store_file", primaryKeyStoreFileValue);
        String standbyFileStoreFileValue = programDataPath + EncryptionPathConstants.STANDBY_KEY_RELPATH;
        propertiesMap.put("standby_key_store_file", standbyFileStoreFileValue);
        String backupPathVal = programDataPath + EncryptionPathConstants.FILE2_PATH;
        propertiesMap.put("backupPath", backupPathVal);
        setKmcPathProperties(propertiesMap);
    }

    private void setKmcPathProperties(Map<String, String> propertiesMap) {
        // Values from the map replace same-named keys in application-kmc.properties, because they
        // are set after the resource is loaded.
        properties = PropertiesUtils.getPropertiesByResourceName("application-kmc.properties");
        for (Map.Entry<String, String> propertyEntry : propertiesMap.entrySet()) {
            properties.setProperty(propertyEntry.getKey(), propertyEntry.getValue());
        }
    }

    @Override
    public Properties getKmcProperties() {
        // Returns the field itself, so changes made through it are seen by kmcInit and by other
        // callers.
        return properties;
    }

    private KmcDataSecurityHandler kmcInit() throws KmcPropertiesException {
        AsyncEventBus eventBus = EventBusUtils.INSTANCE.getEventBus();
        //Pass the configured parameters to kmc
        Properties kmcProperties = getKmcProperties();

        KmcDataSecurityHandler kmcDataSecurityHandler = KmcDataSecurityHandler.getInstanceByinit(eventBus, kmcProperties);
        // Set only after getInstanceByinit returns, so an exception leaves it false and the next
        // checkKmcInitStatus call tries again.
        isInitFinish = true;
        CodeCCUtils.INSTANCE.infoLog(log, "kmc init is finish");
        return kmcDataSecurityHandler;
    }

    @Override
    public void checkKmcInitStatus() throws KmcPropertiesException {
        // The lock covers both the flag check and the start, so concurrent callers start KMC once;
        // kmcInit is reached only from here, so the flag is read and written only under this lock.
        synchronized (SYNC_OBJ) {
            if (!isInitFinish) {
                kmcInit();
            }
        }
    }

    private static class KmcPathInitConfigHandlerHolder {
        private static final KmcPathInitConfigHandler INSTANCE= new KmcPathInitConfigHandler();
    }
}
