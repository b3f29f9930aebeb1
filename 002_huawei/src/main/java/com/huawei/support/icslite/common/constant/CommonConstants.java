package com.huawei.support.icslite.common.constant;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Software common parameters
 *
 */
public interface CommonConstants {
    /**
     * ics lite common service module.
     */
    String MODULE_COMMON = "common";

    /**
     * bin directory name.
     */
    String BIN_DIR = "bin";

    /**
     * config directory name.
     */
    String CONFIG_DIR = "conf";

    /**
     * tomcat servlet directory.
     */
    String TOMCAT_DIR = "tomcat";

    /**
     * Upgrade data storage directory.
     */
    String UPGRADE_DOWNLOAD_DIR = "upgrade";

    /**
     * Upgrade Compressed Package Name
     */
    String UPGRADE_JAR_NAME = "icsLiteUpgrade.jar";

    /**
     * Upgrade compression package name.
     */
    String UPGRADE_ZIP_NAME = "icsLiteUpgrade.zip";

    /**
     * Incoming/release JRE directory name
     */
    String APP_JRE_DIR = "jre";

    /**
     * User data file directory installed under the icsLite root directory
     */
    String USERDATA_DIR = "userdata";

    /**
     * System version number path.
     */
    String APP_UPGRADE_PATH = File.separator
        + CONFIG_DIR
        + File.separator + "softwareVersion.xml";

    /**
     * Name of the upgrade file.txt: The file is used by the upgrader to set the upgrade status.
     */
    String UPGRADE_FILE_NAME = "upgradeOperate.txt";

    /**
     * Copyright json
     */
    String COPYRIGHT_JSON_NAME = "copyRight.json";

    /**
     * The JSON path of copyright.
     */
    String LOCAL_COPYRIGHT_TXT = File.separator + "conf" + File.separator + COPYRIGHT_JSON_NAME;

    /**
     * The JSON path of the privacy policy.
     */
    String LOCAL_PRIVACY_POLICY_TXT = File.separator + "conf" + File.separator + "privacyPolicy.json";

    /**
     * Version publication time
     */
    String PUBLISH_TIME = "publishTime";

    /**
     * Path of the configuration file that records whether documents belong to the device.
     */
    String APP_DOCUMENT_DIR_SETTING = File.separator
        + USERDATA_DIR
        + File.separator + "documentSetting.xml";

    /**
     * Path of the file that records the backup download directories.
     */
    String APP_BACKUP_DOWNLOAD_DIR_SETTING = File.separator
        + USERDATA_DIR
        + File.separator + "backupDownloadDirSetting.xml";

    /**
     * Path of the file that records the search keywords history.
     */
    String APP_SEARCH_KEY_RECORDS_PATH = File.separator
        + USERDATA_DIR
        + File.separator + "searchKeyRecords.json";

    /**
     * Language environment variables
     */
    String ICSLITE_ENV_LANG = "lang";

    /**
     * File name after the last backslash, without the characters |><?*":/; or an absolute path of
     * this machine (leading slash) without the characters |><?*":\
     */
    Pattern PATH_PATTERN = Pattern.compile("\\\\([^|><?*\":\\/]*)?$|^/([^|><?*\":\\\\]*)?$");

    /**
     * Maximum length of a path name
     */
    int PATH_MAX_LENGTH = 150;

    /**
     * Disk path separator
     */
    String DISK_DIR_SEPARATOR = ":";

    /**
     * Chinese name of the client info list file.
     */
    String CLIENTINFOLIST_URL_ZH = "ClientInfoList_zh";

    /**
     * English name of the client info list file.
     */
    String CLIENTINFOLIST_URL_EN = "ClientInfoList_en";

    /**
     * App Lang Configuration
     */
    String APP_RUN_EN = "en";

    /**
     * Cmd prefix
     */
    String CMD_EXE_COMMAND = "cmd /c ";

    /**
     * space
     */
    String SPACE_REGEX = " ";

    /**
     * Double quotation marks with spaces
     */
    String DOUBLE_QUOTES_WITH_SPACES = "\" \"";

    /**
     * equal sign
     */
    String EQUALS_REGEX = "=";

    /**
     * Double quotation marks with equal signs
     */
    String DOUBLE_QUOTES_WITH_EQUALS = "\"=\"";

    /**
     * exclamatory mark
     */
    String EXCLAMATION_REGEX = "!";

    /**
     * AND signed
     */
    String AND_SYMBOL_REGEX = "&";

    /**
     * percent sign
     */
    String PERCENT_SIGN_REGEX = "%";

    /**
     * caret
     */
    String CARET_REGEX = "^";

    /**
     * left bracket
     */
    String LEFT_BRACKET_REGEX = "\\(";

    /**
     * Double quotes with left brackets
     */
    String DOUBLE_QUOTES_WITH_LEFT_BRACKET = "\"\\(\"";

    /**
     * The upgrade package version number file downloaded from the official website
     */
    String UPGRADE_JSON_DATA = "upgradeJson.json";

    /**
     * System upgrade list: json serial number
     */
    String URL_DATA_JSON = "urlData.json";

    /**
     * The relative path of the version upgrade package information on the server.
     */
    String SERVER_UPGRADE_PATH = File.separator + "upgrade"
        + File.separator + "upgradeJson.json";

    /**
     * Version number json path
     */
    String UPGRADE_URL_DATA_JSON = File.separator + "upgrade"
        + File.separator + "urlData.json";

    /**
     * Upgrade Program Path
     */
    String UPGRADER_PATH = "upgrader";

    /**
     * Client tag file path
     */
    String CLIENT_MARK = File.separator + "clientMark.txt";

