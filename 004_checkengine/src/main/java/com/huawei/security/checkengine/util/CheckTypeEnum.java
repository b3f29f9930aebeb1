/*
 * Maps a check-type string to one of the enum's detection or file-type constants, each carrying a
 * string from CheckEngineConstant that getCheckTypeName returns, with OTHERTYPE as the fallback
 * for anything unrecognized.
 */
package com.huawei.security.checkengine.util;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 漏洞检测类型
 *
 */
public enum CheckTypeEnum {

    /**
     * 命令注入
     */
    COMMAND_INJECTION(CheckEngineConstant.COMMAND_INJECTION),

    /**
     * 目录遍历
     */
    DIRECTORY_TRAVERSAL(CheckEngineConstant.DIRECTORY_TRAVERSAL),

    /**
     * LDAP注入
     */
    LDAP_INJECTION(CheckEngineConstant.LDAP_INJECTION),

    /**
     * sql注入
     */
    SQL_INJECTION(CheckEngineConstant.SQL_INJECTION),

    /**
     * xss漏洞
     */
    XSS(CheckEngineConstant.XSS),

    /**
     * xml漏洞
     */
    XML(CheckEngineConstant.XML_XXE),

    /**
     * 压缩包类型RAR
     */
    RAR(CheckEngineConstant.RAR),

    /**
     * 压缩包类型TAR
     */
    TAR(CheckEngineConstant.TAR),

    /**
     * 压缩包类型TARGZ
     */
    TARGZ(CheckEngineConstant.TARGZ),

    /**
     * 压缩包类型TARBZ2
     */
    TARBZ2(CheckEngineConstant.TARBZ),

    /**
     * 压缩包类型GZ
     */
    GZ(CheckEngineConstant.GZIP),

    /**
     * 压缩包类型ZIP
     */
    ZIP(CheckEngineConstant.ZIP),

    /**
     * 办公文件类型XLSX
     */
    XLSX(CheckEngineConstant.XLSX),

    /**
     * 办公文件类型DOCX
     */
    DOCX(CheckEngineConstant.DOCX),

    /**
     * 其他类型
     */
    OTHERTYPE("");

    private static final Logger LOG = LoggerFactory.getLogger(CheckTypeEnum.class);

    /**
     * Returned by getCheckTypeName; for example TARBZ2 holds "tarbz2" and GZ holds "gz", so the
     * constant name and its value can differ.
     */
    private String value;

    CheckTypeEnum(String value) {
        this.value = value;
    }

    /**
     * getEnumFromString
     *
     * @param checkTypeString the checkTypeString
     * @return the CheckTypeEnum
     */
    public static CheckTypeEnum getEnumFromString(String checkTypeString) {
        if (checkTypeString == null) {
            return OTHERTYPE;
        }
        try {
            // Lookup is by constant name, not by value: "sql_injection" upper-cases to
            // SQL_INJECTION and matches, while "SQL-Injection" finds no constant and yields
            // OTHERTYPE. Locale.ENGLISH keeps the upper-casing independent of the default locale,
            // such as the Turkish dotted i.
            return CheckTypeEnum.valueOf(checkTypeString.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            LOG.debug("[WSF-CheckEngine] Failing recognition for validator's class type.");
            return OTHERTYPE;
        }
    }

    /**
     * getCheckTypeName
     *
     * @return the name
     */
    public String getCheckTypeName() {
        return this.value;
    }
}
