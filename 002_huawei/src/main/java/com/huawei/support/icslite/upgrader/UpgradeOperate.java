/*
 * Entry point of the upgrader: it loads configuration, records the running version as the history
 * version, seeds the user settings file, picks a display language and loads the message bundle,
 * then starts the upgrade on a pool thread while the calling thread opens the progress window. The
 * order matters because later steps read what earlier ones prepared: the config store must be
 * loaded before it is written or read, and the bundle must be loaded before the window asks for
 * its texts.
 */
package com.huawei.support.icslite.upgrader;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.init.ConfigInitHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.support.icslite.upgrader.messages.UpgradeProgressBar;
import com.huawei.support.icslite.upgrader.service.UpgradeProcess;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class UpgradeOperate {
  private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(UpgradeOperate.class);
  /**
   * Private so the class is never instantiated; it only offers static methods.
   */
  private UpgradeOperate() {

  }

  public static void main(String[] args) {
    CodeCCUtils.INSTANCE.infoLog(LOGGER, "Upgrader initialization.");
    // init config properties.
    ConfigInitHandler.getInstance().init();
    // save current app version to system.his.version
    ConfigServiceHandler.getInstance()
        .set("system.his.version", IcsCommonServiceHandler.getInstance().getAppVersion());
    // copy icslite.properties to userdata directory.
    copyConfigFile();
    // first init language info
    String liteLanguage = getLanguage();
    I18nResources.INSTANCE.initResourceBundle(liteLanguage);

    // The upgrade task runs on a pool thread, so it proceeds alongside the progress window set up
    // next rather than finishing before it.
    ThreadPoolExecutor commonThreadPool = ThreadPoolFactory.getThreadPool("common", 2, 300, 10, 100);
    // upgrade file.
    UpgradeProcess upgradeProcess = new UpgradeProcess();
    commonThreadPool.execute(upgradeProcess);
    // show progress bar gui.
    UpgradeProgressBar.createProgressGui();
  }

  /**
   * Seeds the user data settings file from the default config file only when the destination is
   * absent, so settings already kept there survive. A missing source is skipped without a message,
   * and a copy failure is only logged, so startup goes on either way.
   */
  private static void copyConfigFile() {
    String appRootDir = IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator;
    File destFile = FileUtils.getFile(appRootDir + CommonConstants.USERDATA_DIR + File.separator
        + CommonConstants.ICS_LITE_SETTINGS_PROPERTIES);
    if (destFile.exists()) {
      return;
    }
    // copy icslite.properties to userdata directory.
    File srcFile = FileUtils.getFile(appRootDir + CommonConstants.CONFIG_DIR + File.separator
        + CommonConstants.PROPERTY_VAL);
    if (srcFile.exists()) {
      try {
        FileUtils.copyFile(srcFile, destFile);
      } catch (IOException e) {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "Copy icsLite.properties file error.", e);
      }
    }
  }

  /**
   * The stored system.lang wins when not blank and is returned as stored; otherwise the default
   * properties file's language entry is used, trimmed, so " en " gives "en". A blank entry, an
   * empty file or a failed load gives APP_RUN_EN.
   */
  private static String getLanguage() {
    String liteLanguage = ConfigServiceHandler.getInstance().get("system.lang");
    if (StringUtils.isNotBlank(liteLanguage)) {
      return liteLanguage;
    }

    String path = IcsCommonServiceHandler.getInstance().getComponentFilePath(CommonConstants.CONFIG_DIR,
        CommonConstants.PROPERTY_VAL);
    Optional<Properties> propertiesOptional = PropertiesUtils.getPropertiesByFileName(path);
    if (propertiesOptional.isPresent() && !propertiesOptional.get().isEmpty()) {
      String langProps = propertiesOptional.get().getProperty(CommonConstants.ICSLITE_ENV_LANG);

      if (StringUtils.isBlank(langProps)) {
        return CommonConstants.APP_RUN_EN;
      }
      liteLanguage = langProps.trim();
    } else {
      CodeCCUtils.INSTANCE.errorLog(LOGGER, "IcsliteProperties load failed, use default language.");
      return CommonConstants.APP_RUN_EN;
    }

    CodeCCUtils.INSTANCE.infoLog(LOGGER, "Current language is:{0}", liteLanguage);
    return liteLanguage;
  }
}
