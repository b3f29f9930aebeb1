/*
 * Validates each row easyExcel reads, buffers the rows that pass and hands the buffer to the
 * subclass's saveData every BATCH_COUNT rows and once more when reading ends; rows with any
 * constraint violation are logged and skipped. Subclasses read cachedDataList inside saveData and
 * can call existHdxDoc to check a referenced document.
 */
package com.huawei.support.icslite.business.docnote.excel;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.listener.ReadListener;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.docnote.dto.DocNoteExcelDto;
import com.huawei.support.icslite.business.libmanage.serviceimpl.HdxManageServiceHandler;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 批注导入Excel监听器
 *
 */
public abstract class DocNoteExcelDtoListener<T extends DocNoteExcelDto> implements ReadListener<T> {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DocNoteExcelDtoListener.class);

    /**
     * 每隔50条存储数据库，然后清理list
     */
    protected static final int BATCH_COUNT = 50;

    protected static final ValidatorFactory FACTORY = Validation.buildDefaultValidatorFactory();

    protected static final Validator VALIDATOR = FACTORY.getValidator();

    /**
     * Rows waiting for saveData; cleared after each full batch but not after the final save.
     */
    protected List<T> cachedDataList = new ArrayList<>();

    /**
     * Counts rows that passed validation, including any a subclass later drops in saveData; never
     * reset.
     */
    protected int importSize = 0;

    @Override
    public void invoke(T data, AnalysisContext context) {
        if (checkUnMatchParam(data)) {
            CodeCCUtils.INSTANCE.warnLog(log, "Import docnote has param error, please check!");
            return;
        }
        cachedDataList.add(data);
        importSize++;
        // Example: 120 valid rows are saved as 50, 50, then 20 at the end, with importSize 120. If
        // saveData throws, the clear is skipped and the rows stay buffered.
        if (cachedDataList.size() >= BATCH_COUNT) {
            saveData();
            cachedDataList.clear();
        }
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        // Runs even on an empty buffer, such as after an exact multiple of 50 rows, so saveData
        // must handle an empty list.
        saveData();
        CodeCCUtils.INSTANCE.infoLog(log, "Import DocNote has done,import size is {0}", importSize);
    }

    /**
     * 保存导入批注数据
     */
    protected abstract void saveData();

    /**
     * 是否存在HDX文档
     *
     * @param libId 文档ID
     * @param libV 版本号
     * @param lang 语言
     * @return 存在与否
     */
    protected boolean existHdxDoc(String libId, String libV, String lang) {
        HdxContentDo hdxContentDo = new HdxContentDo();
        hdxContentDo.setLibId(libId);
        hdxContentDo.setLibV(libV);
        hdxContentDo.setLang(lang);
        return HdxManageServiceHandler.getInstance().findHdx(hdxContentDo);
    }

    /**
     * 导入的参数出现异常/缺失
     *
     * @param docNoteExcelDto Excel文档实体
     * @return 结果
     */
    private boolean checkUnMatchParam(T docNoteExcelDto) {
        // Any violation, on any constraint of the row type, marks the row as bad.
        Set<ConstraintViolation<T>> validate = VALIDATOR.validate(docNoteExcelDto);
        return CollectionUtils.isNotEmpty(validate);
    }
}