    /**
     * Labels:
     * <Softwares>
     * <software
     * name="..."
     * version="..."
     * publishTime="..." />
     * </Softwares>
     */
    String SOFTWARE_TAG_SOFTWARE = "software";

    /**
     * "name"
     */
    String SOFTWARE_TAG_NAME = "name";

    /**
     * version
     */
    String SOFTWARE_TAG_VERSION = "version";

    /**
     * "publishTime"
     */
    String SOFTWARE_TAG_PUBLISHTIME = "publishTime";

    /**
     * Software Description
     */
    String SOFTWARE_TAG_DESC = "desc";

    /**
     * The folder name of the program menu.
     */
    String ENTRY_DIRECTORY = "ICSLite";

    /**
     * icslite Version upgrade prompt page
     */
    String ICSLITE_UPGRADE_TIP_PAGE = "/icslite/sys/preferences?id=upgrade#upgrade=tip";

    /**
     * Default library directory name.
     */
    String DEFAULT_LIB_DIR = File.separator + "libraries";

    /**
     * Default Resource Directory name
     */
    String DEFAULT_RESOURCE_DIR = File.separator + "resource";

    /**
     * Library Path Configuration item
     */
    String PROPERTY_VAL = "icsLite.properties";

    /**
     * Common Properties configuration file
     */
    String ICS_LITE_SETTINGS_PROPERTIES = "icsLiteSetting.properties";

    /**
     * http prefix
     */
    String HTML_HTTP = "http://";

    /**
     * HTTP Port Connector
     */
    String HTTP_PORT_CONNECT = ":";

    /**
     * Name of the icslite_index process.
     */
    String APP_PROCESS_INDEX_NAME = "icslite_index.exe";

    /**
     * icslite_tomcat process Name.
     */
    String APP_PROCESS_TOMCAT_NAME = "icslite_tomcat.exe";

    /**
     * Name of the icslite_system process.
     */
    String APP_PROCESS_TRAY_NAME = "icslite_system.exe";

    /**
     * Name of the icslite_preview process
     */
    String APP_PROCESS_PREVIEW_NAME = "icslite_preview.exe";

    /**
     * Process name of icslite_export
     */
    String APP_PROCESS_EXPORT_NAME = "icslite_export.exe";

    /**
     * Name of the icslite_print process
     */
    String APP_PROCESS_PRINT_NAME = "icslite_print.exe";

    /**
     * Name of the startup.exe process
     */
    String ICS_LITE_STARTUP_EXE = "Startup.exe";

    /**
     * Name of the icslite_upgrader process
     */
    String APP_PROCESS_ICSLITE_UPGRADER_EXE = "icslite_upgrader.exe";

    /**
     * Select File Directory Address Pop-Up Parameter Prefix
     */
    String SELECT_FILE_DIR_PARAM_PREFIX = "FileDirSelect:";

    /**
     * Asynchronous task signature for batch Download
     */
    String BATCH_DL_SIGN = "ICSLiteDlStart";

    /**
     * Value of 1K unit exchange
     */
    int FILE_UNIT_EXCHANGE_SIZE = 1024;

    /**
     * Double precision two decimals
     */
    String DOUBLE_FORMAT_PATTERN = "#0.00";

    /**
     * B unit
     */
    String FILE_UNIT_B = "B";

    /**
     * KB Unit
     */
    String FILE_UNIT_KB = "KB";

    /**
     * MB units
     */
    String FILE_UNIT_MB = "MB";

    /**
     * GB Units
     */
    String FILE_UNIT_GB = "GB";

    /**
     * Javaw.exe javaw process name
     */
    String JAVAW_PROCESS_NAME = "javaw.exe";

    /**
     * Name of the icslite_upgrader process
     */
    String APP_UPGRADER_PROCESS_NAME = "icslite_upgrader.exe";

    /**
     * The auto-launch function is disabled.
     */
    String AUTU_RUN_OFF = "0";

    /**
     * Enables the automatic startup function.
     */
    String AUTU_RUN_ON = "1";

    /**
     * Shut Down the Switch
     */
    String SWITCH_OFF = "0";

    /**
     * Open the switch
     */
    String SWITCH_ON = "1";

    /**
     * Automatic startup label (Startup.exe startup parameters)
     */
    String AUTU_RUN_SIGN = "ICSLiteAutoStart";

    /**
     * Library path parameter placeholder
     */
    String LIB_PATH_PARAM_PLACEHOLDER = "%1";

    /**
     * Local host name
     */
    String LOCAL_HOST_IP = "localhost";

    /**
     * Default 127.0.0.1
     */
    String LOCAL_NUMBER_IP = "127.0.0.1";

    /**
     * The minimum value of the port.
     */
    int PORT_MIN_VALUE = 1;

    /**
     * maximum value of the port
     */
    int PORT_MAX_VALUE = 65535;

    /**
     * Tray Feedback Title
     */
    String TRAY_FEEDBACK_SUBJECT = "common.mailto.subject";

    /**
     * Tray Feedback Body
     */
    String TRAY_FEEDBACK_BODY = "common.mailto.body";

    /**
     * ICS library type
     */
    String ICS_LIB_TYPE = "ICS";

    /**
     * HDX library type
     */
    String HDX_LIB_TYPE = "HDX";

    /**
     * Path Segmentation Signs
     */
    String FILE_SEPARATOR = "/";

    /**
     * Maximum length of a file name
     */
    int MAX_FILE_LENGTH = 244;

    /**
     * Configuration item: commercial version identifier
     */
    String SUPPORT = "support";

    /**
     * Configuration item: general portal version identifier
     */
    String UNIPORTAL = "uniportal";

    /**
     * Maximum waiting time
     */
    long MAX_WAIT_TIME = 10L;
}
