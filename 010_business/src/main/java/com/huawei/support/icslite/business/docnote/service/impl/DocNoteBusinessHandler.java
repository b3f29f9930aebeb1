/*
 * Serves document notes by routing each call either to a library strategy or straight to the
 * DocNoteServiceHandler singleton. Add, topic-note and topic-id calls pick the HDX or ICS strategy
 * from a libType string through DocNoteContext; listing, counting, update, delete and export
 * convert with DocNoteConverter and call the service directly. Home-note rows are then finished in
 * place by each row's own strategy. For Excel import, getExcelInfo reads the header row, and
 * importDocNotes checks a header list and picks the row class and listener from it.
 */
package com.huawei.support.icslite.business.docnote.service.impl;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docnote.dto.DocNoteDto;
import com.huawei.support.icslite.business.docnote.dto.DocNoteExcelDto;
import com.huawei.support.icslite.business.docnote.dto.LiteDocNoteExcelDto;
import com.huawei.support.icslite.business.docnote.dto.QueryHomeNoteDto;
import com.huawei.support.icslite.business.docnote.excel.DocNoteExcelDtoListener;
import com.huawei.support.icslite.business.docnote.excel.ExcelHeadListener;
import com.huawei.support.icslite.business.docnote.excel.HedexDocNoteListener;
import com.huawei.support.icslite.business.docnote.excel.LiteDocNoteListener;
import com.huawei.support.icslite.business.docnote.mapper.DocNoteConverter;
import com.huawei.support.icslite.business.docnote.service.DocNoteBusiness;
import com.huawei.support.icslite.business.docnote.service.DocNoteContext;
import com.huawei.support.icslite.docnote.dto.DocNoteDo;
import com.huawei.support.icslite.docnote.service.impl.DocNoteServiceHandler;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.lang.Nullable;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

