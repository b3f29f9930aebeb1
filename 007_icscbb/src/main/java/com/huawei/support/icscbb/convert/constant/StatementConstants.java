package com.huawei.support.icscbb.convert.constant;

import java.io.File;

/**
 * 功能描述 :转换声明文本常量
 *
 */
public interface StatementConstants {

    /*** 以下为properties文档中各值对应key，方便修改维护*/
    String COVER_COMPANY = "cover.company";

    /**
     * 免责申明
     */
    String DISCLAIMER = "disclaimer";
    /**
     * Each disclaimer paragraph has its own key, so a third paragraph needs another constant here.
     */
    String DISCLAIMER_CONTENT_P1 = "disclaimer.content.p1";
    String DISCLAIMER_CONTENT_P2 = "disclaimer.content.p2";

    /**
     * 版权声明
     */
    String COPYRIGHT_STATEMENT_TITLE_P1 = "copyright.statement.title.p1";
    String COPYRIGHT_STATEMENT_TITLE_P2 = "copyright.statement.title.p2";
    String COPYRIGHT_STATEMENT_CONTENT = "copyright.statement.content";

    /**
     * 商标声明
     */
    String TRADEMARK_STATEMENT_TITLE = "trademark.statement.title";
    String TRADEMARK_STATEMENT_CONTENT_P1 = "trademark.statement.content.p1";
    String TRADEMARK_STATEMENT_CONTENT_P2 = "trademark.statement.content.p2";

    /**
     * 授权说明
     */
    String NOTICE_STATEMENT_TITLE = "notice.statement.title";
    String NOTICE_STATEMENT_CONTENT_P1 = "notice.statement.content.p1";
    String NOTICE_STATEMENT_CONTENT_P2 = "notice.statement.content.p2";

    /**
     * 联系方式
     */
    String COMPANY = "company";
    /**
     * Every constant in this contact group except MAIL_ADDRESS names a properties key;
     * MAIL_ADDRESS holds a literal value.
     */
    String ADDRESS = "address";
    String ADDRESS_DETAIL = "address.detail";
    String WEBSITE = "website";
    String EMAIL = "email";
    String MAIL_ADDRESS = "contact@vendor.example";
    String HOTLINE = "hotline";

    /**
     * 描述文件路径地址
     */
    String STATEMENT_FILE_PATH_ZH = "statement" + File.separator + "statement_zh.properties";
    /**
     * Built with File.separator, so on Unix this is "statement/statement_en.properties", alongside
     * the zh file above.
     */
    String STATEMENT_FILE_PATH_EN = "statement" + File.separator + "statement_en.properties";

    /**
     * 分段字符
     */
    char DISCLAIMER_PARAGRAPH_SPLIT = '\n';
}
