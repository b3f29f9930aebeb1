/*
 * Serves software, product and document searches by calling remote HTTP endpoints whose URLs are
 * looked up under the HOUP_DOMAIN_KEY scene with a per-operation property key. Lookups by product
 * line, product, version and keyword use certificate-backed GET requests with URL-encoded query
 * parameters and a "lang" header from the system.lang setting. The two document lookups POST a
 * JSON body built from selected request fields instead. Responses are parsed with fastjson2 into
 * the shared VO types. Software apply, supported-version properties and selectable versions return
 * fixed values without any request, and the domain arguments are never used.
 */
package com.huawei.support.icslite.business.softwaresearch.service.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.util.HttpUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.softwaresearch.dto.HedsSoftwareDocumentSearchDto;
import com.huawei.support.icslite.business.softwaresearch.dto.ProductInfoVo;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareApplyDto;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareBaseSearchDto;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareDocumentSearchDto;
import com.huawei.support.icslite.business.softwaresearch.dto.heds.ProductHedsVo;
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
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 软件查询实现类
 *
 */
public class SoftwareHedsSearchBusinessHandler implements SoftwareSearchBusiness {
    /**
     * Used for the warning and error messages written through CodeCCUtils when input or responses
     * are blank.
     */
    private static final CommonLogger log = CommonLoggerFactory.getLogger(SoftwareHedsSearchBusinessHandler.class);

    private SoftwareHedsSearchBusinessHandler() {
    }

    /**
     * 单例
     *
     * @return 单例
     */
    public static SoftwareHedsSearchBusinessHandler getInstance() {
        return SoftwareHedsSearchBusinessHandler.SoftwareHedsSearchBusinessHolder.INSTANCE;
    }

    /**
     * The endpoint answers with a JSON array of plain strings, and each string is passed as both
     * constructor arguments of ProductLineVo. For example, ["A","B"] gives two entries built as
     * ("A","A") and ("B","B"). A blank response yields an empty list instead of a parse attempt.
     */
    @Override
    public List<ProductLineVo> getProductLine(String domain) {
        String response = NetworkServiceHandler.getInstance().doGetByCert(
                UrlDataServiceHandler.getInstance().getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY,
                        "icslite.houp.softwarelist.productline.url"), getLangHeader());
        if (StringUtils.isBlank(response)) {
            return Collections.emptyList();
        }
        List<String> productNameList = JSONArray.parseArray(response, String.class);

