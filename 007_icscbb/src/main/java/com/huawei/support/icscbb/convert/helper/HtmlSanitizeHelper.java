package com.huawei.support.icscbb.convert.helper;

import com.huawei.support.icscbb.convert.dto.HtmlCreateDto;
import com.huawei.support.icscbb.convert.util.DocumentUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlSanitizeHelper {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HtmlSanitizeHelper.class);

    /**
     * 属性宽度
     */
    private static final String ATTRIBUTE_WIDTH = "width";
    /**
     * 属性高度
     */
    private static final String ATTRIBUTE_HEIGHT = "height";
    /**
     * 单位px
     */
    private static final String HTML_LENGHT_UNIT_PX = "px";
    /**
     * 图片最大宽度
     */
    private static final int IMAGE_WIDTH_MAX = 523;
    /**
     * 图片最大宽度BigDecimal格式
     */
    private static final BigDecimal IMAGE_WIDTH_MAX_BIGDECIMAL = new BigDecimal("523");
    /**
     * 图片最大高度
     */
    private static final int IMAGE_HEIGHT_MAX = 770;
    /**
     * 图片最大高度BigDecimal格式
     */
    private static final BigDecimal IMAGE_HEIGHT_MAX_BIGDECIMAL = new BigDecimal("770");
    /**
     * 图片超出大小乘积率前
     */
    private static final BigDecimal IMAGE_OVERSIZE_RATE_TOP = new BigDecimal(8);
    /**
     * 图片超出大小乘积率后
     */
    private static final BigDecimal IMAGE_OVERSIZE_RATE_BOTTOM = BigDecimal.TEN;
    /**
     * 除法操作保留5位小数
     */
    private static final int DIVIDE_SCALE = 5;

    /**
     * 目录
     */
    private static final String CATALOG_ZH = "目录";

    /**
     * Contents
     */
    private static final String CATALOG_EN = "Contents";

    /**
     * Static-only helper, so it is never instantiated.
     */
    private HtmlSanitizeHelper() {

    }

    /**
     * 将输入流正文转换成document，去掉html中不安全的元素，标签
     *
     * @param inputStream  inputStream
     * @param htmlCreateDto htmlCreateDto
     * @param headingLevel headingLevel
     * @param docTitleName docTitleName
     * @return 安全的正文String
     * @throws IOException 如果报异常则返回""
     */
    public static String sanitizeHtml(InputStream inputStream, HtmlCreateDto htmlCreateDto, int headingLevel,
            String docTitleName) throws IOException {
        // A missing stream yields an empty body, not an exception.
        if (inputStream == null) {
            return "";
        }

        Document document;
        try {
            // A null charset lets jsoup detect the encoding from a BOM or meta tag, falling back
            // to UTF-8. The empty base URI leaves relative src and href values unresolved, which
            // doWithImgNode relies on to look up zip entries.
            document = Jsoup.parse(inputStream, null, "");
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to jsoup parse by inputStream.", e);
            // Parse failures are logged and reported as an empty body, so the declared IOException
            // is never actually thrown from here.
            return "";
        }
        return processHtml(document, htmlCreateDto, headingLevel, docTitleName);
    }

    /**
     * 处理jsoup的Document，去掉document不安全的元素，标签
     *
     * @param document  parsed Html document
     * @param dto       htmlCreateDto
     * @param level headingLevel
     * @param docTitleName docTitleName
     * @return 安全的正文String
     */
    private static String processHtml(Document document, HtmlCreateDto dto, int level,
            String docTitleName) {
        if (document == null) {
            return "";
        }

        // The check runs on the full, untouched document before any element is removed, so any
        // unsafe markup rejects the whole page rather than being stripped.
        if (dto.isPreventXss() && DocumentUtils.isUnsafeHtml(document.toString())) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Html is unsafe.");
            return "";
        }

        // PDF output drops every h1. Other output drops only h1 elements carrying the two
        // topic-title classes, and passes docTitleName along to DocumentUtils.
        if (dto.isConvertPdf()) {
            DocumentUtils.removeElementByTag(document, "h1");
        } else {
            DocumentUtils.removeElementByTag(document, "h1", "topicTitle-h1", docTitleName);
            DocumentUtils.removeElementByTag(document, "h1", "topictitle1", docTitleName);
        }

        // 替换h1标签为后续正文里的目录，第一个h标签为文件名
        if (!dto.isConvertPdf() && level == 0) {
            // Only a lang of exactly "zh", compared case-insensitively, gets the Chinese catalog
            // heading; any other value, including null, gets "Contents".
            String catalog = Strings.CI.equals(dto.getLang(), "zh") ? CATALOG_ZH : CATALOG_EN;
            DocumentUtils.replaceHeadingTags(document, "h1", catalog);
        }

        // 去除doctype
        DocumentUtils.removeDoctypeNode(document);

        // 修改标签
        DocumentUtils.normalizeHtml(document);

        // 删除class="footerNavBar clearfix" 链接标签
        DocumentUtils.removeElementByTag(document, "div.footerNavBar.clearfix");

        // 处理标签a
        DocumentUtils.dealWithA(document);

        // 处理span标签
        DocumentUtils.dealWithSpanWithImg(document);

        // 清除无用class
        clearExtraClass(document);

        // Images are rewritten before the link tags are removed. The ZipFile from the dto must be
        // open, because every img[src] is looked up in it.
        doWithImgNode(document, dto.getZipFile(), dto.getTopicUrl(), dto.getImageFolder());

        // 将外部css复制到html中
        DocumentUtils.copyOutCssToHtml(document, dto.getCssContent());

        // 删除外部css链接标签
        DocumentUtils.removeElementByTag(document, "link[href]");

        // 移除js相关标签
        DocumentUtils.removeScriptTag(document);

        // Heading conversion runs last, after all earlier removals, so it sees only the headings
        // that remain.
        if (dto.isConvertPdf()) {
            DocumentUtils.replaceHeadingTags(document);
        } else {
            DocumentUtils.convertHeadingTags(document, level);
        }
        // Serializes the whole document, including html, head and body wrappers.
        return document.toString();
    }

    /**
     * 清除无用标签
     *
     * @param document Document
     */
    private static void clearExtraClass(Document document) {
        // 删除class="hrcopyright"的标签
        DocumentUtils.removeElementByClass(document, "hrcopyright");
        // 删除class="colHidden"的标签
        DocumentUtils.removeElementByClass(document, "colHidden");
        // 删除class="topNavBar"的标签
        DocumentUtils.removeElementByClass(document, "topNavBar");
        // 删除class="hwcopyright"的标签
        DocumentUtils.removeElementByClass(document, "hwcopyright");
        // 删除class="familylinks"的标签
        DocumentUtils.removeElementByClass(document, "familylinks");
        // 删除class="parentlink"的标签
        DocumentUtils.removeElementByClass(document, "parentlink");
        // 删除class="relref"的标签
        DocumentUtils.removeElementByClass(document, "relref");
        // 删除class="reltasks"的标签
        DocumentUtils.removeElementByClass(document, "reltasks");
        // 删除class="relconcepts"的标签
        DocumentUtils.removeElementByClass(document, "relconcepts");
    }

    /**
     * 处理img标签
     *
     * @param document Document
     * @param zipFile zipFile
     * @param topicUrl topicUrl
     * @param imagePath imagePath
     */
    private static void doWithImgNode(Document document, ZipFile zipFile, String topicUrl, String imagePath) {
        // Only img elements with a src attribute are visited. Each src is resolved against
        // topicUrl to get a zip entry name.
        Elements imgElements = document.select("img[src]");
        for (Element imgElement : imgElements) {
            ZipArchiveEntry imgEntry;
            String imgSrc = imgElement.attr("src");
            imgSrc = DocumentUtils.getRelativeUrl(topicUrl, imgSrc);
            // An exact-case match is tried first.
            imgEntry = zipFile.getEntry(imgSrc);
            if (imgEntry != null) {
                handleImgInputStream(imgElement, zipFile, imgEntry, imgSrc, imagePath);
                continue;
            }

            // 存在部分img的src为大写，所以这里判断小写的匹配的entry
            imgEntry = zipFile.getEntry(imgSrc.toLowerCase(Locale.ROOT));
            // The lowercase lookup is a fallback. The original-case imgSrc is still passed on, so
            // the file suffix keeps its original case.
            if (imgEntry == null) {
                continue;
            }
            handleImgInputStream(imgElement, zipFile, imgEntry, imgSrc, imagePath);
        }
    }

    private static void handleImgInputStream(Element imgElement, ZipFile zipFile, ZipArchiveEntry imgEntry,
            String imgSrc, String imagePath) {
        // The stream is closed by try-with-resources even when processing returns early.
        try (InputStream imgInputStream = zipFile.getInputStream(imgEntry)) {
            if (imgInputStream == null) {
                return;
            }
            // 获取切换后的文件
            int index = imgSrc.lastIndexOf(".");
            // The suffix runs from the last dot, including the dot. For "img/a.PNG" it is ".PNG";
            // with no dot it is empty.
            String imgSuffix = index < 0 ? "" : imgSrc.substring(index);
            // If the last dot belongs to a directory name, as in "v1.2/img", the "suffix" contains
            // a separator. The image is skipped so that it cannot be written outside imagePath.
            if (StringUtils.containsAny(imgSuffix, '/', '\\')) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Image suffix contains path separator.");
                return;
            }
            // A random UUID name avoids collisions between images with the same name in different
            // topics.
            String newImgSrc = imagePath + File.separator + UUID.randomUUID();
            // Only an exact lowercase ".png" is converted to JPEG; ".PNG" and every other suffix
            // is copied byte for byte.
            if (Strings.CS.equals(imgSuffix, ".png")) {
                newImgSrc += ".jpg";
                pngToJpg(imgInputStream, newImgSrc);
            } else {
                newImgSrc += imgSuffix;
                FileUtils.copyInputStreamToFile(imgInputStream, FileUtils.getFile(newImgSrc));
            }
            // The src is switched to the local path before the size is read. A failed size read
            // therefore still leaves the new src in place.
            imgElement.attr("src", newImgSrc);
            int width;
            int height;
            // 原图片的宽高
            File image = FileUtils.getFile(newImgSrc);
            // The saved file is read back to get pixel dimensions. A null result, meaning no
            // registered reader, leaves the size attributes untouched.
            BufferedImage bufferedImage = ImageIO.read(image);
            if (bufferedImage == null) {
                return;
            }
            width = bufferedImage.getWidth();
            height = bufferedImage.getHeight();
            // Both sides shrink by 8/10 per round until both fit within 523 by 770, which keeps
            // the aspect ratio roughly intact. Example: 1000x500 becomes 800x400, then 640x320,
            // then 512x256, and the loop stops. intValue truncates each step, so 523 becomes 418.
            while (width > IMAGE_WIDTH_MAX || height > IMAGE_HEIGHT_MAX) {
                width = new BigDecimal(width).multiply(IMAGE_OVERSIZE_RATE_TOP)
                        .divide(IMAGE_OVERSIZE_RATE_BOTTOM, DIVIDE_SCALE, RoundingMode.UP).intValue();
                height = new BigDecimal(height).multiply(IMAGE_OVERSIZE_RATE_TOP)
                        .divide(IMAGE_OVERSIZE_RATE_BOTTOM, DIVIDE_SCALE, RoundingMode.UP).intValue();
            }
            String srcWidth = imgElement.attr(ATTRIBUTE_WIDTH);
            String srcHeight = imgElement.attr(ATTRIBUTE_HEIGHT);
            // The computed size is applied only if setImageHeightAndWidth decides the declared
            // size is missing or too large.
            setImageHeightAndWidth(imgElement, srcHeight, height, srcWidth, width);
        } catch (IOException e) {
            // IOExceptions are logged here, including a failed copy or a missing file after a
            // failed PNG conversion.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "IOException occurred while getting image inputStream from zipFile.", e);
        }
    }

    /**
     * 将png格式的图片转成jpg
     *
     * @param pngImgInputStream png图片输入流
     * @param jpgImgSrc jpg图片保存路径
     */
    private static void pngToJpg(InputStream pngImgInputStream, String jpgImgSrc) {
        try {
            // Reads the whole PNG from the zip entry stream; the caller closes the stream.
            BufferedImage pngBufferedImage = ImageIO.read(pngImgInputStream);
            if (pngBufferedImage == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Png image read failed.");
                return;
            }
            // 将Png格式的图片加载到jpgBufferedImage
            BufferedImage jpgBufferedImage = new BufferedImage(pngBufferedImage.getWidth(),
                    pngBufferedImage.getHeight(), BufferedImage.TYPE_INT_RGB);
            // JPEG has no alpha channel, so the image is drawn onto an RGB canvas with white as
            // the background. Transparent areas become white instead of black.
            Graphics2D graphics2D = jpgBufferedImage.createGraphics();
            graphics2D.drawImage(pngBufferedImage, 0, 0, Color.WHITE, null);
            ImageIO.write(jpgBufferedImage, "jpg", FileUtils.getFile(jpgImgSrc));
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Read Png image stream failed.", e);
        }
    }

    /**
     * originHeight and originWidth are the already-shrunk sizes from handleImgInputStream. If
     * neither attribute is present, they are always written as "Npx".
     */
    private static void setImageHeightAndWidth(Element imgElement, String srcHeight, int originHeight, String srcWidth,
            int originWidth) {
        if (StringUtils.isBlank(srcHeight) && StringUtils.isBlank(srcWidth)) {
            imgElement.attr(ATTRIBUTE_WIDTH, originWidth + HTML_LENGHT_UNIT_PX);
            imgElement.attr(ATTRIBUTE_HEIGHT, originHeight + HTML_LENGHT_UNIT_PX);
            return;
        }
        BigDecimal imgHeight;
        // A missing side counts as 0, which never exceeds the limit. Only the declared side can
        // then trigger the override.
        if (StringUtils.isBlank(srcHeight)) {
            imgHeight = BigDecimal.ZERO;
        } else {
            imgHeight = getBigDecimalFromString(srcHeight);
        }
        BigDecimal imgWidth;
        if (StringUtils.isBlank(srcWidth)) {
            imgWidth = BigDecimal.ZERO;
        } else {
            imgWidth = getBigDecimalFromString(srcWidth);
        }
        // Declared values are overridden only when height exceeds 770 or width exceeds 523. Values
        // within the limits are kept as the author wrote them.
        if (IMAGE_HEIGHT_MAX_BIGDECIMAL.compareTo(imgHeight) < 0 || IMAGE_WIDTH_MAX_BIGDECIMAL.compareTo(imgWidth) < 0) {
            imgElement.attr(ATTRIBUTE_WIDTH, originWidth + HTML_LENGHT_UNIT_PX);
            imgElement.attr(ATTRIBUTE_HEIGHT, originHeight + HTML_LENGHT_UNIT_PX);
        }
    }

    private static BigDecimal getBigDecimalFromString(String srcSize) {
        BigDecimal imgSize;
        try {
            imgSize = new BigDecimal(srcSize);
        } catch (NumberFormatException e) {
            // An unparseable value such as "300px" or "50%" becomes 1000, which exceeds both
            // limits. Such attributes are therefore always replaced with the computed pixel size.
            imgSize = new BigDecimal("1000");
        }
        return imgSize;
    }
}
