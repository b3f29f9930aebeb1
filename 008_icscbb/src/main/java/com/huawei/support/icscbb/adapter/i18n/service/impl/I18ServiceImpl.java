/*
 * Resolves message keys to localized, HTML-escaped text and writes that text into marked elements
 * of an HTML page. Keys starting with "ics.support" are looked up in I18nCacheService with the raw
 * lang string; other keys go to the Spring MessageSource with a Locale chosen from lang. When no
 * non-blank value is found, the key itself comes back unescaped. relpaceLangKey parses the page
 * with jsoup, translates each langFlag element through the key lookup and returns the body's inner
 * HTML.
 */
package com.huawei.support.icscbb.adapter.i18n.service.impl;

import com.huawei.support.basicconfigservice.I18nCacheService;
import com.huawei.support.icscbb.adapter.i18n.service.I18nService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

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
 * 
 * I18n service implementor
 * 
 */
@Service
public class I18ServiceImpl implements I18nService {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(I18ServiceImpl.class);
    @Autowired
    private MessageSource messageSource;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.huawei.support.icscbb.adapter.i18n.service.I18nService#quoteI18nEntryByKeyAndLang(java.lang.String, java.lang.
     * String)
     */
    @Override
    public String quoteI18nEntryByKeyAndLang(String querykey, String lang) {
        if (StringUtils.isAnyBlank(querykey, lang)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "QueryKey or lang cannot be blank.");
            // Returns querykey exactly as given, which may be null or blank.
            return querykey;
        }

        Locale locale;
        // Only "zh" and "zh_CN" map to Locale.CHINA; any other value, such as "en" or "zh_TW",
        // falls back to Locale.US.
        if (lang.equals("zh") || lang.equals("zh_CN")) {
            locale = Locale.CHINA;
        } else {
            locale = Locale.US;
        }

        String result = "";

        if (querykey.startsWith("ics.support")) {
            result = I18nCacheService.getI18nValue(querykey, lang);
        } else {
            try {
                // A missing key leaves result as "", which leads to the fallback below.
                result = messageSource.getMessage(querykey, null, locale);
            } catch (NoSuchMessageException e) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "No {0} in message file", e, new Object[]{querykey});
            }
        }

        if (StringUtils.isNotBlank(result)) {
            // Only found values are escaped; the querykey fallback is returned as it is.
            return StringEscapeUtils.escapeHtml4(result);
        } else {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "I18nValue is blank: {0} or lang: {1}", querykey, lang);
            return querykey;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.huawei.support.icscbb.adapter.i18n.service.I18nService#relpaceLangKey(java.lang.String,
     * java.lang.String)
     */
    @Override
    public String relpaceLangKey(String htmlstr, String lang) {
        Document doc = Jsoup.parse(htmlstr);
        Elements elements = doc.getElementsByClass("langFlag");
        for (Object object : elements) {
            if (!(object instanceof Element)) {
                continue;
            }
            Element element = (Element) object;
            // A placeholder attribute takes precedence: such an element keeps its text, and only
            // the attribute is translated.
            if (element.hasAttr("placeholder")) {
                String attr = element.attr("placeholder");
                String result = quoteI18nEntryByKeyAndLang(attr, lang);
                // Unescaping undoes escapeHtml4, because jsoup escapes attribute and text values
                // itself on output. Without it "&" would become "&amp;amp;".
                element.attr("placeholder", StringEscapeUtils.unescapeHtml4(result));
            } else {
                String elementText = element.text();
                String result = quoteI18nEntryByKeyAndLang(elementText, lang);
                // Element.text replaces all child nodes with one text node, so any nested markup
                // inside a langFlag element is dropped.
                element.text(StringEscapeUtils.unescapeHtml4(result));
            }
        }
        // Only the body's inner HTML is returned, so head content and the html and body tags
        // themselves are left out.
        return doc.getElementsByTag("body").html();
    }

}
