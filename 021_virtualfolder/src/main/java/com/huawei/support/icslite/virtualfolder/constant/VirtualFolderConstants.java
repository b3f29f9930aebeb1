/*
 * Shared constants for the virtual folder module: request parameter keys, folder type numbers,
 * string result codes where "0" is normal and negative values mark errors, and integer cache
 * status and reminder values.
 */
package com.huawei.support.icslite.virtualfolder.constant;

public interface VirtualFolderConstants {
    String START_POINT  = "startPoint";
    String PAGE_SIZE = "pageSize";
    String VF_PREFIX = "VF";
    int OTHER_DIR_TYPE = 1;
    int VIRTUAL_FOLDER_TYPE = 2;
    String OTHER_DIR_PATH = "\\ICSLite_otherdoc";
    String NAVI_ERROR = "-1";
    String NETWORK_PATH_ERROR = "-2";
    String PATH_LONGER_ERROR = "-3";
    String DISK_SPACE_INSUFFICIENT_ERROR = "-4";
    String EXIST_VF_ERROR = "-5";
    String NORMAL_CODE = "0";
    int MIN_DISK_SPACE = 200;
    String VIRTUAL_FOLDER_VARIABLE = "variableDir";
    String VIRTUAL_FOLDER_FIXED = "fixDir";
    int VF_OFFICE_CACHE_REMINDER = -1;
    int VF_OFFICE_CACHE_NEED_REMINDER = 1;
    int VF_CACHE_ASPOSE_LICENSE_ERROR_STATUS = 1031;
    int VF_CACHE_FILE_TOO_BIG_ERROR_STATUS = 1032;
    int VF_CACHE_FILE_COPY_ERROR_STATUS = 1033;
    int VF_CACHE_WAITING_STATUS = 101;
    int VF_CACHE_UPDATE_STATUS = 104;
    int VF_CACHE_FAIL_LAST_TIME_UPDATE_STATUS = 1041;
    int VF_CACHE_CREATING_STATUS = 102;
    int VF_CACHE_SUCCESS_STATUS = 100;
    int VF_FILE_NOT_EXIST = 105;
}
