/*
 * Exposes the doc/note REST endpoints for creating, querying, updating, deleting, importing and
 * exporting notes. Most endpoints copy the validated request DTO into a business DTO with
 * BeanUtils, pass it to the DocNoteBusinessHandler singleton and wrap the result in a
 * ServiceResponse. Import runs its checks in a fixed order: file suffix, size, header parse and
 * row count, and stops at the first failure with a localized message and error code. Both export
 * endpoints go through one helper that writes an Excel file to the injected response, using
 * localized header titles.
 */
package com.huawei.support.icslite.controller.docnote;

import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.docnote.constant.DocNoteConstants;
import com.huawei.support.icslite.business.docnote.constant.DocNoteErrorCode;
import com.huawei.support.icslite.business.docnote.dto.DocNoteDto;
import com.huawei.support.icslite.business.docnote.dto.LiteDocNoteExcelDto;
import com.huawei.support.icslite.business.docnote.dto.QueryHomeNoteDto;
import com.huawei.support.icslite.business.docnote.excel.ExcelHeadListener;
import com.huawei.support.icslite.business.docnote.mapper.DocNoteConverter;
import com.huawei.support.icslite.business.docnote.service.DocNoteBusiness;
import com.huawei.support.icslite.business.docnote.service.impl.DocNoteBusinessHandler;
import com.huawei.support.icslite.business.docnote.util.DocNoteUtils;
import com.huawei.support.icslite.docnote.mapper.DocNoteMapper;
import com.huawei.support.icslite.docnote.service.DocNoteService;
import com.huawei.support.icslite.dto.ExcelExportParamDto;
import com.huawei.support.icslite.dto.RequestDocNoteDto;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.support.icslite.util.ExcelUtils;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.hibernate.validator.constraints.Length;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 描述: 文档笔记相关接口
 *
 */
@RestController
@Validated
@RequestMapping("doc/note")
@GranulationTag("ICS Lite")
public class DocNoteController {
    /**
     * Read once when the class loads and split on commas, so the export header titles keep the
     * language and column order that the key had at that moment.
     */
    private static final List<String> I18N_LIST = Arrays.asList(StringUtils.split(I18nResources.INSTANCE.getValueByKey("doc.note.excel.head.title"), ","));
    /**
     * The export helper writes the generated Excel file to this injected response rather than
     * returning a body.
     */
    @Autowired
    private HttpServletResponse response;

    /**
     * 添加笔记
     *
     * @param requestDto requestDto
     * @return Response
     */
    @PostMapping(value = "/addnote", consumes = "application/json", produces = "application/json;charset=UTF-8")
    public ServiceResponse<Integer> addNote(@RequestBody @Validated({DocNoteBusiness.class, DocNoteConverter.class, DocNoteMapper.class}) RequestDocNoteDto requestDto) {
        DocNoteDto docNoteDto = new DocNoteDto();
        // Copies only properties with matching names and compatible types; DocNoteDto properties
        // that have no counterpart keep their defaults.
        BeanUtils.copyProperties(requestDto, docNoteDto);
        return ServiceResponse.getSuccResponse(DocNoteBusinessHandler.getInstance().addNote(docNoteDto));
    }

    /**
     * 查看文档主题关联的被引用所有Note
     *
     * @param requestDto requestDto
     * @return Response
     */
    @GetMapping(value = "/gettopicnote", consumes = "application/json", produces = "application/json;charset=UTF-8")
    public ServiceResponse<List<DocNoteDto>> getTopicNote(@Validated({DocNoteBusiness.class, DocNoteMapper.class}) RequestDocNoteDto requestDto) {
        DocNoteDto docNoteDto = new DocNoteDto();
        BeanUtils.copyProperties(requestDto, docNoteDto);
        return ServiceResponse.getSuccResponse(DocNoteBusinessHandler.getInstance().getTopicNote(docNoteDto));
    }

