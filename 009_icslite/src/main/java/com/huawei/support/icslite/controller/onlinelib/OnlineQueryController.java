/*
 * Spring MVC controller under /onlinelib that answers JSON GET requests by delegating to the
 * OnlineQueryBusinessHandler singleton. It looks up product names, product versions, library
 * documents, office documents, and the related libraries a given ICS document lacks locally.
 * Document results come back as an untyped map. Its product list is converted with Jackson, each
 * library gets a favorite flag, and display fields are HTML-encoded in place before the list is
 * written back into the same map. The missing-library endpoint matches the document's library
 * against the online results. It then keeps the related libraries whose existence flag is "0", and
 * counts version relation groups to choose between an empty-result error and code -2.
 */
package com.huawei.support.icslite.controller.onlinelib;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl.IcsVersionRelationPoolServiceHandler;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.authorization.serviceimpl.UniportalAuthorizationBusinessHandler;
import com.huawei.support.icslite.business.common.dto.NetworkInfoDto;
import com.huawei.support.icslite.business.hdx.navi.service.HdxNaviBusiness;
import com.huawei.support.icslite.business.onlinelib.dto.FavoritesDto;
import com.huawei.support.icslite.business.onlinelib.dto.LibInfoDto;
import com.huawei.support.icslite.business.onlinelib.dto.OfficeDocInfoDto;
import com.huawei.support.icslite.business.onlinelib.dto.OfficeOnlineQueryDto;
import com.huawei.support.icslite.business.onlinelib.dto.OfficeQueryResultDto;
import com.huawei.support.icslite.business.onlinelib.dto.OfficeTypeTermDto;
import com.huawei.support.icslite.business.onlinelib.dto.ProdInfoDto;
import com.huawei.support.icslite.business.onlinelib.service.OnlineQueryBusiness;
import com.huawei.support.icslite.business.onlinelib.serviceimpl.FavoritesBusinessHandler;
import com.huawei.support.icslite.business.onlinelib.serviceimpl.OnlineQueryBusinessHandler;
import com.huawei.support.icslite.dto.RequestOfficeOnlineDto;
import com.huawei.support.icslite.dto.RequestOnlineDto;
import com.huawei.wsf.core.HWEncoder;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Online library query
 */
@Controller
@RequestMapping("/onlinelib")
@GranulationTag("ICS Lite")
public class OnlineQueryController {
    /**
     * Query result transformation type
     */
    private static final TypeReference<List<ProdInfoDto>> PROD_INFO_DTO_LIST_TYPE = new TypeReference<>() {
    };
    /**
     * Map key under which the business layer returns the product list; getDocuments reads it,
     * converts it and writes the processed list back under the same key.
     */
    private static final String ONLINE_QUERY_RESULT_KEY_NAME = "prodInfoDtos";
    /**
     * Response code returned when the document's library has no online match, or when no related
     * library is missing locally but more relation groups exist than network entries.
     */
    private static final int ICS_RELATION_LIB_ONLINE_MISSING_ERROR_CODE = -2;
    /**
     * Key added to the getDocuments result map to carry the current user's permission information.
     */
    private static final String USER_INFO = "userInfo";
    /**
     * Product-name suffix that triggers the retry in getDocuments when the first query finds no
     * products.
     */
    private static final String QUERY_EXPAND_KEYWORD = "\u4ea7\u54c1\u6587\u6863";

    /**
     * Encodes seven display fields of one office row in place; used as the peek action in
     * encodeForOfficeDataList.
     */
    private static void encodeOfficeDocInfoDto(OfficeDocInfoDto officeDocInfoDto) {
        officeDocInfoDto.setDocName(HWEncoder.encodeForHTML(officeDocInfoDto.getDocName()));
        officeDocInfoDto.setLang(HWEncoder.encodeForHTML(officeDocInfoDto.getLang()));
        officeDocInfoDto.setContentDef(HWEncoder.encodeForHTML(officeDocInfoDto.getContentDef()));
        officeDocInfoDto.setFileType(HWEncoder.encodeForHTML(officeDocInfoDto.getFileType()));
        officeDocInfoDto.setMid(HWEncoder.encodeForHTML(officeDocInfoDto.getMid()));
        officeDocInfoDto.setNid(HWEncoder.encodeForHTML(officeDocInfoDto.getNid()));
        officeDocInfoDto.setIssueDate(HWEncoder.encodeForHTML(officeDocInfoDto.getIssueDate()));
    }

