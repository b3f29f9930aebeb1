/*
 * Shared upgrader constants: tag names for the upgrade and file-list descriptions, coded state and
 * operation values, and paths under the application root built with the platform separator.
 */
package com.huawei.support.icslite.upgrader.constant;

import java.io.File;

public interface UpgraderConstants {
  String SOFT_VERSION_ORIGIN_ICSLITE = "seedIcslite";
  /**
   * Values starting with File.separator are meant to be appended to a directory path that has no
   * trailing separator.
   */
  String START_SERVER_PATH = File.separator + "startupICSLite.bat";
  String APP_UPGRADE_TEMP_DIR = File.separator + "temp";
  String UPGRADE_BACKUP_OLDVERSION = "backup" + File.separator + "oldversion";
  String DELETE_BACKUP_OLDVERSION = "backup";

  // Names of the upgrade tags
  String UPGRADE_TAG_SOFTWARE = "software";
  String UPGRADE_TAG_VERSION = "version";
  String UPGRADE_TAG_PUBLISHTIME = "publishTime";

  String CLIENT_VERSION = "clientVersion";
  String CLIENT_PUBLISH_TIME = "publishTime";
  String CLIENT_NAME = "clientName";

  String FILEINFO_TAG_INCLUDE = "include";
  String FILEINFO_TAG_BIN = "bin";
  String FILEINFO_TAG_EXCLUDE = "exclude";
  String FILEINFO_TAG_DIR = "dir";
  String FILEINFO_TAG_FILE = "file";
  String FILEINFO_TAG_NO_CHECK = "no-check-file";
  /**
   * These codes overlap: FILEINFO_TAG_REPLACE and FILEINFO_TAG_FILE_MARK are both "1", and
   * FILEINFO_TAG_DELETE and FILEINFO_TAG_DIR_MARK are both "2", so a value alone does not say
   * which kind of code it is.
   */
  String FILEINFO_TAG_REPLACE = "1";
  String FILEINFO_TAG_DELETE = "2";
  String FILEINFO_TAG_DIR_MARK = "2";
  String FILEINFO_TAG_FILE_MARK = "1";

  // File replace types
  String FILE_REPLACE_TYPE_UPGRADE = "0";
  String FILE_REPLACE_TYPE_ROLLBACK = "1";
  String FILE_REPLACE_TYPE_BACKUP = "2";
  String FILE_REPLACE_TYPE_CHECK = "3";

  /**
   * No value is shared between upgrade and rollback states, so one state string tells both which
   * operation ran and how it ended.
   */
  String UPGRADE_STATE_SUCCESS = "20";
  String UPGRADE_STATE_FAILED = "40";
  String UPGRADE_STATE_PERMISSION_FAILED = "41";
  String ROLLBACK_STATE_SUCCESS = "10";
  String ROLLBACK_STATE_FAILED = "30";

  String APP_UPGRADE_FILEINFO_PATH = File.separator + "ICSLite" + File.separator + "upgrade" + File.separator
          + "fileinfo.xml";
  String APP_SIGNATURE_PATH = File.separator + "ICSLite" + File.separator + "signature";
  String FILE_CHECK_SUM = APP_SIGNATURE_PATH + File.separator + "fileCheckSum";
  String CLIENT_CRL = APP_SIGNATURE_PATH + File.separator + "client.crl";
  String FILE_CHECK_SUM_CMS = APP_SIGNATURE_PATH + File.separator + "fileCheckSum.cms";
  /**
   * Ends with the platform line separator, so text joined after it starts on a new line.
   */
  String CERT_PEM_CONTENT_HEAD = "-----BEGIN CERTIFICATE-----" + System.lineSeparator();

  String MODULE_UPGRADER = "liteupgrade";
  String SERVER_DOMAIN_SUFFIX = "server.domain.suffix";
  String HUAWEI_HOST_COM = ".vendor.example";
}
