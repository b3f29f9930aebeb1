/*
 * Saves each batch of lite annotation rows: drops ICS rows lacking mainPidId or pidId, keeps a
 * well-formed remarkId or makes a new one, converts to DocNoteDo, and marks each note deleted
 * unless the HDX or ICS document it points to exists, then calls insertOrUpdateDocNotes.
 */
package com.huawei.support.icslite.business.docnote.excel;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docnote.constant.DocNoteConstants;
import com.huawei.support.icslite.business.docnote.dto.LiteDocNoteExcelDto;
import com.huawei.support.icslite.business.docnote.mapper.DocNoteConverter;
import com.huawei.support.icslite.business.docnote.util.DocNoteUtils;
import com.huawei.support.icslite.business.libmanage.serviceimpl.IcsManageServiceHandler;
import com.huawei.support.icslite.docnote.dto.DocNoteDo;
import com.huawei.support.icslite.docnote.service.impl.DocNoteServiceHandler;

import java.util.List;

/**
 * lite批注导入Excel监听器
 *
 */
public class LiteDocNoteListener extends DocNoteExcelDtoListener<LiteDocNoteExcelDto> {
    /**
     * Rows removed here were already counted in importSize, so the logged import size can exceed
     * the rows saved.
     */
    @Override
    protected void saveData() {
        // 1.删除缺少mainPidId或pidId的ICS数据
        cachedDataList.removeIf(data -> StringUtils.equalsIgnoreCase(data.getLibType(), "ICS")
            && StringUtils.isAnyBlank(data.getMainPidId(), data.getPidId()));

        // 2.设置remarkId
        cachedDataList.forEach(liteDocNoteExcelDto -> {
            String remarkId = liteDocNoteExcelDto.getRemarkId();
            // A remarkId from the sheet is kept only when non-blank and exactly 36 characters
            // long; anything else, such as a 35-character value, is replaced.
            if (StringUtils.isBlank(remarkId) || StringUtils.length(remarkId) != 36) {
                liteDocNoteExcelDto.setRemarkId(DocNoteUtils.createRemarkId());
            }
        });

        // 3.转换并批量插入批注数据
        List<DocNoteDo> docNoteDos = DocNoteConverter.INSTANCE.liteExcelDtoToDomainList(cachedDataList);
        docNoteDos.forEach(this::setDeleteFlag);
        DocNoteServiceHandler.getInstance().insertOrUpdateDocNotes(docNoteDos);
    }

    /**
     * 设置删除标记字段
     *
     * 需要处理的字段如下：
     *     delete_flag => 默认删除
     *
     * @param docNoteDo docNote实体
     */
    private void setDeleteFlag(DocNoteDo docNoteDo) {
        // Starts as deleted and only a confirmed lookup clears it, so blank libType values and
        // ones other than HDX or ICS stay deleted.
        docNoteDo.setDeleteFlag(DocNoteConstants.DELETED);
        if (StringUtils.isBlank(docNoteDo.getLibType())) {
            return;
        }

        // 检查hdx文档链接合法性
        if (StringUtils.equalsIgnoreCase(docNoteDo.getLibType(), "HDX")) {
            // Uses the language given in the sheet rather than trying several, unlike the hedex
            // listener.
            if (StringUtils.isAnyBlank(docNoteDo.getLibId(), docNoteDo.getLibV(), docNoteDo.getLang())) {
                return;
            }
            docNoteDo.setDeleteFlag(existHdxDoc(docNoteDo.getLibId(), docNoteDo.getLibV(), docNoteDo.getLang())
                ? DocNoteConstants.NOT_DELETED
                : DocNoteConstants.DELETED);
            return;
        }

        // 检查ics文档链接合法性
        if (StringUtils.equalsIgnoreCase(docNoteDo.getLibType(), "ICS")) {
            // libV is not required here and is passed to the lookup even when blank.
            if (StringUtils.isAnyBlank(docNoteDo.getProjectId(), docNoteDo.getLang(), docNoteDo.getIssueDate())) {
                return;
            }
            docNoteDo.setDeleteFlag(
                existIcsDoc(
                        docNoteDo.getProjectId(), docNoteDo.getLibV(), docNoteDo.getLang(), docNoteDo.getIssueDate())
                    ? DocNoteConstants.NOT_DELETED
                    : DocNoteConstants.DELETED);
        }
    }

    /**
     * The lookup key is project id, version, language and issue date, answered by
     * IcsManageServiceHandler.findIcs.
     */
    private boolean existIcsDoc(String projectId, String libV, String lang, String issueDate) {
        IcsContentDo icsContentDo = new IcsContentDo();
        icsContentDo.setProjectid(projectId);
        icsContentDo.setLibV(libV);
        icsContentDo.setLang(lang);
        icsContentDo.setIssueDate(issueDate);
        return IcsManageServiceHandler.getInstance().findIcs(icsContentDo);
    }
}
