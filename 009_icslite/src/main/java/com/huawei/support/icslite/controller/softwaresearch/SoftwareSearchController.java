/*
 * Search endpoints under /softwaresearch for product lines, products, versions, software files,
 * document files, application rights, product suggestions and version properties. Most GET
 * endpoints take a domain query parameter and pass it through unMatchDomain. When a granulation
 * name is configured, domain is not checked at all; otherwise it must be "1" or "2". getVersion
 * uses the same setting to choose its lookup key. Work goes to the SoftwareSearchFacade or
 * SoftwareSearchBusinessHandler singletons, and POST bodies are first converted by
 * SoftwareSearchConverter.
 */
package com.huawei.support.icslite.controller.softwaresearch;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.softwaresearch.dto.ProductInfoVo;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareApplyDto;
import com.huawei.support.icslite.business.softwaresearch.service.SoftwareSearchFacade;
import com.huawei.support.icslite.business.softwaresearch.service.impl.SoftwareSearchBusinessHandler;
import com.huawei.support.icslite.business.softwaresearch.vo.DocumentInfoVo;
import com.huawei.support.icslite.business.softwaresearch.vo.FileInfoVo;
import com.huawei.support.icslite.business.softwaresearch.vo.ProductLineVo;
import com.huawei.support.icslite.business.softwaresearch.vo.ProductSuggestVo;
import com.huawei.support.icslite.business.softwaresearch.vo.SelectVersionVo;
import com.huawei.support.icslite.business.softwaresearch.vo.SupportVersionPropertiesVo;
import com.huawei.support.icslite.business.softwaresearch.vo.VersionInfoVo;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;
import com.huawei.support.icslite.constant.I18nFindSoftwareKeyConstants;
import com.huawei.support.icslite.constant.I18nSoftwareManagementConstants;
import com.huawei.support.icslite.converter.SoftwareSearchConverter;
import com.huawei.support.icslite.dto.RequestSoftwareSearchDto;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.hibernate.validator.constraints.Length;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**   
 * @Description:  Software Search interface
 */
@Validated
@RestController
@GranulationTag({"ICS Lite", "XLite"})
@RequestMapping("/softwaresearch")
public class SoftwareSearchController {
    // matches() needs the whole string to fit, so only "1" or "2" pass; "12", "3" and " 1" fail.
    private static final Pattern PATTERN = Pattern.compile("^[12]$");