    /**
     * 读取所有含有note的主题id
     *
     * @param requestDto requestDto
     * @return Response
     */
    @GetMapping(value = "/getnotetopicid", consumes = "application/json", produces = "application/json;charset=UTF-8")
    public ServiceResponse<List<String>> getNoteTopicId(@Validated(DocNoteBusiness.class) RequestDocNoteDto requestDto) {
        // Only the library type from the request is used; all other bound fields are ignored.
        return ServiceResponse.getSuccResponse(DocNoteBusinessHandler.getInstance().getNoteTopicId(requestDto.getLibType()));
    }
    /**
     * 获取库所在的产品名称
     *
     */
    @GetMapping(value = "/getproduct",consumes = "application/json",produces = "application/json;charset=UTF-8")
    public ServiceResponse<Map<String, List<String>>> getProduct(){
        return ServiceResponse.getSuccResponse(DocNoteBusinessHandler.getInstance().getProduct());
    }

    /**
     * 功能描述：note管理中查询所有笔记（含分页）
     *
     * @param requestDto requestDto
     * @return 笔记总数及当前页的笔记
     */
    @GetMapping(value = "/gethomenote", consumes = "application/json", produces = "application/json;charset=UTF-8")
    public ServiceResponse<Map<String, Object>> getHomeNotes(@Validated({DocNoteBusiness.class, DocNoteConstants.class}) RequestDocNoteDto requestDto) {
        QueryHomeNoteDto queryHomeNoteDto = new QueryHomeNoteDto();
        // Paging and filter fields reach the query DTO only if their property names match in both
        // classes.
        BeanUtils.copyProperties(requestDto, queryHomeNoteDto);
        // 查询分页中每页的数据内容
        Map<String, Object> resultMap = new LinkedHashMap<>();
        // The total and the page rows come from two separate handler calls, so they can disagree
        // if notes change between them. LinkedHashMap keeps "total" ahead of "rows" in the JSON.
        resultMap.put("total", DocNoteBusinessHandler.getInstance().getHomeNoteSize(queryHomeNoteDto));
        resultMap.put("rows", DocNoteBusinessHandler.getInstance().getHomeNotes(queryHomeNoteDto));
        return ServiceResponse.getSuccResponse(resultMap);

    }

    /**
     * 功能描述：修改笔记，检查笔记是否存在，并更新笔记内容
     *
     * @param requestDto requestDto
     * @return 修改结果
     */
    @PostMapping(value = "/updatenote", consumes = "application/json", produces = "application/json;charset=UTF-8")
    public ServiceResponse<Integer> updateNote(@RequestBody @Validated({DocNoteBusiness.class, DocNoteService.class, DocNoteConverter.class}) RequestDocNoteDto requestDto) {
        DocNoteDto docNoteDto = new DocNoteDto();
        BeanUtils.copyProperties(requestDto, docNoteDto);
        // 修改笔记时间
        docNoteDto.setLastModifyTime(DateUtils.parseLongToString(System.currentTimeMillis()));
        return ServiceResponse.getSuccResponse(DocNoteBusinessHandler.getInstance().update(docNoteDto));
    }

    /**
     * 功能描述：删除笔记，检查笔记是否存在，并删除笔记
     *
     * @param remarkId 笔记id
     * @return 删除后页面笔记的记录数
     */
    @PostMapping(value = "/delnote", consumes = "application/json", produces = "application/json;charset=UTF-8")
    public ServiceResponse<Integer> delNote(@RequestBody @Validated @NotBlank @Length(min = 36, max = 36) String remarkId) {
        return ServiceResponse.getSuccResponse(DocNoteBusinessHandler.getInstance().del(remarkId));

    }

    /**
     * 功能描述：批量删除笔记，检查笔记是否存在，若存在，则删除。
     *
     * @param remarkIds 笔记id
     * @return 删除后页面笔记的记录数
     */
    @PostMapping(value = "/delbatch", consumes = "application/json", produces = "application/json;charset=UTF-8")
    public ServiceResponse<Integer> delBatch(@RequestBody @Validated @NotEmpty List<@Length(min = 36, max = 36) String> remarkIds) {
        return ServiceResponse.getSuccResponse(DocNoteBusinessHandler.getInstance().delBatch(remarkIds));

    }

    /**
     * 是否存在笔记
     *
     * @param docId 需要查询的资源doc_id
     * @return 是否存在笔记
     */
    @GetMapping(path = "/iscontainnotes.do", produces = "application/json; charset=UTF-8", consumes = "application/json")
    public ServiceResponse<Boolean> isContainNotes(@Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$") @RequestParam("docid") String docId) {
        return ServiceResponse.getSuccResponse(DocNoteBusinessHandler.getInstance().isContainNotes(docId));
    }

