package com.huawei.security.checkengine.util;

/**
 * 该类为存储CheckEngine相关字符串
 *
 */
public class CheckEngineConstant {
    /**
     * SQL注入检测
     */
    public static final String SQL_INJECTION = "SQL_Injection";

    /**
     * XSS注入检测
     */
    public static final String XSS = "xss";

    /**
     * 命令注入
     */
    public static final String COMMAND_INJECTION = "Command_Injection";

    /**
     * LDAP注入
     */
    public static final String LDAP_INJECTION = "LDAP_Injection";

    /**
     * 目录遍历
     */
    public static final String DIRECTORY_TRAVERSAL = "Directory_Traversal";

    /**
     * 缓冲区大小
     */
    public static final int BUFFER_SIZE = 512;

    /**
     * 1A0对应选项
     */
    public static final String KEY_1A0_SQL_INJECTION_URL = "1A0_SQL-Injection-URL.ce";

    /**
     * 1A1 对应选项
     */
    public static final String KEY_1A1_SQL_INJECTION_URL = "1A1_SQL-Injection-URL.ce";

    /**
     * 1B0对应选项
     */
    public static final String KEY_1B0_SQL_INJECTION_PARAM = "1B0_SQL-Injection-Param.ce";

    /**
     * 1B1对应选项
     */
    public static final String KEY_1B1_SQL_INJECTION_PARAM = "1B1_SQL-Injection-Param.ce";

    /**
     * 2A0对应选项
     */
    public static final String KEY_2A0_XSS_URL = "2A0_XSS-URL.ce";

    /**
     * 2A1对应选项
     */
    public static final String KEY_2A1_XSS_URL = "2A1_XSS-URL.ce";

    /**
     * 2B0对应选项
     */
    public static final String KEY_2B0_XSS_PARAM = "2B0_XSS-Param.ce";

    /**
     * 2B1对应选项
     */
    public static final String KEY_2B1_XSS_PARAM = "2B1_XSS-Param.ce";

    /**
     * 2C0对应选项
     */
    public static final String KEY_2C0_XSS_HEADER = "2C0_XSS-Header.ce";

    /**
     * 2C1对应选项
     */
    public static final String KEY_2C1_XSS_HEADER = "2C1_XSS-Header.ce";

    /**
     * 2D0对应选项
     */
    public static final String KEY_2D0_XSS_COOKIE = "2D0_XSS-Cookie.ce";

    /**
     * 2D1对应选项
     */
    public static final String KEY_2D1_XSS_COOKIE = "2D1_XSS-Cookie.ce";

    /**
     * DIRECTORYTRAVERSAL
     */
    public static final String KEY_5A_DIRECTORYTRAVERSAL_DIRECT = "5A_DirectoryTraversal-Direct.ce";

    /**
     * DIRECTORYTRAVERSAL
     */
    public static final String KEY_5B_DIRECTORYTRAVERSAL_URL = "5B_DirectoryTraversal-URL.ce";

    /**
     * DIRECTORYTRAVERSAL
     */
    public static final String KEY_5C_DIRECTORYTRAVERSAL_PARAM = "5C_DirectoryTraversal-Param.ce";

    /**
     * LDAP URL
     */
    public static final String KEY_4A_LDAP_INJECTION_URL = "4A_LDAP-Injection-URL.ce";

    /**
     * LDAP PARAM
     */
    public static final String KEY_4B_LDAP_INJECTION_PARAM = "4B_LDAP-Injection-Param.ce";

    /**
     * Command
     */
    public static final String KEY_COMMAND_DIRECT = "3A_Command-Direct.ce";

    /**
     * Command
     */
    public static final String KEY_COMMAND_URL = "3B_Command-URL.ce";

    /**
     * Command
     */
    public static final String KEY_COMMAND_PARAM = "3C_Command-Param.ce";

    /**
     * Command
     */
    public static final String KEY_COMMAND_HEADER = "3D_Command-Header.ce";

    /**
     * Command
     */
    public static final String KEY_COMMAND_COOKIE = "3E_Command-Cookie.ce";

    /**
     * 压缩炸弹
     */
    public static final String KEY_ZIP_OVERSIZED_UPLOADS = "1B_ZIP_Oversized_Uploads.ce";

    /**
     * XML
     */
    public static final String XML_XXE = "xml";

    /**
     * XML
     */
    public static final String KEY_XML_XXE = "2B_XML_XXE.ce";

    /**
     * JPEG
     */
    public static final String JPEG = "jpeg";

    /**
     * JPG
     */
    public static final String JPG = "jpg";

    /**
     * PNG
     */
    public static final String PNG = "png";

    /**
     * GIF
     */
    public static final String GIF = "gif";

    /**
     * BMP
     */
    public static final String BMP = "bmp";

    /**
     * TIFF
     */
    public static final String TIFF = "tiff";

    /**
     * ICO
     */
    public static final String ICO = "ico";

    /**
     * ICNS
     */
    public static final String ICNS = "icns";

    /**
     * RAR
     */
    public static final String RAR = "rar";

    /**
     * TAR
     */
    public static final String TAR = "tar";

    /**
     * TARGZ
     */
    public static final String TARGZ = "targz";

    /**
     * TARBZ2
     */
    public static final String TARBZ = "tarbz2";

    /**
     * GZip
     */
    public static final String GZIP = "gz";

    /**
     * ZIP
     */
    public static final String ZIP = "zip";

    /**
     * XLSX
     */
    public static final String XLSX = "xlsx";

    /**
     * DOCX
     */
    public static final String DOCX = "docx";
}
