/*
 * Queries a remote software catalogue for product lines, products, versions, software files, apply
 * links, document types and files, version properties, selectable versions and product
 * suggestions, and maps each JSON reply into view objects. Most methods resolve an endpoint under
 * the HOUP_DOMAIN_KEY scene by a fixed key, call it through NetworkServiceHandler's
 * certificate-based GET or POST, and parse the body with fastjson2. The lookups keep no state
 * between calls; the configured "system.lang" value is read on each request and sent either as a
 * header or in the query or body. The class is a lazily created singleton reached only through
 * getInstance.
 */
package com.huawei.support.icslite.business.softwaresearch.service.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.util.HttpUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.softwaresearch.dto.ProductInfoVo;
import com.huawei.support.icslite.business.softwaresearch.dto.ProductSuggestDto;
import com.huawei.support.icslite.business.softwaresearch.dto.QueryVersionDto;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareApplyDto;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareBaseSearchDto;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareDocumentSearchDto;
import com.huawei.support.icslite.business.softwaresearch.service.SoftwareSearchBusiness;
import com.huawei.support.icslite.business.softwaresearch.vo.DocumentFileTypeVo;
import com.huawei.support.icslite.business.softwaresearch.vo.DocumentInfoVo;
import com.huawei.support.icslite.business.softwaresearch.vo.FileInfoVo;
import com.huawei.support.icslite.business.softwaresearch.vo.ProductLineVo;
import com.huawei.support.icslite.business.softwaresearch.vo.ProductSuggestVo;
import com.huawei.support.icslite.business.softwaresearch.vo.ProductVo;
import com.huawei.support.icslite.business.softwaresearch.vo.SelectVersionVo;
import com.huawei.support.icslite.business.softwaresearch.vo.SupportVersionPropertiesVo;
import com.huawei.support.icslite.business.softwaresearch.vo.VersionInfoVo;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.lang.Nullable;

/**
 * 软件搜索业务处理
 *
 */
public class SoftwareSearchBusinessHandler implements SoftwareSearchBusiness {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(SoftwareSearchBusinessHandler.class);

    /**
     * Keeps the generic element type, which is erased at runtime, so Jackson can convert the
     * untyped response data into a list of SelectVersionVo; it is built once and reused on every
     * call.
     */
    private static final TypeReference<List<SelectVersionVo>> SELECT_VERSION_REFERENCE =
        new TypeReference<List<SelectVersionVo>>() {
        };

    /**
     * Private so that the holder's single instance is the only one.
     */
    private SoftwareSearchBusinessHandler() {
    }

    /**
     * The JVM initializes this nested class on the first getInstance call, so the instance is
     * created lazily and exactly once without explicit locking.
     */
    private static class SoftwareSearchBusinessHolder {
        private static final SoftwareSearchBusinessHandler INSTANCE = new SoftwareSearchBusinessHandler();
    }

    public static SoftwareSearchBusinessHandler getInstance() {
        return SoftwareSearchBusinessHolder.INSTANCE;
    }