    /**
     * 功能描述：excel 文件 导入笔记
     *
     * @param file file
     * @return Response
     */
    @PostMapping(value = "/importdocnote", consumes = "multipart/form-data", produces = "application/json;charset=UTF-8")
    public ServiceResponse<Boolean> importDocNote(MultipartFile file) {
        // 校验文件后缀名
        if (!DocNoteUtils.checkExcelSuffix(file.getOriginalFilename())) {
            // The cheap name and size checks run before the file content is parsed, so wrong or
            // oversized uploads are rejected without being read.
            return ServiceResponse.getServiceResponse(I18nResources.INSTANCE.getValueByKey("doc.note.excel.import.fail.file.format"), DocNoteErrorCode.SUFFIX_ERROR);
        }
        // 检查文件大小
        if (!DocNoteUtils.checkFileSize(file.getSize())) {
            return ServiceResponse.getServiceResponse(I18nResources.INSTANCE.getValueByKey("doc.note.excel.import.fail.file.size"), DocNoteErrorCode.FILE_SIZE_ERROR);
        }
        // 导入的文件表头不正确或者内容格式不正确
        ExcelHeadListener excelHeadListener = DocNoteBusinessHandler.getInstance().getExcelInfo(file);
        // A null listener means the header or content could not be parsed; this case reuses the
        // format message with the IMPORT_FILE_ERROR code.
        if (Objects.isNull(excelHeadListener)) {
            return ServiceResponse.getServiceResponse(I18nResources.INSTANCE.getValueByKey("doc.note.excel.import.fail.file.format"), DocNoteErrorCode.IMPORT_FILE_ERROR);
        }
        // excel导入的数据总行数不能超过10000
        if (excelHeadListener.getImportRowNums() > DocNoteConstants.MAX_EXCEL_ROW_NUMS) {
            return ServiceResponse.getServiceResponse(I18nResources.INSTANCE.getValueByKey("doc.note.excel.import.exceed.max.rows"), DocNoteErrorCode.IMPORT_EXCEED_MAX_ROWS);
        }
        // The parsed header list is passed along with the file, so the import reads columns in the
        // order they appear in the uploaded sheet. A false result is reported like a header
        // failure.
        if (DocNoteBusinessHandler.getInstance().importDocNotes(file, excelHeadListener.getHeadList())) {
            return ServiceResponse.getSuccess();
        } else {
            return ServiceResponse.getServiceResponse(I18nResources.INSTANCE.getValueByKey("doc.note.excel.import.fail.file.format"), DocNoteErrorCode.IMPORT_FILE_ERROR);
        }
    }

    /**
     * 按照传入的笔记id进行笔记导出
     *
     * @param remarkIds remarkIds
     */
    @PostMapping(value = "/exportdocnote", consumes = "application/json", produces = "application/vnd.ms-excel")
    public void exportDocNote(@RequestBody @Validated @NotEmpty List<@Length(min = 36, max = 36) String> remarkIds) {
        // The query runs only for the requested ids, and the list has already been checked as
        // non-empty with 36-character elements.
        exportDocNotes(DocNoteBusinessHandler.getInstance().queryDocNotesByRemarkIds(remarkIds));
    }

    /**
     * 导出所有笔记
     */
    @PostMapping(value = "/exportdocnoteall", produces = "application/json;charset=UTF-8")
    public void exportDocNoteAll() {
        // No request body is needed; every stored note is queried and written out.
        exportDocNotes(DocNoteBusinessHandler.getInstance().queryAllDocNotes());
    }

    /**
     * Shared by both export endpoints. The file name gets the current epoch milliseconds appended,
     * so each export has a distinct name, and I18N_LIST supplies the header row.
     */
    private void exportDocNotes(List<LiteDocNoteExcelDto> dataList) {
        ExcelExportParamDto<LiteDocNoteExcelDto> excelExportParamDto = new ExcelExportParamDto<>();
        excelExportParamDto.setClazz(LiteDocNoteExcelDto.class).setDataList(dataList)
                .setFileName("ICSLite_Notes_" + System.currentTimeMillis()).setResponse(response).setHeadList(I18N_LIST);
        ExcelUtils.export(excelExportParamDto);
    }
}