    /**
     * Viewing product name of online library
     *
     * @param requestOnlineDto request sent from the front end. The input parameters include querykey.
     * @return A ServiceResponse object that contains the corresponding product name.
     */
    @GetMapping(value = "/getprodnames", consumes = "application/json",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<List<String>> getProNames(
            @Validated(OnlineQueryBusiness.class) RequestOnlineDto requestOnlineDto) {
        // The querykey is passed through unchanged, after Spring has validated the DTO against the
        // OnlineQueryBusiness group.
        return ServiceResponse
                .getSuccResponse(OnlineQueryBusinessHandler.getInstance().getProdNames(requestOnlineDto.getQuerykey()));
    }

    /**
     * Viewing product version of online library
     *
     * @param requestOnlineDto request sent from the front end. The input parameters include productname and
     *                         productver.
     * @return A ServiceResponse object that contains the corresponding product versions.
     */
    @GetMapping(value = "/getprodvers", consumes = "application/json",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<List<String>> getProVersions(
            @Validated({OnlineQueryBusiness.class, HdxNaviBusiness.class}) RequestOnlineDto requestOnlineDto) {
        // Both validation groups must pass before productname and productver reach the business
        // layer.
        return ServiceResponse.getSuccResponse(OnlineQueryBusinessHandler.getInstance()
                .getProdVersions(requestOnlineDto.getProductname(), requestOnlineDto.getProductver()));
    }

    /**
     * Query for corresponding library documents.
     *
     * @param requestOnlineDto request sent from the front end. The input parameters include productname, productver,
     *                         lang, and domaintype.
     * @return A ServiceResponse object that contains the corresponding document.
     */
    @GetMapping(value = "/getdocuments", consumes = "application/json",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<Map<String, Object>> getDocuments(
        @Validated({HdxNaviBusiness.class, OnlineQueryBusiness.class}) RequestOnlineDto requestOnlineDto) {
        // Result map from the business layer; besides the product list it may carry a "code" entry
        // that becomes the response code.
        Map<String, Object> libInfoMap;
        libInfoMap = OnlineQueryBusinessHandler.getInstance()
                .getDocuments(requestOnlineDto.getProductname(),
                        requestOnlineDto.getProductver(),
                        requestOnlineDto.getLang(),
                        requestOnlineDto.getDomaintype());

        // convertValue turns the untyped list of maps into typed ProdInfoDto objects. A missing
        // key converts to null, which CollectionUtils.isEmpty treats as empty.
        List<ProdInfoDto> prodInfoDtos = new ObjectMapper()
                .convertValue(libInfoMap.get(ONLINE_QUERY_RESULT_KEY_NAME), PROD_INFO_DTO_LIST_TYPE);
        // Retry only when nothing was found and the name ends with QUERY_EXPAND_KEYWORD. For
        // example, "Foo" + QUERY_EXPAND_KEYWORD is retried as "Foo " + QUERY_EXPAND_KEYWORD.
        if (CollectionUtils.isEmpty(prodInfoDtos) && StringUtils
                .endsWith(requestOnlineDto.getProductname(), QUERY_EXPAND_KEYWORD)) {
            String productName = requestOnlineDto.getProductname();
            int index = productName.lastIndexOf(QUERY_EXPAND_KEYWORD);
            // endsWith has already confirmed the suffix; lastIndexOf locates the occurrence at the
            // end so only that one is split off.
            if (index != -1) {
                productName = productName.substring(0, index) + " " + QUERY_EXPAND_KEYWORD;
                // The second query replaces the whole map, so its "code" and other entries, not
                // the first query's, are what the response returns.
                libInfoMap = OnlineQueryBusinessHandler.getInstance()
                        .getDocuments(productName,
                                requestOnlineDto.getProductver(),
                                requestOnlineDto.getLang(),
                                requestOnlineDto.getDomaintype());
                prodInfoDtos = new ObjectMapper()
                        .convertValue(libInfoMap.get(ONLINE_QUERY_RESULT_KEY_NAME), PROD_INFO_DTO_LIST_TYPE);
            }
        }

        // Sets favorite flags and HTML-encodes in place; this must happen before the list is put
        // back into the map that is returned.
        handleProdInfoDtos(prodInfoDtos);
        // Reset the product list in the map to the converted results.
        libInfoMap.put(ONLINE_QUERY_RESULT_KEY_NAME, prodInfoDtos);
        // Encapsulation and authentication information
        libInfoMap.put(USER_INFO, UniportalAuthorizationBusinessHandler.getInstance().getUserPermissionInfo());
        // Take the response code from the query result, defaulting to 0
        String code;
        // An absent code means success, so it defaults to "0".
        if (libInfoMap.get("code") == null) {
            code = "0";
        } else {
            // Any object's toString is used. A numeric 3 becomes "3" and yields response code 3
            // with the success message.
            code = libInfoMap.get("code").toString();
        }
        // A blank string would make parseInt throw, so it is also treated as "0".
        if (StringUtils.isBlank(code)) {
            code = "0";
        }
        // parseInt throws NumberFormatException if the map's code is not a plain integer string.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
                Integer.parseInt(code), libInfoMap);
    }

    /**
     * Query for missing ICS-related Lite libraries of the specified document
     *
     * @param docId document id
     * @return A ServiceResponse object that contains the missing ICS-related Lite library.
     */
    @GetMapping(value = "/geticsrelationmissedlibs", consumes = "application/json",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<List<NetworkInfoDto>> getIcsRelationMissedLibs(
            @RequestParam @NotBlank @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$") String docId) throws
            UnsupportedEncodingException {
        // Validation already requires a non-blank value matching the ICS pattern. URLDecoder turns
        // %xx escapes into characters and '+' into a space.
        String decodeDocId = "";
        if (StringUtils.isNotBlank(docId)) {
            decodeDocId = URLDecoder.decode(docId, StandardCharsets.UTF_8.toString());
        }

        // Fetches the local content record whose product, version, language and library fields
        // drive the online lookup below.
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(decodeDocId);

        // Domain type "all" asks for every library of the product, so the matching step sees the
        // full list.
        Map<String, Object> libInfoMap = OnlineQueryBusinessHandler.getInstance()
                .getDocuments(icsContentDo.getProductName(), icsContentDo.getProductV(),
                        icsContentDo.getLang(), "all");
        List<ProdInfoDto> prodInfoDtos = new ObjectMapper()
                .convertValue(libInfoMap.get(ONLINE_QUERY_RESULT_KEY_NAME), PROD_INFO_DTO_LIST_TYPE);

        // Finds the online library that corresponds to the local document's library.
        LibInfoDto onLineLibInfoDto = getOnLineProdInfoDto(prodInfoDtos, icsContentDo);

        // No online counterpart means the relation data cannot be read, so -2 is returned.
        if (Objects.isNull(onLineLibInfoDto)) {
            return ServiceResponse
                    .getServiceResponse(ResultCode.ERROR.getRsultMsg(), ICS_RELATION_LIB_ONLINE_MISSING_ERROR_CODE);
        }

        // Each NetworkInfoDto describes one related library; its existence field says whether that
        // library is present locally.
        List<NetworkInfoDto> localMissedIcsRelationLib = onLineLibInfoDto.getNetworkInfoList();
        // A match without relation data yields the generic error code.
        if (Objects.isNull(localMissedIcsRelationLib)) {
            return ServiceResponse
                    .getServiceResponse(ResultCode.ERROR.getRsultMsg(), ResultCode.ERROR.getReusltCode());
        }

        // Check whether some related libraries are missing online
        boolean isMissingOnlineLibs = isMissingOnlineLibs(docId, localMissedIcsRelationLib);
        // Keep only the libraries that do not exist locally
        localMissedIcsRelationLib = localMissedIcsRelationLib.stream()
                .filter(networkInfoDto -> StringUtils.equals(networkInfoDto.getExistence(), "0"))
                .collect(Collectors.toList());

        // Result table: an empty filtered list with extra relation groups gives -2, an empty
        // filtered list otherwise gives the generic error, and anything else succeeds. For
        // example, 3 groups against 2 entries, both with existence "1", filter to empty and 3 > 2,
        // so -2 is returned.
        if (CollectionUtils.isEmpty(localMissedIcsRelationLib) && isMissingOnlineLibs) {
            return ServiceResponse
                    .getServiceResponse(ResultCode.ERROR.getRsultMsg(), ICS_RELATION_LIB_ONLINE_MISSING_ERROR_CODE);
        } else if (CollectionUtils.isEmpty(localMissedIcsRelationLib)) {
            return ServiceResponse
                    .getServiceResponse(ResultCode.ERROR.getRsultMsg(), ResultCode.ERROR.getReusltCode());
        }

        return ServiceResponse
                .getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
                        ResultCode.SUCCESS.getReusltCode(), localMissedIcsRelationLib);
    }

    /**
     * Returns null when no library in any product matches.
     */
    @Nullable
    private LibInfoDto getOnLineProdInfoDto(List<ProdInfoDto> prodInfoDtos, IcsContentDo icsContentDo) {
        LibInfoDto onLineLibInfoDto = null;
        // The flag carries the inner break out to the outer loop, so the first match in list order
        // wins and later products are not scanned.
        boolean isBreak = false;
        for (ProdInfoDto prodInfoDto : prodInfoDtos) {
            if (isBreak) {
                break;
            }
            for (LibInfoDto libInfoDto : prodInfoDto.getLibInfos()) {
                if (isTheSameLib(libInfoDto, icsContentDo)) {
                    onLineLibInfoDto = libInfoDto;
                    isBreak = true;
                    break;
                }
            }
        }
        return onLineLibInfoDto;
    }

    // Judge the quantity
    private boolean isMissingOnlineLibs(String docId, List<NetworkInfoDto> networkInfoDtos) {
        // Relation groups recorded for the docId exactly as received by the endpoint.
        List<IcsVersionRelationGroupDo> relationGroupDos =
                IcsVersionRelationPoolServiceHandler.getInstance().getVersionRelationsByDocId(docId);

        // True when there are more relation groups than network entries, e.g. 4 groups against 3
        // entries.
        return relationGroupDos.size() > networkInfoDtos.size();
    }

    /**
     * Two libraries match when project id, library version, language and issue date, concatenated
     * in that order, give equal strings. A null part concatenates as the text "null".
     */
    private boolean isTheSameLib(LibInfoDto onLineLib, IcsContentDo localIcsLib) {
        return StringUtils.equals(onLineLib.getProjectId() + onLineLib.getLibVersion() + onLineLib.getLang() + onLineLib
                .getIssueDate(), localIcsLib.getProjectid() + localIcsLib.getLibV() + localIcsLib.getLang() + localIcsLib
                .getIssueDate());
    }

    /**
     * Query the office documents.
     *
     * @param requestOnlineDto office document query request sent from the front end.
     * @return A ServiceResponse object that contains the corresponding office documents.
     */
    @GetMapping(value = "/getofficedocuments", consumes = "application/json",
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<OfficeQueryResultDto> getOfficeDocuments(@Validated
                                                                            RequestOfficeOnlineDto
                                                                            requestOnlineDto) {
        // BeanUtils.copyProperties copies the properties whose names and types match from the
        // request into the business query DTO.
        OfficeOnlineQueryDto queryDto = new OfficeOnlineQueryDto();
        BeanUtils.copyProperties(requestOnlineDto, queryDto);
        OfficeQueryResultDto officeDocuments = OnlineQueryBusinessHandler.getInstance()
                .getOfficeDocuments(queryDto);

        // do encode
        officeDocuments.setTypeList(encodeForOfficeTypeList(officeDocuments.getTypeList()));
        // The type list and the row list are both rebuilt from streams whose peek encodes each
        // element in place.
        officeDocuments.setRows(encodeForOfficeDataList(officeDocuments.getRows()));
        return ServiceResponse.getSuccResponse(officeDocuments);
    }

    private List<OfficeDocInfoDto> encodeForOfficeDataList(List<OfficeDocInfoDto> dataList) {
        // peek mutates each row; collect forces the traversal and returns a new list of the same
        // objects.
        return dataList.stream().peek(OnlineQueryController::encodeOfficeDocInfoDto).collect(Collectors.toList());
    }

    private List<OfficeTypeTermDto> encodeForOfficeTypeList(List<OfficeTypeTermDto> typeList) {
        // Encodes four display fields of each type term in place, returning a new list of the same
        // objects.
        return typeList.stream().peek(officeTypeTermDto -> {
            officeTypeTermDto.setTypeId(HWEncoder.encodeForHTML(officeTypeTermDto.getTypeId()));
            officeTypeTermDto.setZhName(HWEncoder.encodeForHTML(officeTypeTermDto.getZhName()));
            officeTypeTermDto.setEnName(HWEncoder.encodeForHTML(officeTypeTermDto.getEnName()));
            officeTypeTermDto.setPostfix(HWEncoder.encodeForHTML(officeTypeTermDto.getPostfix()));
        }).collect(Collectors.toList());
    }

    /**
     * Set the favorite flag of each library and encode the product and library fields for HTML.
     *
     * @param prodInfoDtos product information
     */
    private void handleProdInfoDtos(List<ProdInfoDto> prodInfoDtos) {
        // For each product, favorites are flagged first, using raw lang and downloadUrl, and the
        // display fields are encoded afterwards. The order matters because favorites are checked
        // against the unencoded values.
        prodInfoDtos.forEach(prodInfoDto -> {
            List<LibInfoDto> libInfoDtos = prodInfoDto.getLibInfos();
            libInfoDtos.forEach(this::setFavoriteFlag);
            // Writes back the same list instance that was just mutated.
            prodInfoDto.setLibInfos(libInfoDtos);
            // do encode
            prodInfoDto.setLocalVersion(HWEncoder.encodeForHTML(prodInfoDto.getLocalVersion()));
            handleLibInfoDtos(libInfoDtos);
        });
    }

    /**
     * Favorite lookup keys only on language and download URL; the flag is the string "1" or "0".
     */
    private void setFavoriteFlag(LibInfoDto libInfoDto) {
        FavoritesDto favoritesDto = new FavoritesDto();
        favoritesDto.setLang(libInfoDto.getLang());
        favoritesDto.setDownloadUrl(libInfoDto.getDownloadUrl());
        String favoriteFlag = FavoritesBusinessHandler.getInstance().hasFavoriteLibs(favoritesDto) ? "1" : "0";
        libInfoDto.setFavoriteFlag(favoriteFlag);
    }

    /**
     * Encodes the library name, online version and size; lang and downloadUrl are left unencoded.
     */
    private void handleLibInfoDtos(List<LibInfoDto> libInfoDtos) {
        libInfoDtos.forEach(libInfoDto -> {
            libInfoDto.setLibName(HWEncoder.encodeForHTML(libInfoDto.getLibName()));
            libInfoDto.setOnlineVersion(HWEncoder.encodeForHTML(libInfoDto.getOnlineVersion()));
            libInfoDto.setSize(HWEncoder.encodeForHTML(libInfoDto.getSize()));
        });
    }
}
