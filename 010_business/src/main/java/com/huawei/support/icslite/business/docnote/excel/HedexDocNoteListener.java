/*
 * Saves each batch of hedex annotation rows: each gets a new remarkId, is converted to DocNoteDo,
 * is typed HDX, has its issue date split out of the version text, and is marked deleted unless a
 * matching HDX document exists in Chinese or English.
 */
package com.huawei.support.icslite.business.docnote.excel;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docnote.constant.DocNoteConstants;
import com.huawei.support.icslite.business.docnote.dto.DocNoteExcelDto;
import com.huawei.support.icslite.business.docnote.mapper.DocNoteConverter;
import com.huawei.support.icslite.business.docnote.util.DocNoteUtils;
import com.huawei.support.icslite.docnote.dto.DocNoteDo;
import com.huawei.support.icslite.docnote.service.impl.DocNoteServiceHandler;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * hedex批注导入Excel监听器
 *
 */
public class HedexDocNoteListener extends DocNoteExcelDtoListener<DocNoteExcelDto> {
    /**
     * Captures the text between the first "(" and the next ")".
     */
    private static final Pattern PATTERN = Pattern.compile("\\(([^)]*)\\)");

    @Override
    protected void saveData() {
        // Overwrites any remarkId read from the sheet.
        cachedDataList.forEach(docNoteExcelDto -> docNoteExcelDto.setRemarkId(DocNoteUtils.createRemarkId()));
        List<DocNoteDo> docNoteDos = DocNoteConverter.INSTANCE.excelDtoToDomainList(cachedDataList);
        handlerParameter(docNoteDos);
        DocNoteServiceHandler.getInstance().insertOrUpdateDocNotes(docNoteDos);
    }

    /**
     * 处理参数
     *
     * 需要处理的字段如下：
     *     libType、libV、issueDate、lang、deleteFlag
     *
     * @param docNoteDos docNote实体
     */
    private void handlerParameter(List<DocNoteDo> docNoteDos) {
        docNoteDos.forEach(docNoteDo -> {
            docNoteDo.setLibType("HDX");
            // Runs before the delete check, whose document lookup needs the cleaned libV.
            setLibVAndIssueDate(docNoteDo);
            setDeleteFlag(docNoteDo);
        });
    }

    private void setLibVAndIssueDate(DocNoteDo docNoteDo) {
        String libVStr = docNoteDo.getLibV();
        if (libVStr == null) {
            return;
        }
        Matcher matcher = PATTERN.matcher(libVStr);
        // Example: "V2(0101)" gives libV "V2" and issueDate "0101". The capture uses the first
        // parenthesis but the cut the last, so "A(b)(c)" gives libV "A(b)" and issueDate "b".
        // Without parentheses both fields keep their mapped values.
        if (matcher.find()) {
            docNoteDo.setLibV(libVStr.substring(0, libVStr.lastIndexOf("(")));
            // 将括号中的文本内容取出来，即发布日期
            docNoteDo.setIssueDate(matcher.group(1));
        }
    }

    /**
     * 设置删除标记字段
     *
     * 需要处理的字段如下：
     *     lang、deleteFlag(默认值=1)
     * @param docNoteDo docNote实体
     */
    private void setDeleteFlag(DocNoteDo docNoteDo) {
        // 默认删除
        docNoteDo.setDeleteFlag(DocNoteConstants.DELETED);
        if (StringUtils.isAnyBlank(docNoteDo.getLibId(), docNoteDo.getLibV())) {
            return;
        }

        // zh
        if (existHdxDoc(docNoteDo.getLibId(), docNoteDo.getLibV(), "zh")) {
            // Chinese wins when both exist, since English is tried only afterwards; with neither,
            // lang keeps its mapped value and the note stays deleted.
            docNoteDo.setLang("zh");
            docNoteDo.setDeleteFlag(DocNoteConstants.NOT_DELETED);
            return;
        }

        // en
        if (existHdxDoc(docNoteDo.getLibId(), docNoteDo.getLibV(), "en")) {
            docNoteDo.setLang("en");
            docNoteDo.setDeleteFlag(DocNoteConstants.NOT_DELETED);
        }
    }
}
