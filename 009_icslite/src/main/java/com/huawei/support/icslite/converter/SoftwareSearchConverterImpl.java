/*
 * Implements the converter by copying the request fields one by one into a new
 * SoftwareDocumentSearchDto. Under MapStruct's naming convention, the interface's INSTANCE
 * resolves to this class. The two methods copy the same fields, the language and the page size.
 * They differ only in paging: the first lowers the page index by one and never sets the page
 * object, while the second keeps the index and also wraps index and size in a page object.
 */
package com.huawei.support.icslite.converter;

import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareDocumentSearchDto;
import com.huawei.support.icslite.dto.RequestSoftwareSearchDto;

public class SoftwareSearchConverterImpl implements SoftwareSearchConverter {
    /**
     * 类型转换
     *
     * @param requestSoftwareSearchDto
     * 请求类
     * @return 软件文档检索类
     */
    @Override
    public SoftwareDocumentSearchDto getSoftwareSearchDto(RequestSoftwareSearchDto requestSoftwareSearchDto) {
        // A null request gives a null result instead of an exception, so callers must check the
        // result before they use it.
        if (requestSoftwareSearchDto == null) {
            return null;
        }
        SoftwareDocumentSearchDto softwareDocumentSearchDto = new SoftwareDocumentSearchDto();
        softwareDocumentSearchDto.setDomain(requestSoftwareSearchDto.getDomain());
        softwareDocumentSearchDto.setProductLineId(requestSoftwareSearchDto.getProductLineId());
        softwareDocumentSearchDto.setProductId(requestSoftwareSearchDto.getProductId());
        softwareDocumentSearchDto.setProductLineName(requestSoftwareSearchDto.getProductLineName());
        softwareDocumentSearchDto.setProductName(requestSoftwareSearchDto.getProductName());
        softwareDocumentSearchDto.setVersionName(requestSoftwareSearchDto.getVersionName());
        softwareDocumentSearchDto.setVersionId(requestSoftwareSearchDto.getVersionId());
        softwareDocumentSearchDto.setDocumentTypeKey(requestSoftwareSearchDto.getDocumentTypeKey());
        softwareDocumentSearchDto.setDataType(requestSoftwareSearchDto.getDataType());
        // The page size is copied as is, with no bounds applied at this point.
        softwareDocumentSearchDto.setPageSize(requestSoftwareSearchDto.getPageSize());
        // The language comes from the default config lookup, so every result carries the system
        // language whatever the request says.
        softwareDocumentSearchDto.setLang(getSystemLang());
        // The page index becomes zero-based: a request for page 1 becomes 0 and page 3 becomes 2.
        // The int subtraction turns an index of 0 into -1. The page object is never set by this
        // method.
        softwareDocumentSearchDto.setPageIndex(requestSoftwareSearchDto.getPageIndex() - 1);
        return softwareDocumentSearchDto;
    }

    /**
     * 类型转换
     *
     * @param requestSoftwareSearchDto 请求类
     * @return 软件文档检索类
     */
    @Override
    public SoftwareDocumentSearchDto getSoftwareDocumentSearchDto(RequestSoftwareSearchDto requestSoftwareSearchDto) {
        // As in the other method, a null request maps to null.
        if (requestSoftwareSearchDto == null) {
            return null;
        }
        SoftwareDocumentSearchDto softwareDocumentSearchDto = new SoftwareDocumentSearchDto();
        softwareDocumentSearchDto.setDomain(requestSoftwareSearchDto.getDomain());
        softwareDocumentSearchDto.setProductLineId(requestSoftwareSearchDto.getProductLineId());
        softwareDocumentSearchDto.setProductId(requestSoftwareSearchDto.getProductId());
        softwareDocumentSearchDto.setProductLineName(requestSoftwareSearchDto.getProductLineName());
        softwareDocumentSearchDto.setProductName(requestSoftwareSearchDto.getProductName());
        softwareDocumentSearchDto.setVersionName(requestSoftwareSearchDto.getVersionName());
        softwareDocumentSearchDto.setVersionId(requestSoftwareSearchDto.getVersionId());
        softwareDocumentSearchDto.setDocumentTypeKey(requestSoftwareSearchDto.getDocumentTypeKey());
        softwareDocumentSearchDto.setDataType(requestSoftwareSearchDto.getDataType());
        // The index is kept one-based here, so page 1 stays 1. Code that reads this result must
        // not expect the zero-based index the other method produces.
        softwareDocumentSearchDto.setPageIndex(requestSoftwareSearchDto.getPageIndex());
        softwareDocumentSearchDto.setPageSize(requestSoftwareSearchDto.getPageSize());
        softwareDocumentSearchDto.setLang(getSystemLang());
        // The same index and size are stored a second time inside a nested page object; for
        // example, index 2 and size 10 give both the flat fields and the page object the values 2
        // and 10.
        softwareDocumentSearchDto.setPage(getPage(requestSoftwareSearchDto.getPageIndex(), requestSoftwareSearchDto.getPageSize()));
        return softwareDocumentSearchDto;
    }
}
