package com.huawei.support.icscbb.adapter.i18n.service;

/**
 * 
 * I18nService
 * 
 */
public interface I18nService {

    /**
     * 替换字符串的I18N
     * 
     * @param querykey
     * @param lang
     * @return
     */
    String quoteI18nEntryByKeyAndLang(String querykey, String lang);

    /**
     * 替换HTML页面上的任何可替换的I18nEntry
     * 
     * @param htmlstr
     * @param lang
     * @return
     */
    String relpaceLangKey(String htmlstr, String lang);
}