    @Override
    public List<ProductLineVo> getProductLine(String domain) {
        String productLineRes = NetworkServiceHandler.getInstance()
            .doGetByCert(UrlDataServiceHandler.getInstance()
                    .getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY, "icslite.houp.softwarelist.productline.url")
                    + "?domain=" + domain, getLangHeader());
        // A blank body short-circuits to an empty list instead of being handed to the parser.
        if (StringUtils.isBlank(productLineRes)) {
            return Collections.emptyList();
        }
        return JSONArray.parseArray(productLineRes, ProductLineVo.class);
    }

    @Override
    public Optional<ProductInfoVo> getProduct(String domain, String productLineId) {
        String productRes = NetworkServiceHandler.getInstance()
            .doGetByCert(UrlDataServiceHandler.getInstance()
                    .getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY, "icslite.houp.softwarelist.product.url")
                    + "?domain=" + domain + "&productLineId=" + productLineId, getLangHeader());
        if (StringUtils.isBlank(productRes)) {
            return Optional.empty();
        }
        return Optional.of(new ProductInfoVo().setProductVos(JSONArray.parseArray(productRes, ProductVo.class)));
    }

    @Override
    public VersionInfoVo getVersion(String productId, String productName) {
        String res;
        String inputStr = HttpUtils.encode(productName);
        // If encoding leaves nothing usable, the error is logged and an empty VersionInfoVo is
        // returned without any remote call.
        if (StringUtils.isBlank(inputStr)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Soft ware search has exception, input str is {0}", inputStr);
            return new VersionInfoVo();
        }
        res = NetworkServiceHandler.getInstance()
            .doGetByCert(UrlDataServiceHandler.getInstance()
                    .getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY, "icslite.houp.softwarelist.version.url")
                    + "?productId=" + productId + "&productName=" + inputStr, getLangHeader());
        // Unlike the product line and product lookups, the body is parsed here without a blank
        // check.
        return JSON.parseObject(res, VersionInfoVo.class);
    }

    @Override
    public FileInfoVo getSoftware(SoftwareBaseSearchDto softwareSearchDto) {
        Map<String, String> searchMap = getSearchMap(softwareSearchDto.getDomain(), softwareSearchDto.getProductId(),
            softwareSearchDto.getVersionId(), softwareSearchDto.getVersionName(), softwareSearchDto.getProductLineId());
        searchMap.put("productName", softwareSearchDto.getProductName());
        String res = NetworkServiceHandler.getInstance()
            .doPostByCert(UrlDataServiceHandler.getInstance()
                .getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY, "icslite.houp.softwarelist.software.url"),
                searchMap, getLangHeader());
        return JSON.parseObject(res, FileInfoVo.class);
    }

    @Override
    public String getSoftwareApply(SoftwareApplyDto softwareApplyDto) {
        Map<String, String> searchMap = getSearchMap(softwareApplyDto.getDomain(), softwareApplyDto.getProductId(),
            softwareApplyDto.getVersionId(), softwareApplyDto.getVersionName(), softwareApplyDto.getProductLineId());
        searchMap.put("nid", softwareApplyDto.getNid());
        String applyUrl = NetworkServiceHandler.getInstance()
            .doPostByCert(UrlDataServiceHandler.getInstance()
                    .getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY,
                            "icslite.houp.softwarelist.software.apply.url"), searchMap, getLangHeader());
        // The reply arrives as a JSON string literal, so every double quote is stripped; a body of
        // "abc" in quotes becomes abc.
        return StringUtils.replace(applyUrl, "\"", "");
    }

    /**
     * Domain and versionName pass through unchanged, while the product, version and product line
     * ids are rewritten into PBI form for the given domain.
     */
    private Map<String, String> getSearchMap(String domain, String productId, String versionId, String versionName,
        String productLineId) {
        Map<String, String> searchMap = new HashMap<>();
        searchMap.put("domain", domain);
        searchMap.put("productId", convertToPbiId(domain, productId));
        searchMap.put("versionId", convertToPbiId(domain, versionId));
        searchMap.put("versionName", versionName);
        searchMap.put("productLineId", convertToPbiId(domain, productLineId));
        return searchMap;
    }

    /**
     * Ids already starting with "PBI" are kept; any other id gets "PBI", the mapped domain and a
     * dash prepended. For example, domain "1" with id "123" gives "PBI2-123", and domain "2" gives
     * "PBI1-123".
     */
    private String convertToPbiId(String domain, String nodeId) {
        return StringUtils.startsWith(nodeId, "PBI") ? nodeId : "PBI" + convertDomain(domain) + "-" + nodeId;
    }

    /**
     * Swaps the domain code: "1" maps to "2" and any other value maps to "1". getSelectVersions
     * applies the same swap for systemType.
     */
    private String convertDomain(String domain) {
        if (StringUtils.equals(domain, "1")) {
            return "2";
        }
        return "1";
    }

    @Override
    public List<DocumentFileTypeVo> getDocumentType(SoftwareBaseSearchDto softwareSearchDto) {
        String documentTypeRes = NetworkServiceHandler.getInstance()
            .doPostByCert(UrlDataServiceHandler.getInstance()
                    .getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY,
                            "icslite.houp.softwarelist.document.type.url"), JSON.toJSONString(softwareSearchDto),
                null);
        return JSON.parseArray(documentTypeRes, DocumentFileTypeVo.class);
    }

    @Nullable
    @Override
    public DocumentInfoVo getDocumentFiles(SoftwareDocumentSearchDto softwareDocumentSearchDto) {
        String documentFilesRes = NetworkServiceHandler.getInstance()
            .doPostByCert(UrlDataServiceHandler.getInstance()
                    .getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY,
                            "icslite.houp.softwarelist.document.files.url"),
                JSON.toJSONString(softwareDocumentSearchDto), null);
        return JSON.parseObject(documentFilesRes, DocumentInfoVo.class);
    }

    @Nullable
    @Override
    public SupportVersionPropertiesVo getSupportVersionProperties(String domain, String versionId) {
        // The query template is appended to the resolved base URL and filled with Locale.ROOT. The
        // language goes in as a lang query parameter here rather than as a header.
        String versionPropertiesUrl = String.format(Locale.ROOT,
            UrlDataServiceHandler.getInstance()
                .getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY, "icslite.houp.version.properties.url")
                + "?domain=%s&versionId=%s&lang=%s",
            domain, versionId, ConfigServiceHandler.getInstance().get("system.lang"));
        String result = NetworkServiceHandler.getInstance().doGetByCert(versionPropertiesUrl, null);
        return JSON.parseObject(result, SupportVersionPropertiesVo.class);
    }

    @Override
    public List<SelectVersionVo> getSelectVersions(String productId, String domain) {
        QueryVersionDto queryVersionDto = new QueryVersionDto();
        queryVersionDto.setLang(ConfigServiceHandler.getInstance().get("system.lang"));
        // The product id is sent in the supTid field.
        queryVersionDto.setSupTid(productId);
        queryVersionDto.setSystemType(StringUtils.equals("1", domain) ? "2" : "1");
        String mainUrl = NetworkServiceHandler.getInstance().getMainUrl("QuerySoftSelectVersionList");
        // Without a configured main URL the method logs and returns an empty list instead of
        // sending anything.
        if (StringUtils.isBlank(mainUrl)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get web soft select version url has blank!");
            return Collections.emptyList();
        }
        Optional<ServiceResponse<Object>> queryResponse = NetworkServiceHandler.getInstance()
            .sendRequestBody(mainUrl, JSON.toJSONString(queryVersionDto), true);
        // A missing response and a response whose code equals the ERROR result code both end in a
        // logged error and an empty list.
        if (!queryResponse.isPresent() || queryResponse.get().getCode() == ResultCode.ERROR.getReusltCode()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get remote select version has error.");
            return Collections.emptyList();
        }
        // The data arrives as untyped objects, and convertValue maps them into typed
        // SelectVersionVo items through the shared type reference.
        return new ObjectMapper().convertValue(queryResponse.get().getData(), SELECT_VERSION_REFERENCE);
    }

    @Override
    public List<ProductSuggestVo> getSuggestProduct(String keyword, Integer size, String domain) {
        String productSuggestRes;
        String inputStr = HttpUtils.encode(keyword);
        if (StringUtils.isBlank(inputStr)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Soft ware search has exception, input str is {0}", inputStr);
            return Collections.emptyList();
        }
        productSuggestRes = NetworkServiceHandler.getInstance()
            .doGetByCert(
                UrlDataServiceHandler.getInstance()
                    .getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY,
                        "icslite.houp.softwarelist.productsuggest.url")
                    + "?domain=" + domain + "&keyword=" + inputStr + (size == null ? "" : "&size=" + size),
                getLangHeader());

        if (StringUtils.isBlank(productSuggestRes)) {
            return Collections.emptyList();
        }
        // Each array element is turned back into a string and parsed as ProductSuggestDto, then
        // flattened into one ProductSuggestVo. Both the nested product line and the nested product
        // are read directly, so every element is expected to carry both.
        return JSONArray.parseArray(productSuggestRes).stream()
            .map(suggestProduct -> {
                ProductSuggestDto productSuggestDto =
                    JSON.parseObject(suggestProduct.toString(), ProductSuggestDto.class);
                return ProductSuggestVo.builder()
                    .productLineName(productSuggestDto.getProductLine().getProductLineName())
                    .productLineId(productSuggestDto.getProductLine().getProductLineId())
                    .productName(productSuggestDto.getProduct().getProductName())
                    .productId(productSuggestDto.getProduct().getProductId())
                    .build();
            }).collect(Collectors.toList());
    }

    /**
     * Builds the single lang header from the configured "system.lang" value; the product line,
     * product, version, software, apply and suggestion lookups send it.
     */
    private Map<String, String> getLangHeader() {
        return Collections.singletonMap("lang", ConfigServiceHandler.getInstance().get("system.lang"));
    }
}
