/*
 * Software and document search endpoints under the same /softwaresearch prefix, tagged only with
 * "XLite", while the main search controller carries both tags. Each converts a
 * RequestSoftwareSearchDto through SoftwareSearchConverter and calls the SoftwareSearchFacade
 * singleton. The endpoints differ in the validation groups applied to the body:
 * SoftwareSearchConstants with SoftwareSearchBusiness for software, SoftwareSearchBusiness alone
 * for document types, and Default with SoftwareSearchBusiness for document files.
 */
package com.huawei.support.icslite.controller.softwaresearch;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.softwaresearch.constant.SoftwareSearchConstants;
import com.huawei.support.icslite.business.softwaresearch.service.SoftwareSearchBusiness;
import com.huawei.support.icslite.business.softwaresearch.service.SoftwareSearchFacade;
import com.huawei.support.icslite.business.softwaresearch.vo.DocumentFileTypeVo;
import com.huawei.support.icslite.business.softwaresearch.vo.DocumentInfoVo;
import com.huawei.support.icslite.business.softwaresearch.vo.FileInfoVo;
import com.huawei.support.icslite.converter.SoftwareSearchConverter;
import com.huawei.support.icslite.dto.RequestSoftwareSearchDto;

import jakarta.validation.groups.Default;

import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: HEDS lite Software Search interface
 */
@Validated
@RestController
@GranulationTag({"XLite"})
@RequestMapping("/softwaresearch")
public class SoftwareSearchHedsController {

    /**
     * Query software
     *
     * @param requestSoftwareSearchDto software search info
     * @return software info
     */
    @PostMapping(value = "/heds/software", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<FileInfoVo> getHedsSoftware(
        @Validated({SoftwareSearchConstants.class, SoftwareSearchBusiness.class}) @RequestBody
            final RequestSoftwareSearchDto requestSoftwareSearchDto) {
        // This calls the facade's getSoftware, whereas /software in SoftwareSearchController sends
        // the same converted DTO to SoftwareSearchBusinessHandler.
        return ServiceResponse.getSuccResponse(
            SoftwareSearchFacade.getInstance().getSoftware(
            SoftwareSearchConverter.INSTANCE.getSoftwareSearchDto(requestSoftwareSearchDto)));
    }

    /**
     * heds query the documenttype
     *
     * @param requestSoftwareSearchDto software search info
     * @return document type info
     */
    @PostMapping(value = "/document/documenttype", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<List<DocumentFileTypeVo>> getDocumentType(
        @Validated(SoftwareSearchBusiness.class) @RequestBody
            final RequestSoftwareSearchDto requestSoftwareSearchDto) {
        // Only SoftwareSearchBusiness constraints are checked here, so constraints in the default
        // group are not applied to this body.
        return ServiceResponse.getSuccResponse(
            SoftwareSearchFacade.getInstance().getDocumentType(
            SoftwareSearchConverter.INSTANCE.getSoftwareSearchDto(requestSoftwareSearchDto)));
    }

    /**
     * heds 根据资料类型查询文档
     *
     * @param requestSoftwareSearchDto request Software Search Info
     * @return document files info
     */
    @PostMapping(value = "/document/documentfiles", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<DocumentInfoVo> getDocumentFiles(
        @Validated({Default.class, SoftwareSearchBusiness.class}) @RequestBody
        final RequestSoftwareSearchDto requestSoftwareSearchDto) {
        // Converted with getSoftwareDocumentSearchDto, not the getSoftwareSearchDto used by the
        // other endpoints here and by /document/files, before the facade's getDocumentFiles.
        return ServiceResponse.getSuccResponse(SoftwareSearchFacade.getInstance()
            .getDocumentFiles(
                SoftwareSearchConverter.INSTANCE.getSoftwareDocumentSearchDto(requestSoftwareSearchDto)));
    }
}
