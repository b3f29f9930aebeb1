package com.huawei.support.icslite.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Description: 文档文件相关公共常量类.
 *
 */
public interface CommonFileConstants {
    /**
     * html-type文件扩展名.
     */
    String HTML_TYPE = "html";

    /**
     * pdf-type文件扩展名.
     */
    String PDF_TYPE = "pdf";

    /**
     * txt-type文件扩展名.
     */
    String TXT_TYPE = "txt";

    /**
     * zip-type文件扩展名.
     */
    String ZIP_TYPE = "zip";

    /**
     * chm-type文件扩展名.
     */
    String CHM_TYPE = "chm";

    /**
     * doc-type文件扩展名.
     */
    String DOC_TYPE = "doc";

    /**
     * docx-type文件扩展名.
     */
    String DOCX_TYPE = "docx";

    /**
     * docm-type文件扩展名.
     */
    String DOCM_TYPE = "docm";

    /**
     * ppt-type文件扩展名.
     */
    String PPT_TYPE = "ppt";

    /**
     * pptx-type文件扩展名.
     */
    String PPTX_TYPE = "pptx";

    /**
     * pptm-type文件扩展名.
     */
    String PPTM_TYPE = "pptm";

    /**
     * xls-type文件扩展名.
     */
    String XLS_TYPE = "xls";

    /**
     * xlsx-type文件扩展名.
     */
    String XLSX_TYPE = "xlsx";

    /**
     * xlsm-type文件扩展名.
     */
    String XLSM_TYPE = "xlsm";

    /**
     * xlsb-type文件扩展名.
     */
    String XLSB_TYPE = "xlsb";

    /**
     * xml-type文件扩展名.
     */
    String XML_TYPE = "xml";

    /**
     * office文件扩展名.
     */
    List<String> OFFICE_TYPE = Collections.unmodifiableList(Arrays.asList(DOC_TYPE, DOCX_TYPE, DOCM_TYPE,
            PPT_TYPE, PPTX_TYPE, PPTM_TYPE, XLS_TYPE, XLSX_TYPE, XLSM_TYPE, XLSB_TYPE));
}
