/*
 * Builds the HtmlConvertDto that drives conversion of one manual and supplies the decrypted local
 * license text. exportParamsToConvertDto looks up the manual's library record through
 * ExportLibHelper.getLibBaseDo, filters the navigation nodes and maps them to HtmlDocumentDto
 * entries. It then renumbers their positions through normalizeNumber, sortPosition and
 * getNextRealNumber, and fills in language, font, issue date and configured links. The renumbering
 * state is a LinkedHashMap local to one sortPosition call, so insertion order decides which
 * ancestor a position attaches to.
 */
package com.huawei.support.icslite.business.docexport.helper;

import com.huawei.support.icscbb.adapter.encryption.factory.DataSecurityHandlerFactory;
import com.huawei.support.icscbb.convert.dto.HtmlConvertDto;
import com.huawei.support.icscbb.convert.dto.HtmlDocumentDto;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.libentity.dto.LibBaseDo;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docexport.constant.ExportConstants;
import com.huawei.support.icslite.business.docexport.dto.ExportNodeDto;
import com.huawei.support.icslite.business.docexport.util.FontUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;

public class ExportConvertHelper {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ExportConvertHelper.class);

    /**
     * Put before every topic URL as the relative path of the topic, next to the zip path of the
     * manual that holds it.
     */
    private static final String DOCUMENT_TOPIC_RELATIVE_PATH_PREFIX = "resources" + File.separator;
    
    /**
     * Label put before the issue date: the Chinese one for lang zh, the English one for any other
     * language; the trailing spaces are part of the text.
     */
    private static final String ISSUE_DATE_ZH_NAME_PREFIX = "发布日期     ";
    
    private static final String ISSUE_DATE_EN_NAME_PREFIX = "Issue Date     ";
    
    /**
     * Font name paired with zh; EN_FONTS_NAME is used for every other language.
     */
    private static final String ZH_FONTS_NAME = "FZLTHJW";

    private static final String EN_FONTS_NAME = "HuaweiSans";

    private static final String DOT_CHAR = ".";

    private ExportConvertHelper() {
    }

    /**
     * Returns null when the manual has no library record for this type and id. nodeList is changed
     * in place: entries with a non-html topic URL are removed from the caller's list before
     * conversion.
     */
    public static HtmlConvertDto exportParamsToConvertDto(final String convertTempDir,
                                                          final String docId,
                                                          final String documentType,
                                                          final List<ExportNodeDto> nodeList,
                                                          final String saveFileName) {
        final LibBaseDo libBaseDo = ExportLibHelper.getLibBaseDo(documentType, docId);
        if (libBaseDo == null) {
            return null;
        }
        // 过滤非html结尾的节点不给予转换和生成导航目录
        nodeList.removeIf(node -> !accordHtmlSuffix(node.getTopicUrl()));
        // Each remaining node becomes one HtmlDocumentDto in the same order, which normalizeNumber
        // relies on when it writes positions back by index.
        final List<HtmlDocumentDto> htmlDocumentDtoList = nodeList2HtmlDocumentList(docId, nodeList, documentType);
        // 修正导航目录为正常：1.1.2 1.1.3这种样式
        normalizeNumber(htmlDocumentDtoList);
        // A blank language falls back to en; only exactly zh selects the Chinese label and font
        // below.
        final String lang = StringUtils.defaultIfBlank(libBaseDo.getLang(), "en");
        String issueDate = libBaseDo.getIssueDate();
        // Everything from the last space onward is cut, so a date with a trailing time part keeps
        // only the date part.
        if (StringUtils.contains(issueDate, " ")) {
            issueDate = issueDate.substring(0, issueDate.lastIndexOf(" "));
        }
        String fontName;
        if (StringUtils.equals(lang, "zh")) {
            issueDate = ISSUE_DATE_ZH_NAME_PREFIX + issueDate;
            fontName = ZH_FONTS_NAME;
        } else {
            issueDate = ISSUE_DATE_EN_NAME_PREFIX + issueDate;
            fontName = EN_FONTS_NAME;
        }
        // Task type is fixed to pid; the website and mail links are read from configuration on
        // every call.
        return new HtmlConvertDto()
                .setDocumentDtoList(htmlDocumentDtoList)
                .setLicenseContent(getLocalRealLicense())
                .setZipFilePath(libBaseDo.getPath())
                .setSaveFileName(saveFileName)
                .setLang(lang)
                .setTempDirectory(convertTempDir)
                .setFileName(libBaseDo.getLibName())
                .setProductName(libBaseDo.getProductName())
                .setProductVersion(libBaseDo.getProductV())
                .setIssueDate(issueDate)
                .setTaskType("pid")
                .setFontsDirectory(FontUtils.getFontsPath(lang))
                .setHuaweiWebsite(ConfigServiceHandler.getInstance().get("export.website.link.url"))
                .setHuaweiMail(ConfigServiceHandler.getInstance().get("export.mail.link.url"))
                .setFontName(fontName);
    }

    /**
     * Blank URLs are kept. The check ignores case and includes no dot, so any URL whose last
     * letters are htm or html passes, with or without a dot before them.
     */
    private static boolean accordHtmlSuffix(final String topicUrl) {
        return StringUtils.isBlank(topicUrl) ||
                StringUtils.endsWithAny(topicUrl.toLowerCase(Locale.ROOT), "html", "htm");
    }

    /**
     * Returns an empty list for an empty node list without querying the library pool.
     */
    private static List<HtmlDocumentDto> nodeList2HtmlDocumentList(final String docId,
                                                                   final List<ExportNodeDto> nodeList,
                                                                   final String documentType) {
        if (CollectionUtils.isEmpty(nodeList)) {
            return new ArrayList<>();
        }
        final LibBaseDo libBaseDo = ExportLibHelper.getLibBaseDo(documentType, docId);
        return nodeList.stream().map(nodeDto -> {
            // Nodes whose topic belongs to the exported manual reuse the record fetched above.
            // Others are looked up one by one, and a missing record gives an empty zip path
            // instead of stopping the mapping.
            final LibBaseDo topicLibBaseDo = StringUtils.equals(nodeDto.getTopicDocId(), docId) ? libBaseDo :
                    ExportLibHelper.getLibBaseDo(documentType, nodeDto.getTopicDocId());
            final String topicZipFilePath = topicLibBaseDo == null ? "" : topicLibBaseDo.getPath();
            return new HtmlDocumentDto(topicZipFilePath,
                    nodeDto.getExportNodePosition(),
                    nodeDto.getExportNodeName(),
                    DOCUMENT_TOPIC_RELATIVE_PATH_PREFIX + nodeDto.getTopicUrl());
        }).collect(Collectors.toList());
    }

    /**
     * Overwrites each document's navigation position with a compact number. sortPosition returns
     * one value per input in the same order, so index i maps back to the same document.
     */
    private static void normalizeNumber(final List<HtmlDocumentDto> htmlList) {
        if (CollectionUtils.isEmpty(htmlList)) {
            return;
        }
        final List<String> positionList = sortPosition(htmlList.stream().map(HtmlDocumentDto::getNaviPosition)
                .collect(Collectors.toList()));
        if (CollectionUtils.isEmpty(positionList)) {
            return;
        }
        for (int i = 0; i < htmlList.size(); i++) {
            htmlList.get(i).setNaviPosition(positionList.get(i));
        }
    }

    /**
     * Maps raw positions to dense ones while keeping their tree shape. existMap holds raw to new
     * value in insertion order, and bigNum is the next top-level number. Example for 3, 3.2,
     * 3.2.1, 3.5, 7: 3 gets 1; 3.2 finds parent 3 and gets 1.1; 3.2.1 finds parent 3.2 and gets
     * 1.1.1; 3.5 finds parent 3, sees sibling 3.2 mapped to 1.1 and gets 1.2; 7 has no parent and
     * gets 2.
     */
    private static List<String> sortPosition(final List<String> positions) {
        final Map<String, String> existMap = new LinkedHashMap<>();
        final List<String> resultList = new ArrayList<>();
        int bigNum = 1;
        for (String currentPosition : positions) {
            // The first position always starts a new top level, whatever its raw value.
            if (existMap.isEmpty()) {
                String newPosition = "" + bigNum;
                existMap.put(currentPosition, newPosition);
                resultList.add(newPosition);
                bigNum++;
                continue;
            }
            // A repeated raw position reuses the number it got the first time.
            if (existMap.containsKey(currentPosition)) {
                resultList.add(existMap.get(currentPosition));
                continue;
            }
            // 检查是否存在前缀一致的(以child1.child2.child3的形式存在)
            boolean hasFindPrefix = false;
            String maxMatchPrefix = "";
            // The kept prefix is the last match in insertion order, which is the deepest ancestor
            // only when parents appear before their children in the list.
            for (String existPosition : existMap.keySet()) {
                // 按照层级找，则必须先为 "1." 然后到 "1.2."最后到"1.2.3."，不能直接查找到"1.2.3."
                if (StringUtils.startsWith(currentPosition, existPosition + DOT_CHAR)) {
                    maxMatchPrefix = existPosition;
                    hasFindPrefix = true;
                }
            }

            if (hasFindPrefix) {
                // 获取前缀匹配的后面的最大位置的值 1.3.2 -> 1.3.1
                String lastMatchPosition = getNextRealNumber(existMap, maxMatchPrefix);
                existMap.put(currentPosition, lastMatchPosition);
                resultList.add(lastMatchPosition);
                continue;
            }
            // No earlier position is a dotted prefix of this one, so it opens the next top-level
            // number.
            String newPosition = "" + bigNum;
            existMap.put(currentPosition, newPosition);
            resultList.add(newPosition);
            bigNum++;
        }
        return resultList;
    }

    /**
     * 获取当前最后的值
     *
     * @param existMap           旧key和新key-value映射
     * @param matchPrefix        匹配的前缀值 如1.2.3.4,5.0
     * @return 获取当前最后的值, 如1.2.3.4.5, 5.1
     */
    private static String getNextRealNumber(final Map<String, String> existMap, final String matchPrefix) {
        // matchPrefix always comes from existMap's keys, so it has a new value. The loop keeps the
        // last direct child of matchPrefix in insertion order; deeper descendants, such as 1.2.1
        // under 1, are skipped by the no-dot check.
        String beforePosition = matchPrefix;
        // 不断比较如果存在 1.3开始的key-value，key如：1.3.*
        for (String positionKey : existMap.keySet()) {
            if (StringUtils.startsWith(positionKey, matchPrefix + DOT_CHAR) &&
                    !StringUtils.contains(StringUtils.removeStart(positionKey, matchPrefix + DOT_CHAR), DOT_CHAR)) {
                beforePosition = positionKey;
            }
        }
        // 如果没有，则使用上一位的(上一位value必须是x.x.*)
        final String nextValuePrefix = existMap.get(matchPrefix) + DOT_CHAR;

        // No direct child yet, so the first child gets suffix 1 under the parent's new value:
        // parent value 1 gives 1.1.
        if (StringUtils.equals(beforePosition, matchPrefix)) {
            return nextValuePrefix + 1;
        } else {
            // 获取 beforePosition的value
            final String lastNumStr = StringUtils.removeStart(existMap.get(beforePosition), nextValuePrefix);
            // If the last child's new value does not reduce to exactly one segment under the
            // parent's new prefix, numbering restarts at 1.
            if (StringUtils.split(lastNumStr, DOT_CHAR).length != 1) {
                return nextValuePrefix + 1;
            }
            // Otherwise the last child's final segment is incremented: sibling value 1.1 under
            // prefix 1. gives 1.2.
            return nextValuePrefix + (Integer.parseInt(lastNumStr) + 1);
        }
    }

    /**
     * Reads the stored license text. Blank content is logged and returned as is; otherwise the
     * text is Base64-decoded and passed, with the value 5, to decrpy of the DPAPI handler, and
     * that result is returned.
     */
    public static String getLocalRealLicense() {
        String licenseContent = IcsFileUtils.readFileContent(ExportConstants.USERDATA_ASPOSE_LICENSE_JSON, null);
        if (StringUtils.isBlank(licenseContent)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Read local aspose license is blank.");
            return licenseContent;
        }
        return DataSecurityHandlerFactory.getInstance("DPAPI")
                .decrpy(5, Base64.decodeBase64(licenseContent));
    }
}