        return productNameList.stream().map(productLineName -> new ProductLineVo(productLineName,
                productLineName)).collect(Collectors.toList());
    }

    /**
     * Returns empty when the response is blank (logged as a warning) or parses to null. Otherwise
     * it copies the policy file across and turns each product name into a ProductVo that uses the
     * name for both arguments. If the JSON omits productNameList, the initialiser in ProductHedsVo
     * leaves an empty list, so the result simply has no products.
     */
    @Override
    public Optional<ProductInfoVo> getProduct(String domain, String productLineName) {
        String response = NetworkServiceHandler.getInstance().doGetByCert(
                UrlDataServiceHandler.getInstance().getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY,
                        "icslite.houp.softwarelist.product.url") + "?productLineName=" + HttpUtils.encode(
                        productLineName), getLangHeader());
        if (StringUtils.isBlank(response)) {
            CodeCCUtils.INSTANCE.warnLog(log, "GetProduct response is empty!");
            return Optional.empty();
        }
        Optional<ProductHedsVo> productHedsVo =
                Optional.ofNullable(JSONObject.parseObject(response, ProductHedsVo.class));
        if (!productHedsVo.isPresent()) {
            return Optional.empty();
        }
        ProductInfoVo productInfoVo = new ProductInfoVo();
        productInfoVo.setPolicyFile(productHedsVo.get().getPolicyFile());
        productInfoVo.setProductVos(
                productHedsVo.get().getProductNameList().stream().map(name -> new ProductVo(name,
                        name)).collect(Collectors.toList()));
        return Optional.of(productInfoVo);
    }

    /**
     * Only the encoded productName is checked. A blank value is logged and answered with an empty
     * VersionInfoVo before any request is made, while productLineName is sent without a check. The
     * response body is parsed directly, with no blank check.
     */
    @Override
    public VersionInfoVo getVersion(String productLineName, String productName) {
        String inputStr = HttpUtils.encode(productName);
        if (StringUtils.isBlank(inputStr)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Soft ware search has exception, input str is {0}",
                    new Object[]{inputStr});
            return new VersionInfoVo();
        }
        String response = NetworkServiceHandler.getInstance().doGetByCert(
                UrlDataServiceHandler.getInstance().getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY,
                        "icslite.houp.softwarelist.version.url") + "?productLineName=" + HttpUtils.encode(
                        productLineName) + "&productName=" + HttpUtils.encode(productName), getLangHeader());
        return JSON.parseObject(response, VersionInfoVo.class);
    }

    /**
     * All three search fields are URL-encoded into the query string in a fixed order: product
     * line, product, version. The response is parsed into FileInfoVo without a blank check.
     */
    @Override
    public FileInfoVo getSoftware(SoftwareBaseSearchDto softwareHedsSearchDto) {
        String response = NetworkServiceHandler.getInstance().doGetByCert(
                UrlDataServiceHandler.getInstance().getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY,
                        "icslite.houp.softwarelist.software.url") + "?productLineName=" + HttpUtils.encode(
                        softwareHedsSearchDto.getProductLineName()) + "&productName=" + HttpUtils.encode(
                        softwareHedsSearchDto.getProductName()) + "&versionName=" + HttpUtils.encode(
                        softwareHedsSearchDto.getVersionName()), getLangHeader());
        return JSON.parseObject(response, FileInfoVo.class);
    }

    /**
     * Always returns an empty string; this backend makes no apply request.
     */
    @Override
    public String getSoftwareApply(SoftwareApplyDto softwareApplyDto) {
        return "";
    }

    /**
     * Only lang, product name and version name are copied into a fresh DTO, so the product line
     * and any other fields of the input are left out of the JSON body. The POST passes a null
     * header map, so no lang header is added here as it is for the GET calls; the language travels
     * in the body instead.
     */
    @Override
    public List<DocumentFileTypeVo> getDocumentType(SoftwareBaseSearchDto softwareSearchDto) {
        SoftwareBaseSearchDto documentTypeDto = new SoftwareBaseSearchDto();
        documentTypeDto.setLang(softwareSearchDto.getLang());
        documentTypeDto.setProductName(softwareSearchDto.getProductName());
        documentTypeDto.setVersionName(softwareSearchDto.getVersionName());
        String response =
                NetworkServiceHandler.getInstance().doPostByCert(UrlDataServiceHandler.getInstance().getUrlFromSceneAndKey(
                        UrlDataConstants.HOUP_DOMAIN_KEY, "icslite.houp.softwarelist.document.type.url"),
                        JSON.toJSONString(documentTypeDto), null);
        return JSON.parseArray(response, DocumentFileTypeVo.class);
    }

    /**
     * The generic search request is mapped field by field into the Heds-specific DTO: document
     * type key, product, version, lang and page. Its JSON form becomes the POST body, and the
     * reply is parsed into DocumentInfoVo.
     */
    @Override
    public DocumentInfoVo getDocumentFiles(SoftwareDocumentSearchDto softwareDocumentSearchDto) {
        HedsSoftwareDocumentSearchDto hesSoftwareDocumentSearchDto = new HedsSoftwareDocumentSearchDto();
        hesSoftwareDocumentSearchDto.setDocumentTypeKey(softwareDocumentSearchDto.getDocumentTypeKey());
        hesSoftwareDocumentSearchDto.setProductName(softwareDocumentSearchDto.getProductName());
        hesSoftwareDocumentSearchDto.setVersionName(softwareDocumentSearchDto.getVersionName());
        hesSoftwareDocumentSearchDto.setLang(softwareDocumentSearchDto.getLang());
        hesSoftwareDocumentSearchDto.setPage(softwareDocumentSearchDto.getPage());
        String response =
                NetworkServiceHandler.getInstance().doPostByCert(UrlDataServiceHandler.getInstance().getUrlFromSceneAndKey(
                        UrlDataConstants.HOUP_DOMAIN_KEY, "icslite.houp.softwarelist.document.files.url"),
                        JSON.toJSONString(hesSoftwareDocumentSearchDto), null);
        return JSON.parseObject(response, DocumentInfoVo.class);
    }

    /**
     * Always returns null, so callers reaching this backend through the facade must handle a null
     * result.
     */
    @Override
    public SupportVersionPropertiesVo getSupportVersionProperties(String domain, String versionId) {
        return null;
    }

    /**
     * Always returns an empty list without contacting any endpoint.
     */
    @Override
    public List<SelectVersionVo> getSelectVersions(String productId, String domain) {
        return Collections.emptyList();
    }

    /**
     * The keyword is URL-encoded first, and a blank encoded value is logged and answered with an
     * empty list. The size parameter is appended only when non-null: keyword "abc" with size 5
     * gives "?keyword=abc&size=5", while a null size gives "?keyword=abc".
     */
    @Override
    public List<ProductSuggestVo> getSuggestProduct(String keyword, Integer size, String domain) {
        String keywordStr = HttpUtils.encode(keyword);
        if (StringUtils.isBlank(keywordStr)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Soft ware search has exception, input str is {0}",
                    new Object[]{keywordStr});
            return Collections.emptyList();
        }
        String responseStr = NetworkServiceHandler.getInstance().doGetByCert(
                UrlDataServiceHandler.getInstance().getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY,
                        "icslite.houp.softwarelist.productsuggest.url") + "?keyword=" + keywordStr + (size == null
                        ? "" : "&size=" + size), getLangHeader());
        if (StringUtils.isBlank(responseStr)) {
            return Collections.emptyList();
        }
        // peek mutates each parsed suggestion so that productId equals productName and
        // productLineId equals productLineName. The terminal collect ensures peek runs for every
        // element.
        return JSONArray.parseArray(responseStr, ProductSuggestVo.class).stream().peek(productSuggestVo -> {
            productSuggestVo.setProductId(productSuggestVo.getProductName());
            productSuggestVo.setProductLineId(productSuggestVo.getProductLineName());
        }).collect(Collectors.toList());
    }

    /**
     * Read again on every call, so a change to system.lang affects the next request; the map holds
     * the single key "lang".
     */
    private Map<String, String> getLangHeader() {
        return Collections.singletonMap("lang", ConfigServiceHandler.getInstance().get("system.lang"));
    }

    /**
     * SoftwareHedsSearchBusinessHolder
     */
    private static class SoftwareHedsSearchBusinessHolder {
        /**
         * Created when the nested class is first initialised by getInstance, giving one lazily
         * built shared instance.
         */
        private static final SoftwareHedsSearchBusinessHandler
                INSTANCE = new SoftwareHedsSearchBusinessHandler();

        private SoftwareHedsSearchBusinessHolder() {
        }
    }
}
