/*
 * Extracts the readable text of one entry in a zip, chosen by file suffix. A .pdf entry is loaded
 * with PDFBox and its text is stripped out. An entry ending in html, htm or txt is returned as a
 * decoded string, and any other suffix gives "". For decoding, the bytes are read first (retrying
 * with a lowercased path), and then a charset is looked for, but only for .html entries. The
 * charset comes from a content-type meta tag in the head, or else from ICU's CharsetDetector run
 * on a second stream opened on the same entry. A blank or unsupported charset falls back to UTF-8.
 * Every failure path returns "" rather than throwing.
 */
package com.huawei.support.icscbb.contentparse.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;
import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.pdfbox.io.RandomAccessRead;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Get content of a zip topic.
 */
public class TopicContentUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(TopicContentUtils.class);
    /**
     * Tokens used to take apart a content value such as "text/html; charset=UTF-8" in
     * getCharsetsFromHeadTag.
     */
    private static final String CHARSET_STRING = "charset";
    private static final String EQUAL_SIGN = "=";
    private static final String DOUBLE_QUOTE_SIGN = "\"";
    private static final String APOSTROPHE_SIGN = "'";
    private static final String SEMICOLON_SIGN = ";";

    private TopicContentUtils() {

    }

    /**
     * Get topic html content.
     *
     * @param zipFile zipFile
     * @param filePath filePath
     * @return html content
     */
    public static String getTopicContent(ZipFile zipFile, String filePath) {
        if (zipFile == null || StringUtils.isBlank(filePath)) {
            return "";
        }

        // The PDF test comes first and needs the dot, so "a.PDF" goes to PDFBox.
        if (StringUtils.endsWithIgnoreCase(filePath, ".pdf")) {
            return getPdfFileContent(zipFile, filePath);
        }

        // These suffixes carry no dot, so a name such as "page.xhtml" also matches "html" and is
        // read as text.
        if (StringUtils.endsWithAnyByIgnoreCase(filePath, "html", "htm", "txt")) {
            return getHtmlOrTxtContent(zipFile, filePath);
        }

        return "";
    }

    /**
     * Get pdf file content.
     *
     * @param zipFile zipFile
     * @param filePath file path
     * @return pdf file content
     */
    private static String getPdfFileContent(ZipFile zipFile, String filePath) {
        // The entry stream is closed by this outer block whether the PDF parse succeeds or fails.
        try (InputStream inputStream = ZipFileUtils.getInput(zipFile, filePath)) {
            if (inputStream == null) {
                return "";
            }
            // The buffer reads the whole entry into memory before PDFParser sees it.
            try (RandomAccessRead source = new RandomAccessReadBuffer(inputStream)) {
                PDFParser pdfParser = new PDFParser(source);
                PDFTextStripper textStripper = new PDFTextStripper();
                // The document is closed once its text has been extracted.
                try (PDDocument document = pdfParser.parse()) {
                    return textStripper.getText(document);
                }
            } catch (IOException e) {
                // This catches read and parse failures of the PDF itself, while the outer catch
                // covers opening or closing the entry stream. Both end in "".
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to convert PDF to text, filePath {0}.", e, filePath);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get PDF file content error, filePath {0}.", e, filePath);
        }
        return "";
    }

    /**
     * Get Html or txt file content.
     *
     * @param zipFile zipFile
     * @param filePath file path
     * @return html or txt file content
     */
    private static String getHtmlOrTxtContent(ZipFile zipFile, String filePath) {
        byte[] topicBytes = getResourceBytes(zipFile, filePath);
        // A blank charset (not html, empty bytes, nothing detected) becomes "UTF-8" here, before
        // any lookup.
        String charset = StringUtils.defaultIfBlank(
                getCharsets(topicBytes, zipFile, filePath),
                StandardCharsets.UTF_8.name());
        Charset decodeCharset;
        try {
            // Charset.forName signals both a malformed name and an unsupported one with subclasses
            // of IllegalArgumentException, so each falls back to UTF-8.
            decodeCharset = Charset.forName(charset);
        } catch (IllegalArgumentException e) {
            decodeCharset = StandardCharsets.UTF_8;
        }
        // An empty or missing entry gives "" without decoding.
        return ArrayUtils.isEmpty(topicBytes) ? "" : new String(
                topicBytes, decodeCharset);
    }

    /**
     * Get file encoding.
     *
     * @param contentBytes fileBytes
     * @param zipFile zip file object
     * @param filePath file path
     * @return charset name
     */
    private static String getCharsets(byte[] contentBytes, ZipFile zipFile, String filePath) {
        // Only names ending in ".html" get a charset, so "a.htm" and "a.txt" return "" here and
        // are decoded as UTF-8.
        if (!StringUtils.endsWithIgnoreCase(filePath, ".html")
                || ArrayUtils.isEmpty(contentBytes)) {
            return "";
        }

        String charset = getCharsetsFromHeadTag(contentBytes);
        if (StringUtils.isBlank(charset)) {
            // The detector gets a fresh stream for the entry rather than the bytes already read.
            // That stream is closed inside getCharsetsByDetector.
            charset = getCharsetsByDetector(ZipFileUtils.getInput(zipFile, filePath));
        }

        return charset;
    }

    /**
     * Get charsets from html file content head tag.
     *
     * @return html encoding
     */
    private static String getCharsetsFromHeadTag(byte[] htmlContentBytes) {
        if (ArrayUtils.isEmpty(htmlContentBytes)) {
            return "";
        }
        // Decoding as UTF-8 is only a way to locate the meta tag, whose ASCII text survives
        // whatever the real encoding is.
        Document document = Jsoup.parse(new String(htmlContentBytes, StandardCharsets.UTF_8));
        if (document == null) {
            return "";
        }

        Element head = document.head();
        if (head == null || head.children().size() == 0) {
            return "";
        }

        String encoding = "";
        for (Element child : head.children()) {
            if (child == null) {
                continue;
            }
            // Only meta elements whose http-equiv equals content-type, ignoring case, are looked
            // at. The first one that yields a charset is returned at once.
            if (StringUtils.equalsIgnoreCase(child.attr("http-equiv"), "content-type")) {
                encoding = child.attr("content");
                if (encoding == null) {
                    continue;
                }
                int index = encoding.toLowerCase(Locale.ROOT).indexOf(CHARSET_STRING);
                if (index == -1) {
                    continue;
                }

                // Example: for content "text/html; charset = 'ISO-8859-1'", the text after
                // "charset" is "= 'ISO-8859-1'". It starts with "=", so the sign is dropped to
                // leave "'ISO-8859-1'". That has no ";", and the single quotes are stripped,
                // giving ISO-8859-1.
                encoding = encoding.substring(index + CHARSET_STRING.length()).trim();
                // A "charset" not followed by "=" is skipped, and the search moves on to the next
                // head child.
                if (!encoding.startsWith(EQUAL_SIGN)) {
                    continue;
                }

                encoding = encoding.substring(1).trim();
                index = encoding.indexOf(SEMICOLON_SIGN);
                if (index != -1) {
                    encoding = encoding.substring(0, index);
                }

                // The length check keeps a lone quote from being sliced into a bad range. Double
                // quotes are stripped before single ones.
                if (encoding.startsWith(DOUBLE_QUOTE_SIGN)
                        && encoding.endsWith(DOUBLE_QUOTE_SIGN)
                        && encoding.length() > 1) {
                    encoding = encoding.substring(1, encoding.length() - 1);
                }

                if (encoding.startsWith(APOSTROPHE_SIGN)
                        && encoding.endsWith(APOSTROPHE_SIGN)
                        && encoding.length() > 1) {
                    encoding = encoding.substring(1, encoding.length() - 1);
                }
                return encoding;
            }
        }

        return encoding;
    }

    /**
     * Get encoding from input stream by detector.
     *
     * @return file encoding
     */
    private static String getCharsetsByDetector(InputStream resourceInputStream) {
        if (resourceInputStream == null) {
            return "";
        }
        // Closing the buffered wrapper also closes the entry stream passed in.
        try (BufferedInputStream bufferInStream = new BufferedInputStream(resourceInputStream)) {
            CharsetDetector charsetDetector = new CharsetDetector();
            charsetDetector.setText(bufferInStream);
            // The detector reads from the start of the stream and reports its best guess. Only the
            // charset name is kept.
            CharsetMatch cm = charsetDetector.detect();
            return cm.getName();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get encoding from input stream error.", e);
        }
        return "";
    }

    /**
     * Get topic data.
     *
     * @param zipFile zipFile
     * @param filePath file path
     * @return topic bytes
     */
    private static byte[] getResourceBytes(ZipFile zipFile, String filePath) {
        if (zipFile == null || StringUtils.isBlank(filePath)) {
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }

        // The exact path is tried first. Only if it yields nothing is the lowercased path tried,
        // e.g. "Topics/A.HTML" becomes "topics/a.html". Locale.ENGLISH keeps that lowercasing the
        // same on any default locale.
        byte[] resourceBytes = ZipFileUtils.readContent(zipFile, filePath);
        if (ArrayUtils.isEmpty(resourceBytes)) {
            resourceBytes = ZipFileUtils.readContent(zipFile, filePath.toLowerCase(Locale.ENGLISH));
        }
        return resourceBytes;
    }
}
