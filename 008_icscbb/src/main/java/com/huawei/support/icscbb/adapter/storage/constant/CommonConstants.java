/*
 * Shared strings: operation types, a NAS write-switch key and its on value, and the backup NAS
 * path key that NasManager reads.
 */
package com.huawei.support.icscbb.adapter.storage.constant;

public interface CommonConstants {

    String OPERATION_TYPE_ADD = "add";

    String OPERATION_TYPE_DELETE = "delete";

    String ICS_WEB_NAS_WRITE_SWITCH = "ics.web.nas.write.switch";

    String ICS_WEB_NAS_WRITE_SWITCH_ON = "on";

    String CONSUL_NAS_BACKUP_PATH = "ics/ics.gray.nas.backup.path";
}