    /**
     * Product line
     *
     * @param domain domain
     * @return List<ProductLineVo> Product Line
     */
    @GetMapping(value = "/productline", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<List<ProductLineVo>> getProductLine(String domain) {
        // With no granulation name configured, domain=3 returns an illegal-parameter response;
        // with one configured, domain=3 passes and is forwarded unchanged.
        if (unMatchDomain(domain)) {
            return ServiceResponse.getIllegalParameter();
        }
        return ServiceResponse.getSuccResponse(SoftwareSearchFacade.getInstance().getProductLine(domain));
    }

    /**
     * All products under product line
     *
     * @param domain domain
     * @param productLineId Product Line ID
     * @return ServiceResponse<ProductInfoVo> Product
     */
    @GetMapping(value = "/product", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<ProductInfoVo> getProduct(String domain,
            @Validated @NotBlank @Length(min = 1,
                    max = 256) final String productLineId) {
        if (unMatchDomain(domain)) {
            return ServiceResponse.getIllegalParameter();
        }
        Optional<ProductInfoVo> productOpt = SoftwareSearchFacade.getInstance().getProduct(domain, productLineId);
        // An empty Optional becomes the no-argument getError response rather than a success with a
        // null body.
        return productOpt.map(ServiceResponse::getSuccResponse).orElseGet(ServiceResponse::getError);
    }

    /**
     * query the version
     *
     * @param productId product ID
     * @param productName product Name
     * @param productLineName product line name
     * @return version information
     */
    @GetMapping(value = "/version", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<VersionInfoVo> getVersion(
        @Validated @NotBlank @Length(min = 1, max = 64)
        final String productId,
        @Validated @NotBlank @Length(min = 1, max = 256)
        final String productName,
        @Validated @NotBlank @Length(min = 1, max = 256)
        final String productLineName) {
        // All three parameters must be non-blank whatever the setting, but only one of them is
        // used as the key: with a blank granulation name, productId "P1" gives getVersion("P1",
        // productName), and otherwise productLineName takes its place.
        return ServiceResponse.getSuccResponse(
                SoftwareSearchFacade.getInstance().getVersion(
                        StringUtils.isBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())
                                ? productId
                                : productLineName,
                        productName));
    }

    /**
     * Query the number of versions to be expanded
     *
     * @param productId product ID
     * @param domain domain
     * @return List<SelectVersionVo> List of versions
     */
    @GetMapping(value = "/version/list", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<List<SelectVersionVo>> getSelectVersions(
        @Validated @NotBlank @Length(min = 1, max = 64)
        final String productId, String domain) {
        // Same domain rule as above; this lookup then goes to the business handler, not the
        // facade.
        if (unMatchDomain(domain)) {
            return ServiceResponse.getIllegalParameter();
        }
        return ServiceResponse.getSuccResponse(
                SoftwareSearchBusinessHandler.getInstance().getSelectVersions(productId, domain));
    }

    /**
     * Query software
     *
     * @param requestSoftwareSearchDto software search info
     * @return software info
     */
    @PostMapping(value = "/software", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<FileInfoVo> getSoftware(
            @Validated(I18nFindSoftwareKeyConstants.class) @RequestBody
            final RequestSoftwareSearchDto requestSoftwareSearchDto) {
        // The body is validated only against the I18nFindSoftwareKeyConstants group, not the
        // default group, and the converted DTO then goes to the business handler.
        return ServiceResponse.getSuccResponse(
                SoftwareSearchBusinessHandler.getInstance().getSoftware(
                        SoftwareSearchConverter.INSTANCE.getSoftwareSearchDto(requestSoftwareSearchDto)));
    }

    /**
     * Query Software Authority
     *
     * @param softwareApplyDto Software Application Fields
     * @return authority
     */
    @PostMapping(value = "/software/apply", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<String> getSoftwareApply(@Validated @RequestBody final SoftwareApplyDto softwareApplyDto) {
        // Validated with the default group, with the DTO passed on as received.
        return ServiceResponse.getSuccResponse(
                SoftwareSearchBusinessHandler.getInstance().getSoftwareApply(softwareApplyDto));
    }

    /**
     * Query Product
     *
     * @param keyword keyword
     * @param size product size
     * @param domain domain
     * @return List<ProductSuggest>
     */
    @GetMapping(value = "/product/suggest", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<List<ProductSuggestVo>> getSuggestProduct(
            @Validated @NotBlank @Length(min = 2, max = 32)
            final String keyword,
            @RequestParam(required = false) @Min(0) @Max(200)
            final Integer size, String domain) {
        // Length is checked before trimming, so "  a " passes the 2 to 32 rule with four
        // characters but is searched as "a"; size is optional, 0 to 200, and an absent size is
        // forwarded as null.
        if (unMatchDomain(domain)) {
            return ServiceResponse.getIllegalParameter();
        }
        return ServiceResponse.getSuccResponse(
                SoftwareSearchFacade.getInstance().getSuggestProduct(keyword.trim(), size, domain));
    }

    // Returns true when the request must be rejected. Once a granulation name is set it returns
    // false for any domain, including null. Without one, a null or blank domain is rejected, and
    // anything else must match PATTERN.
    private boolean unMatchDomain(String domain) {
        if (StringUtils.isNotBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())) {
            return false;
        }
        if (StringUtils.isBlank(domain)) {
            return true;
        }
        return !PATTERN.matcher(domain).matches();
    }

    /**
     * query the software document file
     *
     * @param requestSoftwareSearchDto request Software Search Info
     * @return document files info
     */
    @PostMapping(value = "/document/files", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<DocumentInfoVo> getDocumentFiles(
            @Validated(I18nSoftwareManagementConstants.class) @RequestBody
            final RequestSoftwareSearchDto requestSoftwareSearchDto) {
        // Validated against the I18nSoftwareManagementConstants group, and converted with
        // getSoftwareSearchDto before the facade call.
        return ServiceResponse.getSuccResponse(SoftwareSearchFacade.getInstance()
            .getDocumentFiles(SoftwareSearchConverter.INSTANCE.getSoftwareSearchDto(requestSoftwareSearchDto)));
    }

    /**
     * 获取支持版本特性
     *
     * @param domain domain
     * @param versionId version id
     * @return 特性
     */
    @GetMapping(value = "/properties", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<SupportVersionPropertiesVo>
        getSupportVersionProperties(@Validated @jakarta.validation.constraints.Pattern(regexp = "^[12]$") String domain,
                                    @Validated @NotBlank @Length(min = 1, max = 64) final String versionId) {
        // Here domain is checked by the parameter's own @Pattern, not by unMatchDomain, so "1" or
        // "2" is required even when a granulation name is set; an absent domain still passes,
        // because @Pattern accepts null.
        return ServiceResponse.getSuccResponse(
            SoftwareSearchFacade.getInstance().getSupportVersionProperties(domain, versionId));
    }
}
