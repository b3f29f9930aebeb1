/*
 * Static helpers for document notes: they build note ids and hdx ids, look up the ICS or HDX
 * document id that matches a note's library, version, language and issue date, check uploaded
 * Excel files by size and suffix, and set a note's gray flag. setIcsGrayFlag first calls
 * getIcsDocId, then asks the navigation topic service whether that document, or any related
 * document, contains the note's topic. The class holds no mutable state; its only fields are
 * constants.
 */
package com.huawei.support.icslite.business.docnote.util;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl.IcsVersionRelationPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicServiceHandler;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docnote.constant.DocNoteConstants;
import com.huawei.support.icslite.business.docnote.dto.DocNoteDto;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 库文件笔记工具类
 *
 */
public class DocNoteUtils {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DocNoteUtils.class);
    /**
     * lastIndexOf returns -1 when the name has no dot, so comparing against this value rejects
     * names without any suffix.
     */
    private static final int EOF = -1;
    /**
     * Suffixes are compared ignoring case, so "Report.XLSX" is accepted as well as "report.xlsx".
     */
    private static final List<String> SUFFIX_LIST = Arrays.asList("xls", "xlsx");

    private DocNoteUtils() {

    }

    /**
     * 生成笔记id：NOTE + uuid
     *
     * @return 返回类型：String 笔记id
     */
    public static String createRemarkId() {
        // The dashes are removed from the 36-character UUID text, leaving 32 hex characters after
        // the prefix.
        return DocNoteConstants.REMARK_PREFIX + UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * 生成hdx id
     *
     * @param docNoteDto 生成hdx id的参数
     * @return 生成的hdx id
     */
    public static String createHdxId(DocNoteDto docNoteDto) {
        // The parts are joined as they are, so libId "L1", libV "V2" and lang "en" give
        // "HDXL1_V2_en". A null part appears as the text "null".
        return "HDX" + docNoteDto.getLibId() + "_" + docNoteDto.getLibV() + "_" + docNoteDto.getLang();
    }

    /**
     * 根据库ID，库版本，关联的语言，日期查询出符合条件的ics文档id
     *
     * @param docNoteDto 查询参数
     * @return ics doc id
     */
    public static String getIcsDocId(DocNoteDto docNoteDto) {
        // 一个eid多个语言对应多个doc id,同一个eid有多条doc id
        List<IcsContentDo> icsContentDos = IcsContentPoolServiceHandler.getInstance()
                .getByProjectid(docNoteDto.getProjectId(), docNoteDto.getLang());
        // A blank libV on a stored record is replaced by an empty default before it is compared
        // with the request's libV, and the issue date must match exactly.
        List<IcsContentDo> icsContentDoList = icsContentDos.stream()
                .filter(icsContentDo -> StringUtils
                        .equals(StringUtils.defaultIfBlank(icsContentDo.getLibV(), ""), docNoteDto.getLibV())
                        && StringUtils.equals(icsContentDo.getIssueDate(), docNoteDto.getIssueDate()))
                .collect(Collectors.toList());

        // Only the first matching record is used. When nothing matches, the empty string is
        // returned rather than null.
        return CollectionUtils.isEmpty(icsContentDoList) ? StringUtils.EMPTY : icsContentDoList.get(0).getDocId();
    }

    /**
     * 根据库ID，库版本，指定语言，查询出符合条件的hdx文档id
     *
     * @param docNoteDto qury param
     * @return doc id in hdx doc
     */
    public static String getHdxInIcsDocId(DocNoteDto docNoteDto) {
        // eid关联到所有版本的doc　根据版本找关联的xx.hdx文档id
        HdxContentDo hdxContentDo = new HdxContentDo();
        hdxContentDo.setLibId(docNoteDto.getLibId());
        hdxContentDo.setLibV(docNoteDto.getLibV());
        hdxContentDo.setLang(docNoteDto.getLang());
        List<HdxContentDo> hdxContentDos = HdxContentPoolServiceHandler.getInstance()
                .getByLibIdAndLibVerAndLang(hdxContentDo);
        // The first record returned by the pool wins, and an empty result gives the empty string.
        return CollectionUtils.isEmpty(hdxContentDos) ? StringUtils.EMPTY : hdxContentDos.get(0).getDocId();
    }

    /**
     * 检查文件大小
     *
     * @param fileSize 文件大小
     * @return 文件大小小于等于5MB返回：true
     */
    public static boolean checkFileSize(long fileSize) {
        // The bound is inclusive, so a file of exactly MAX_EXCEL_SIZE bytes passes.
        return fileSize <= DocNoteConstants.MAX_EXCEL_SIZE;
    }

    /**
     * 校验Excel文件后缀
     *
     * @param fileName 文件名称
     * @return 是excel文件后缀返回：true
     */
    public static boolean checkExcelSuffix(String fileName) {
        if (StringUtils.isBlank(fileName)) {
            return false;
        }
        // The last dot is used, so "a.b.xlsx" yields "xlsx", while "report." yields an empty
        // suffix and is rejected.
        int lastIndexOf = fileName.lastIndexOf(".");
        if (EOF == lastIndexOf) {
            return false;
        }
        String fileSuffix = fileName.substring(lastIndexOf + 1);
        return SUFFIX_LIST.stream().anyMatch(suffix -> StringUtils.equalsIgnoreCase(fileSuffix, suffix));
    }

    /**
     * 设置灰化标志
     *
     * @param noteDto 笔记参数
     */
    public static void setIcsGrayFlag(DocNoteDto noteDto) {
        // 判断文档树中是否存在此主题，如果存在直接返回，否则根据版本配置表判断此主题是否可灰化
        String mainDocId = DocNoteUtils.getIcsDocId(noteDto);
        // If the main document's tree already has the topic, the flag is left as it was and is not
        // set to false.
        if (IcsNaviTopicServiceHandler.getInstance().getTopic(mainDocId, noteDto.getTopicId()) != null) {
            return;
        }
        // The flag starts as gray and is cleared as soon as one related document contains the
        // topic. The loop stops at the first hit.
        noteDto.setGrayFlag(true);
        List<String> refDocIds = IcsVersionRelationPoolServiceHandler.getInstance().getRelationDocIcList(mainDocId);
        for (String refDocId : refDocIds) {
            if (IcsNaviTopicServiceHandler.getInstance().getTopic(refDocId, noteDto.getTopicId()) != null) {
                noteDto.setGrayFlag(false);
                break;
            }
        }
    }
}