public class DocNoteBusinessHandler implements DocNoteBusiness {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DocNoteBusinessHandler.class);

    private DocNoteBusinessHandler() {
    }

    /**
     * The holder class builds the single instance on the first call here; the handler has no
     * fields, so it carries no shared state.
     */
    public static DocNoteBusinessHandler getInstance() {
        return DocNoteBusinessHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        DocNoteServiceHandler.getInstance().createTb();
    }

    @Override
    public int addNote(DocNoteDto docNoteDto) {
        // The DTO's libType must be exactly "HDX" or "ICS", else the strategy lookup throws; the
        // strategy fills the rest and returns 0 when the document is unknown.
        return DocNoteContext.getStrategy(docNoteDto.getLibType()).addNote(docNoteDto);
    }

    @Override
    public List<DocNoteDto> getTopicNote(DocNoteDto docNoteDto) {
        return DocNoteContext.getStrategy(docNoteDto.getLibType()).getTopicNote(docNoteDto);
    }

    @Override
    public List<String> getNoteTopicId(String libType) {
        return DocNoteContext.getStrategy(libType).getNoteTopicId();
    }

    /**
     * Sorts rows by product name in reverse Chinese collation order, then by version in reverse
     * String order, and groups into a LinkedHashMap so that order survives; duplicate versions are
     * kept. Example: (A,1), (B,2), (A,3) gives {B=[2], A=[3, 1]}.
     */
    @Override
    public Map<String, List<String>> getProduct() {
        // 将产品名和产品版本排序
        return DocNoteServiceHandler.getInstance().getProduct().stream().sorted(
                Comparator.comparing(DocNoteDo::getProductName, Collator.getInstance(Locale.CHINA).reversed())
                    .thenComparing(DocNoteDo::getProductV, Comparator.reverseOrder())).
            collect(Collectors.groupingBy(DocNoteDo::getProductName, LinkedHashMap::new,
                Collectors.mapping(DocNoteDo::getProductV, Collectors.toList())));
    }

    @Override
    public List<DocNoteDto> getHomeNotes(QueryHomeNoteDto queryHomeNoteDto) {
        List<DocNoteDto> docNoteDtoList =
            DocNoteConverter.INSTANCE.domainToDtoList(DocNoteServiceHandler.getInstance()
                .getHomeNotes(DocNoteConverter.INSTANCE.domainToQueryDo(queryHomeNoteDto)));
        // Each DTO is changed in place and the HTML encoding applied is not idempotent, so a list
        // must pass through here only once.
        processNoteInfo(docNoteDtoList);
        return docNoteDtoList;
    }

    private void processNoteInfo(List<DocNoteDto> docNoteDtoList) {
        docNoteDtoList.forEach(docNoteDto -> {
            // 对info 中的数据进行编码
            String libType = docNoteDto.getLibType();
            // Rows with a blank libType come back without toc doc id or encoding; a non-blank type
            // other than HDX or ICS throws and aborts the whole list.
            if (StringUtils.isNotBlank(libType)) {
                DocNoteContext.getStrategy(libType).handleSetDocNoteDto(docNoteDto);
            }
        });
    }

    @Override
    public int getHomeNoteSize(QueryHomeNoteDto queryHomeNoteDto) {
        return DocNoteServiceHandler.getInstance()
            .getHomeNoteSize(DocNoteConverter.INSTANCE.domainToQueryDo(queryHomeNoteDto));
    }

    @Override
    public int update(DocNoteDto docNoteDto) {
        // Goes straight to the service: no strategy, HTML encoding or modify time is applied here.
        return DocNoteServiceHandler.getInstance()
            .update(DocNoteConverter.INSTANCE.domainToDo(docNoteDto));
    }

    @Override
    public int del(String remarkId) {
        return DocNoteServiceHandler.getInstance().del(remarkId);
    }

    @Override
    public int delBatch(List<String> remarkId) {
        return DocNoteServiceHandler.getInstance().delBatch(remarkId);
    }

    @Override
    public boolean isContainNotes(String docId) {
        // Asks each strategy in declaration order, HDX then ICS, and stops at the first that
        // reports notes; each strategy resolves docId in its own library.
        return Arrays.stream(DocNoteContext.values())
            .anyMatch(docNoteContext -> docNoteContext.getStrategy().isContainNotes(docId));
    }

    @Override
    public List<LiteDocNoteExcelDto> queryAllDocNotes() {
        List<DocNoteDo> docNoteDos = DocNoteServiceHandler.getInstance().getAllDocNotes();
        return DocNoteConverter.INSTANCE.domainToExcelDtoList(docNoteDos);
    }

    @Override
    public List<LiteDocNoteExcelDto> queryDocNotesByRemarkIds(List<String> remarkIds) {
        List<DocNoteDo> docNoteDos = DocNoteServiceHandler.getInstance().getDocNotesByRemarkIds(remarkIds);
        return DocNoteConverter.INSTANCE.domainToExcelDtoList(docNoteDos);
    }

    /**
     * 导入批注的读取。此处用的同步的读
     * @param excel      导入的excel
     * @param headList   excel表头
     * @return 是否导入成功
     */
    @Override
    public boolean importDocNotes(MultipartFile excel, List<String> headList) {
        // A null or empty header list, or one failing the first-three-column check, returns false
        // before the file is opened.
        if (CollectionUtils.isEmpty(headList) || !isValidExcel(headList)) {
            return false;
        }
        // 只要导入的里面有user或者用户组就行了。
        boolean isHedexLiteExcel = headList.stream().anyMatch(headStr ->
            StringUtils.equalsAnyIgnoreCase(headStr, "用户组", "User Group"));
        if (isHedexLiteExcel) {
            return readExcel(excel, DocNoteExcelDto.class, new HedexDocNoteListener());
        }
        return readExcel(excel, LiteDocNoteExcelDto.class, new LiteDocNoteListener());
    }

    private boolean isValidExcel(List<String> headList) {
        // At least three cells are required because the check reads indexes 0 to 2.
        if (headList.size() < 3) {
            return false;
        }

        String remarkId = headList.get(0);
        String title = headList.get(1);
        String content = headList.get(2);

        // Headers match exactly and case-sensitively, in English or Chinese. Example: "Remarks
        // No.", "Title", "Contents" passes, but "remark id" in the first cell fails both branches.
        if ((StringUtils.equalsAny(remarkId, "Remark ID", "Remarks No."))
            && StringUtils.equals(title, "Title")
            && StringUtils.equalsAny(content, "Content", "Contents")) {
            return true;
        }
        return StringUtils.equals(remarkId, "批注编号")
            && StringUtils.equals(title, "标题")
            && StringUtils.equals(content, "内容");
    }

    @Override
    @Nullable
    public ExcelHeadListener getExcelInfo(MultipartFile excel) {
        ExcelHeadListener excelHeadListener = new ExcelHeadListener();
        ExcelReader excelReader = null;
        try (InputStream inputStream = excel.getInputStream()) {
            excelReader = EasyExcel
                .read(inputStream, excelHeadListener).
                build();
            ReadSheet readSheet = EasyExcel.readSheet(0).build();
            excelReader.read(readSheet);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log,"Import docNotes parser head has io excepion", e);
            // On IOException null is returned once the finally block has finished the reader;
            // other exceptions are not caught and propagate after the same cleanup.
            return null;
        } finally {
            // excelReader stays null if getInputStream or build fails, so finish runs only on a
            // built reader.
            if (excelReader != null) {
                // 这里千万别忘记关闭
                excelReader.finish();
            }
        }
        return excelHeadListener;
    }

    // 抽取出的公共读取excel方法
    private <T extends DocNoteExcelDto> boolean readExcel(
        MultipartFile excel, Class<T> excelClass, DocNoteExcelDtoListener<T> excelDtoListener) {
        // Reads the first sheet synchronously, handing each excelClass row to the listener; true
        // means only that no IOException occurred, not how the listener handled rows.
        try (InputStream inputStream = excel.getInputStream()) {
            EasyExcel.read(
                    inputStream,
                    excelClass,
                    excelDtoListener)
                .sheet()
                .doRead();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log,"Import DocNote haas IoException", e);
            return false;
        }
        return true;
    }

    private static class DocNoteBusinessHandlerHolder {
        private static final DocNoteBusinessHandler INSTANCE = new DocNoteBusinessHandler();
    }

}
