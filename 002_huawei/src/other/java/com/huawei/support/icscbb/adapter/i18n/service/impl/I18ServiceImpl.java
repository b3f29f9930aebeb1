/*
 * Translates message keys into localized text and applies that text to marked elements of an HTML
 * fragment. quoteI18nEntryByKeyAndLang picks a source by key prefix, either I18nCacheService or
 * the injected Spring MessageSource. It HTML-escapes any non-blank result and otherwise falls back
 * to returning the key itself. relpaceLangKey parses HTML with Jsoup and calls that method for
 * each element of class langFlag, writing the result back into the element.
 */
package com.huawei.support.icscbb.adapter.i18n.service.impl;

import com.huawei.support.basicconfigservice.I18nCacheService;
import com.huawei.support.icscbb.adapter.i18n.service.I18nService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.stereotype.Service;

/**
 * I18n service
 */
@Service
public class I18ServiceImpl implements I18nService {
    // 日志实例
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(I18ServiceImpl.class);

    /**
     * Used only for keys outside the ics.support prefix; keys with that prefix never reach it.
     */
    @Autowired
    private MessageSource messageSource;


    @Override
    public String quoteI18nEntryByKeyAndLang(String querykey, String lang) {
        // A blank key or language returns the key exactly as given, which may itself be null or
        // blank.
        if (StringUtils.isAnyBlank(querykey, lang)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "queryKey or lang cannot be blank.");
            return querykey;
        }
        Locale locale;

        // Only the exact strings zh and zh_CN map to Locale.CHINA; every other value, such as
        // zh_TW or en, falls back to Locale.US.
        if (lang.equals("zh") || lang.equals("zh_CN")) {
            locale = Locale.CHINA;
        } else {
            locale = Locale.US;
        }
        String i18nValue = "";
        if (querykey.startsWith("ics.support")) {
            // This branch passes the raw lang string rather than the resolved locale, so the
            // zh/zh_CN mapping above has no effect here.
            i18nValue = I18nCacheService.getI18nValue(querykey, lang);
        } else {
            try {
                i18nValue = messageSource.getMessage(querykey, null, locale);
            } catch (NoSuchMessageException e) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "no "+querykey+" in message file", e);
            }
        }
        if (StringUtils.isNotBlank(i18nValue)) {
            // The escaped value suits callers that insert it into HTML; relpaceLangKey unescapes
            // it before handing it to Jsoup.
            return StringEscapeUtils.escapeHtml4(i18nValue);
        }
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "illegal key: " + querykey + " or lang:" + lang);
        return querykey;
    }

    @Override
    public String relpaceLangKey(String htmlstr, String lang) {
        Document document = Jsoup.parse(htmlstr);
        Elements elementsWithLangFlag = document.getElementsByClass("langFlag");
        for (Object object : elementsWithLangFlag) {
            if ((object instanceof Element)) {
                Element element = (Element) object;
                if (element.hasAttr("placeholder")) {
                    String attributeValue = element.attr("placeholder");
                    String message = quoteI18nEntryByKeyAndLang(attributeValue, lang);
                    // Unescaping avoids double escaping, since Jsoup escapes attribute values
                    // itself when the document is serialized. An element with a placeholder has
                    // only that attribute translated, and its text is left alone.
                    element.attr("placeholder", StringEscapeUtils.unescapeHtml4(message));
                } else {
                    String attributeValue = element.text();
                    String message = quoteI18nEntryByKeyAndLang(attributeValue, lang);
                    // Setting text replaces all child nodes of the element with the translated
                    // string, so nested markup inside a langFlag element is lost.
                    element.text(StringEscapeUtils.unescapeHtml4(message));
                }
            }
        }
        // Only the inner HTML of body is returned; anything Jsoup placed in head is dropped.
        return document.getElementsByTag("body").html();
    }
}
