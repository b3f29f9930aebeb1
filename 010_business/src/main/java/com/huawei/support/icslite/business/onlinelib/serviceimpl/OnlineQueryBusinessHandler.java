/*
 * Looks up product names, product versions, document libraries, office documents and document
 * offline status from a remote service, and merges the answers with what is installed locally. One
 * shared instance is reached through getInstance. init loads the product-name pool into the DAO,
 * and getProdNames reads that pool, calling init again when it is empty. For offline status, doc
 * ids become OfflineQueryDto records, cached flags are answered from the DAO, and the remaining
 * ids are sent in batches of ten, with each answer written back into the cache. getDocuments
 * fetches library records, marks each with its online version text and whether it exists locally,
 * groups them into product entries and hands them to the helper for merging with local versions
 * and sorting.
 */
package com.huawei.support.icslite.business.onlinelib.serviceimpl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.exception.CustomSslException;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.dto.NetworkInfoDto;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;
import com.huawei.support.icslite.business.libmanage.serviceimpl.HdxManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.serviceimpl.IcsManageServiceHandler;
import com.huawei.support.icslite.business.onlinelib.constant.OnlineQueryConstants;
import com.huawei.support.icslite.business.onlinelib.dao.OnlineQueryBusinessDaoHandler;
import com.huawei.support.icslite.business.onlinelib.dto.DocOfflineInfoDto;
import com.huawei.support.icslite.business.onlinelib.dto.LibInfoDto;
import com.huawei.support.icslite.business.onlinelib.dto.OfficeDocInfoDto;
import com.huawei.support.icslite.business.onlinelib.dto.OfficeOnlineQueryDto;
import com.huawei.support.icslite.business.onlinelib.dto.OfficeQueryResultDto;
import com.huawei.support.icslite.business.onlinelib.dto.OfficeTypeTermDto;
import com.huawei.support.icslite.business.onlinelib.dto.OfflineQueryDto;
import com.huawei.support.icslite.business.onlinelib.dto.ProdInfoDto;
import com.huawei.support.icslite.business.onlinelib.helper.OnlineQueryBusinessHelper;
import com.huawei.support.icslite.business.onlinelib.service.OnlineQueryBusiness;
import com.huawei.support.icslite.business.onlinelib.utils.NetWorkUtils;
import com.huawei.support.icslite.business.onlinelib.utils.OnlineQueryUtils;
import com.huawei.support.icslite.common.resources.utils.LiteCommonUtils;
import com.huawei.support.icslite.common.utils.LibMsgShowUtils;
import com.huawei.wsf.core.HWEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.owasp.esapi.errors.EncodingException;

/**
 * 联机查询业务处理
 *
 */
public class OnlineQueryBusinessHandler implements OnlineQueryBusiness {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(OnlineQueryBusinessHandler.class);
    /**
     * Key in the map returned by getNetworkData that holds the JSON response body; the same map
     * also carries a "code" entry, which getLibInfosMapByKey reads.
     */
    private static final String NETWORK_DATA_JSON = "dataJson";
    /**
     * Four placeholders in the order product name, product version, lang, domain type;
     * getLibInfosMapByKey passes this suffix unformatted, together with a parameter list built in
     * that same order.
     */
    private static final String ONLINE_DOCUMENTS_NETWORK_URL_SUFFIX = "?prodname=%s&prodver=%s&lang=%s&domaintype=%s";
    /**
     * Filled by String.format in getProdVersions with the URL-encoded name and version, while lang
     * and domain type are fixed to all.
     */
    private static final String ONLINE_SUGGESTS_NETWORK_URL_SUFFIX = "?prodname=%s&prodver=%s&lang=all&domaintype=all";
    /**
     * Query appended to the product-name URL in init so that names for every language and domain
     * are returned.
     */
    private static final String ONLINE_PRODNAME_URL = "?lang=all&domaintype=all";
    private static final String FORWARD_SLASH = "/";
    /**
     * Maps raw file-type codes, in both the plain and the enterprise form, to display values;
     * several keys share one display value, and the map is written only in the static block below.
     */
    private static final Map<String, String> FILE_TYPE_MAP = new HashMap<>();
    /**
     * Size of each batch that getOfflineInfos sends to the remote offline endpoint.
     */
    private static final int INVOCATION_COUNT = 10;

    static {
        FILE_TYPE_MAP.put(OnlineQueryConstants.FILE_TYPE_TXT, OnlineQueryConstants.SHOW_FILE_TYPE_TXT);
        FILE_TYPE_MAP.put(OnlineQueryConstants.FILE_TYPE_EXCEL, OnlineQueryConstants.SHOW_FILE_TYPE_EXCEL);
        FILE_TYPE_MAP.put(OnlineQueryConstants.FILE_TYPE_HTML, OnlineQueryConstants.SHOW_FILE_TYPE_HTML);
        FILE_TYPE_MAP.put(OnlineQueryConstants.FILE_TYPE_WORD, OnlineQueryConstants.SHOW_FILE_TYPE_WORD);
        FILE_TYPE_MAP.put(OnlineQueryConstants.FILE_TYPE_PPT, OnlineQueryConstants.SHOW_FILE_TYPE_PPT);
        FILE_TYPE_MAP.put(OnlineQueryConstants.FILE_TYPE_PDF, OnlineQueryConstants.SHOW_FILE_TYPE_PDF);
        FILE_TYPE_MAP.put(OnlineQueryConstants.FILE_TYPE_MEDIA, OnlineQueryConstants.SHOW_FILE_TYPE_MEDIA);
        FILE_TYPE_MAP.put(OnlineQueryConstants.FILE_TYPE_OTHERS, OnlineQueryConstants.SHOW_FILE_TYPE_OTHERS);
        FILE_TYPE_MAP.put(OnlineQueryConstants.ENTERPRISE_FILE_TYPE_EXCEL, OnlineQueryConstants.SHOW_FILE_TYPE_EXCEL);
        FILE_TYPE_MAP.put(OnlineQueryConstants.ENTERPRISE_FILE_TYPE_HTML, OnlineQueryConstants.SHOW_FILE_TYPE_HTML);
        FILE_TYPE_MAP.put(OnlineQueryConstants.ENTERPRISE_FILE_TYPE_WORD, OnlineQueryConstants.SHOW_FILE_TYPE_WORD);
        FILE_TYPE_MAP.put(OnlineQueryConstants.ENTERPRISE_FILE_TYPE_PPT, OnlineQueryConstants.SHOW_FILE_TYPE_PPT);
        FILE_TYPE_MAP.put(OnlineQueryConstants.ENTERPRISE_FILE_TYPE_PDF, OnlineQueryConstants.SHOW_FILE_TYPE_PDF);
        FILE_TYPE_MAP.put(OnlineQueryConstants.ENTERPRISE_FILE_TYPE_MEDIA, OnlineQueryConstants.SHOW_FILE_TYPE_MEDIA);
        FILE_TYPE_MAP.put(OnlineQueryConstants.ENTERPRISE_FILE_TYPE_OTHERS, OnlineQueryConstants.SHOW_FILE_TYPE_OTHERS);
    }

    /**
     * Private, so the holder's INSTANCE is the only object of this class.
     */
    private OnlineQueryBusinessHandler() {
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static OnlineQueryBusinessHandler getInstance() {
        // The holder class is initialised on first access, so the instance is created once, and
        // JVM class initialisation makes that creation thread-safe.
        return OnlineQueryBusinessHandlerHolder.INSTANCE;
    }

    /**
     * 初始化本地缓存
     */
    @Override
    public void init() {
        CodeCCUtils.INSTANCE.infoLog(log, "OnlineQueryBusinessHandler init.");
        // With no configured URL the pool stays empty, and getProdNames will try init again on its
        // next call.
        String mainUrl = NetworkServiceHandler.getInstance().getMainUrl(OnlineQueryConstants.PRODNAMES_KEY);
        if (StringUtils.isBlank(mainUrl)) {
            return;
        }
        Map<String, String> networkMap = null;
        try {
            networkMap = NetworkServiceHandler.getInstance().getNetworkData(mainUrl + ONLINE_PRODNAME_URL, "onlineQueryBusiness");
        } catch (CustomSslException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "getProdNames has CustomSslException", e);
        }
        if (MapUtils.isEmpty(networkMap)) {
            return;
        }
        List<String> prodNames = NetWorkUtils.getList(networkMap.get(NETWORK_DATA_JSON), String.class);
        // Stored under the same "prodNames" key that getProdNames reads.
        OnlineQueryBusinessDaoHandler.getInstance().addPool("prodNames", prodNames);
    }

    /**
     * 更新文档下线缓存
     */
    @Override
    public void updateDocOfflineCache() {
        // Every doc id already in the cache is re-queried so that its flag is refreshed.
        List<String> cacheList = OnlineQueryBusinessDaoHandler.getInstance().getCacheKeyList();
        if (CollectionUtils.isEmpty(cacheList)) {
            return;
        }
        // isGetInfo is false so that getOfflineInfos does not drop ids that are already cached,
        // which here would be all of them.
        queryOfflineInfos(getDocInfoList(cacheList), false);
    }

    /**
     * 获取文档信息列表
     *
     * @param docIds 文档id列表
     * @return 文档信息列表
     */
    private List<OfflineQueryDto> getDocInfoList(List<String> docIds) {
        List<OfflineQueryDto> offlineQueryDtoList = new ArrayList<>();
        for (String docId : docIds) {
            // Ids starting with "ICS" are looked up in the ICS content pool and all others in the
            // HDX pool; ids found in neither are skipped, so the result can be shorter than the
            // input.
            if (StringUtils.startsWith(docId, "ICS")) {
                IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
                if (icsContentDo == null) {
                    CodeCCUtils.INSTANCE.debugLog(log, "Not found {0} in IcsContentPool .", docId);
                    continue;
                }
                OfflineQueryDto offlineQueryDto = new OfflineQueryDto();
                // The ics record carries an issue date but no library version, while the hdx
                // record below carries a library version and no issue date.
                offlineQueryDto.setLibId(icsContentDo.getProjectid());
                offlineQueryDto.setIssueDate(icsContentDo.getIssueDate());
                offlineQueryDto.setDocId(docId);
                offlineQueryDto.setResType("ics");
                offlineQueryDto.setLang(icsContentDo.getLang());
                offlineQueryDtoList.add(offlineQueryDto);
            } else {
                HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
                if (hdxContentDo == null) {
                    CodeCCUtils.INSTANCE.debugLog(log, "Not found {0} in HdxContentPool.", docId);
                    continue;
                }
                OfflineQueryDto offlineQueryDto = new OfflineQueryDto();
                offlineQueryDto.setLibId(hdxContentDo.getLibId());
                offlineQueryDto.setLibVer(hdxContentDo.getLibV());
                offlineQueryDto.setDocId(docId);
                offlineQueryDto.setResType("hdx");
                offlineQueryDto.setLang(hdxContentDo.getLang());
                offlineQueryDtoList.add(offlineQueryDto);
            }
        }
        return offlineQueryDtoList;
    }

    /**
     * 批量获取文档是否下线
     *
     * @param docIds 文档id列表
     * @return 文档是否下线
     */
    @Override
    public List<DocOfflineInfoDto> getDocOfflineInfos(List<String> docIds) {
        // Cached answers come first in the result and remote answers after them, so the input
        // order is not kept.
        return docOfflineInfos(getDocInfoList(docIds));
    }

    /**
     * 批量获取文档是否下线
     *
     * @param offlineQueryDtos 离线查询文档信息
     * @return 文档是否下线
     */
    private List<DocOfflineInfoDto> docOfflineInfos(List<OfflineQueryDto> offlineQueryDtos) {

        List<DocOfflineInfoDto> resultDocOfflineInfoDtos = new ArrayList<>();
        List<OfflineQueryDto> noCacheList = new ArrayList<>();
        for (OfflineQueryDto offlineQueryDto : offlineQueryDtos) {
            List<String> cacheKeyList = OnlineQueryBusinessDaoHandler.getInstance().getCacheKeyList();
            // A doc whose id is already a cache key gets its offline flag straight from the cache
            // and needs no remote call.
            if (cacheKeyList.contains(offlineQueryDto.getDocId())) {
                DocOfflineInfoDto docOfflineInfoDto = new DocOfflineInfoDto();
                docOfflineInfoDto.setDocId(offlineQueryDto.getDocId());
                docOfflineInfoDto.setOffline(OnlineQueryBusinessDaoHandler.getInstance().getCache(offlineQueryDto.getDocId()));
                resultDocOfflineInfoDtos.add(docOfflineInfoDto);
            } else {
                noCacheList.add(offlineQueryDto);
            }
        }
        // When every doc was answered from the cache, no network call is made.
        if (CollectionUtils.isEmpty(noCacheList)) {
            return resultDocOfflineInfoDtos;
        }
        // isGetInfo is true, so each batch checks the cache again before it is sent.
        resultDocOfflineInfoDtos.addAll(queryOfflineInfos(noCacheList, true));
        return resultDocOfflineInfoDtos;
    }

    /**
     * 批量查询文档是否下线
     *
     * @param noCacheList 不在缓存中的查询信息
     * @param isGetInfo   是否执行获取文档信息方法
     * @return 文档信息
     */
    private List<DocOfflineInfoDto> queryOfflineInfos(List<OfflineQueryDto> noCacheList, boolean isGetInfo) {
        List<DocOfflineInfoDto> offlineInfoDtos = new ArrayList<>();
        // 需要切分的次数
        int loopCount = (noCacheList.size() - 1) / INVOCATION_COUNT + 1;
        for (int i = 0; i < loopCount; i++) {
            int end = Math.min((i + 1) * INVOCATION_COUNT, noCacheList.size());
            // The slice is copied because subList is a view of the caller's list, and
            // getOfflineInfos removes entries from what it receives.
            offlineInfoDtos.addAll(getOfflineInfos(new ArrayList<>(noCacheList.subList(i * INVOCATION_COUNT, end)), isGetInfo));
        }
        return offlineInfoDtos;
    }

    /**
     * 批量查询文档是否下线
     *
     * @param requestOfflineDtos 需要查询文档的id列表和类型列表
     * @param isGetInfo          是否执行获取文档信息方法
     * @return 文档信息列表
     */
    private synchronized List<DocOfflineInfoDto> getOfflineInfos(List<OfflineQueryDto> requestOfflineDtos, boolean isGetInfo) {
        if (isGetInfo) {
            // Ids cached by another thread while this one waited for the lock are removed here, so
            // they are not requested twice.
            List<String> cacheKeyList = OnlineQueryBusinessDaoHandler.getInstance().getCacheKeyList();
            requestOfflineDtos.removeIf(offlineQueryDto -> cacheKeyList.contains(offlineQueryDto.getDocId()));
            if (CollectionUtils.isEmpty(requestOfflineDtos)) {
                return Collections.emptyList();
            }
        }
        String mainUrl = NetworkServiceHandler.getInstance().getMainUrl(OnlineQueryConstants.OFFLINE_DOCINFOS_KEY);
        if (StringUtils.isBlank(mainUrl)) {
            return Collections.emptyList();
        }
        Optional<ServiceResponse<Object>> queryResponse =
                NetworkServiceHandler.getInstance().sendRequestBody(mainUrl, JSON.toJSONString(requestOfflineDtos), true);
        // With no response or an ERROR code, nothing is cached, so these docs stay uncached and
        // will be requested again on the next call.
        if (!queryResponse.isPresent() || queryResponse.get().getCode() == ResultCode.ERROR.getReusltCode()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Doc offline cache add fail.");
            return Collections.emptyList();
        } else {
            // The response data is serialised to JSON and parsed back to turn it into typed
            // DocOfflineInfoDto objects.
            List<DocOfflineInfoDto> docOfflineInfoDtoList = JSON.parseArray(JSON.toJSONString(queryResponse.get().getData()), DocOfflineInfoDto.class);
            // Each answer is cached by doc id, which is where docOfflineInfos and
            // updateDocOfflineCache later find it.
            docOfflineInfoDtoList.forEach(docOfflineInfoDto -> OnlineQueryBusinessDaoHandler.getInstance().addCache(docOfflineInfoDto.getDocId(), docOfflineInfoDto.isOffline()));
            CodeCCUtils.INSTANCE.infoLog(log, "Doc offline cache add success.");
            return docOfflineInfoDtoList;
        }
    }

    /**
     * 获取产品名称关键字联想
     *
     * @param queryKey 产品名称关键字
     * @return 产品名称关键字联想列表
     */
    @Override
    public List<String> getProdNames(String queryKey) {
        List<String> allProdNames = OnlineQueryBusinessDaoHandler.getInstance().getPool("prodNames");
        if (CollectionUtils.isEmpty(allProdNames)) {
            // init writes into the DAO and returns nothing, which is why the pool is read a second
            // time below.
            init();
        }
        allProdNames = OnlineQueryBusinessDaoHandler.getInstance().getPool("prodNames");
        if (CollectionUtils.isEmpty(allProdNames)) {
            return Collections.emptyList();
        }
        // The key is trimmed for matching, but the raw queryKey is what gets appended.
        List<String> prodNames = OnlineQueryUtils.getProdNameLocalSuggest(StringUtils.trim(queryKey), allProdNames);
        // The typed key is always added as the last entry, without checking whether it is already
        // among the suggestions; add would throw if the returned list were unmodifiable.
        prodNames.add(queryKey);
        return prodNames;
    }

    /**
     * 获取产品版本联想
     *
     * @param productName 产品名称
     * @param productVer  产品版本
     * @return 产品版本联想列表
     */
    @Override
    public List<String> getProdVersions(String productName, String productVer) {
        // When the network connection is marked closed, no request is attempted.
        if (NetworkConnServiceHandler.getInstance().isClosed()) {
            return Collections.emptyList();
        }
        String mainUrl = NetworkServiceHandler.getInstance().getMainUrl(OnlineQueryConstants.PRODVERS_KEY);
        if (StringUtils.isBlank(mainUrl)) {
            return Collections.emptyList();
        }
        String url = "";
        try {
            // productName is trimmed directly and so must be non-null, whereas productVer is
            // trimmed through StringUtils.
            url = mainUrl + String.format(Locale.ENGLISH, ONLINE_SUGGESTS_NETWORK_URL_SUFFIX, HWEncoder.encodeForURL(productName.trim()), HWEncoder.encodeForURL(StringUtils.trim(productVer)));
        } catch (EncodingException e) {
            // If encoding fails, url keeps the empty string set above.
            CodeCCUtils.INSTANCE.errorLog(log, "getProdVersions is EncodingException", e);
        }
        Map<String, String> networkMap = NetworkServiceHandler.getInstance().getNetworkData(url, "onlineQueryBusiness");
        // The dataJson body is parsed into a list of version strings.
        return NetWorkUtils.getList(networkMap.get(NETWORK_DATA_JSON), String.class);
    }

    /**
     * 升级时查询文档信息
     *
     * @param productName 产品名称
     * @param productVer  产品版本
     * @param lang        语言
     * @param domainType  域名
     * @return 查询结果
     */
    @Override
    public Map<String, Object> getDocumentsWhenUpgrade(String productName, String productVer, String lang, String domainType) {
        // The upgrade path passes its arguments on unchanged, with no trimming, no lang or domain
        // normalisation and no grouping, and returns the raw "code" and "libInfoDtos" map.
        return getLibInfosMapByKey(productName, productVer, lang, domainType);
    }

    /**
     * 查询文档信息
     *
     * @param productName 产品名称
     * @param productVer  产品版本
     * @param lang        语言
     * @param domainType  域名
     * @return 查询结果
     */
    @Override
    public Map<String, Object> getDocuments(String productName, String productVer, String lang, String domainType) {
        // Inputs are trimmed, and lang and domain type are normalised through OnlineQueryUtils,
        // before the remote query.
        Map<String, Object> libInfosMap = getLibInfosMapByKey(StringUtils.trim(productName), StringUtils.trim(productVer),
                OnlineQueryUtils.getLang(lang), OnlineQueryUtils.getDoMainType(domainType));
        // An empty map comes back only when no URL is configured, and it is passed through as is.
        if (MapUtils.isEmpty(libInfosMap)) {
            return libInfosMap;
        }
        List<LibInfoDto> libInfoDtos = JsonUtils.castList(libInfosMap.get("libInfoDtos"), LibInfoDto.class);
        List<ProdInfoDto> prodInfoDtos = processLibMeta(libInfoDtos);
        OnlineQueryBusinessHelper.getInstance().sortDocument(prodInfoDtos);
        Map<String, Object> prodInfosMap = new HashMap<>();
        prodInfosMap.put("code", libInfosMap.get("code"));
        // The total counts product groups, not libraries, because several libraries can share one
        // group.
        prodInfosMap.put(OnlineQueryConstants.TOTAL_KEY, prodInfoDtos.size());
        prodInfosMap.put(OnlineQueryConstants.PROD_INFO_DTO_KEY, prodInfoDtos);
        return prodInfosMap;
    }


    /**
     * Sends the office query as request parameters, then adapts file types and the type list to
     * the requested domain type.
     */
    @Override
    public OfficeQueryResultDto getOfficeDocuments(OfficeOnlineQueryDto queryDto) {
        // Default answer with total 0 and empty lists, returned when the URL is missing or the
        // request fails.
        OfficeQueryResultDto resultDto = new OfficeQueryResultDto(0, Collections.emptyList(), Collections.emptyList());
        String mainUrl = NetworkServiceHandler.getInstance().getMainUrl(OnlineQueryConstants.OFFICE_DOCINFOS_KEY);
        if (StringUtils.isBlank(mainUrl)) {
            return resultDto;
        }
        Map<String, String> queryMap =
                JsonUtils.stringToMap(JsonUtils.objectToString(queryDto)).entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, v -> v.getValue().toString()));
        Optional<ServiceResponse<Object>> queryResponse = NetworkServiceHandler.getInstance().sendRequest(mainUrl, queryMap, true);
        if (!queryResponse.isPresent() || queryResponse.get().getCode() == ResultCode.ERROR.getReusltCode()) {
            return resultDto;
        }
        Map<String, Object> queryData = JSON.parseObject(JSON.toJSONString(queryResponse.get().getData()), Map.class);
        // The total is cast to Integer, so the response must carry it as a whole number.
        resultDto.setTotal((Integer) queryData.get("total"));
        JSONArray docArray = JSON.parseArray(queryData.get("docList").toString());
        List<OfficeDocInfoDto> docList = docArray.toJavaList(OfficeDocInfoDto.class);
        // FILTER_SUPPORT keeps only the last "-" segment of each file type, FILTER_SUPPORTE blanks
        // every file type, and any other domain keeps the types as returned.
        if (StringUtils.equals(queryDto.getDomainType(), OnlineQueryConstants.FILTER_SUPPORT)) {
            docList.forEach(docInfoDto -> docInfoDto.setFileType(getFileType(docInfoDto.getFileType())));
        }
        if (StringUtils.equals(queryDto.getDomainType(), OnlineQueryConstants.FILTER_SUPPORTE)) {
            docList.forEach(docInfoDto -> docInfoDto.setFileType(""));
        }
        resultDto.setRows(docList);
        // Only FILTER_SUPPORT reads a typeList; for other domains the empty default list stays in
        // place.
        if (StringUtils.equals(queryDto.getDomainType(), OnlineQueryConstants.FILTER_SUPPORT)) {
            JSONArray typeArray = JSON.parseArray(queryData.get("typeList").toString());
            List<OfficeTypeTermDto> typeList = typeArray.toJavaList(OfficeTypeTermDto.class);
            // Each type id is replaced by its display value, and an unknown id becomes "".
            typeList.forEach(typeDto -> typeDto.setTypeId(getFileTypeButtonValue(typeDto.getTypeId())));
            resultDto.setTypeList(typeList);
        }
        return resultDto;
    }


    /**
     * Keeps the text after the last "-", so "doc-pdf" becomes "pdf" and a value with no "-" is
     * returned whole; a blank value gives "".
     */
    private String getFileType(String supportFileType) {
        if (StringUtils.isBlank(supportFileType)) {
            return "";
        }
        String[] splits = StringUtils.split(supportFileType, "-");
        return splits[splits.length - 1];
    }

    /**
     * Gives "" for a blank code or a code missing from FILE_TYPE_MAP, so unknown codes show as
     * empty.
     */
    private String getFileTypeButtonValue(String supportFileType) {
        if (StringUtils.isBlank(supportFileType) || !FILE_TYPE_MAP.containsKey(supportFileType)) {
            return "";
        }
        return FILE_TYPE_MAP.get(supportFileType);
    }

    /**
     * Fetches library records for one product query and normalises each before returning them with
     * the response code.
     */
    private Map<String, Object> getLibInfosMapByKey(String productName, String productVersion, String lang, String domainType) {
        String mainUrl = NetworkServiceHandler.getInstance().getMainUrl(OnlineQueryConstants.DPCINFOS_KEY);
        if (StringUtils.isBlank(mainUrl)) {
            return Collections.emptyMap();
        }
        // Parameters are added in the same order as the placeholders in
        // ONLINE_DOCUMENTS_NETWORK_URL_SUFFIX.
        List<String> params = new ArrayList<>();
        params.add(productName);
        params.add(productVersion);
        params.add(lang);
        params.add(domainType);
        Map<String, String> networkMap = NetworkServiceHandler.getInstance()
                .getNetworkData(mainUrl + ONLINE_DOCUMENTS_NETWORK_URL_SUFFIX, params, "onlineQueryBusiness");
        String libInfosJson = networkMap.get(NETWORK_DATA_JSON);
        List<LibInfoDto> libInfoDtos = NetWorkUtils.getJsonList(libInfosJson, LibInfoDto.class);
        // Each record is normalised in place before the list is put into the result map.
        libInfoDtos.forEach(this::processLibInfoDto);
        String code = networkMap.get("code");
        Map<String, Object> libInfosMap = new HashMap<>();
        libInfosMap.put("code", code);
        libInfosMap.put("libInfoDtos", libInfoDtos);
        return libInfosMap;
    }

    /**
     * Normalises one record: a path without a leading slash gets one, so "docs/a.zip" becomes
     * "/docs/a.zip".
     */
    private void processLibInfoDto(LibInfoDto libInfoDto) {
        String filePath = libInfoDto.getFilePath();
        if (!StringUtils.startsWith(filePath, FORWARD_SLASH)) {
            libInfoDto.setFilePath(FORWARD_SLASH + filePath);
        }
        // A blank size counts as 0; any other value must be a decimal long, or Long.parseLong
        // throws NumberFormatException.
        long packageSize = Long.parseLong(StringUtils.defaultIfBlank(libInfoDto.getSize(), "0"));
        // The byte count is replaced by a readable size text.
        libInfoDto.setSize(LiteCommonUtils.fileUnitExchange(packageSize));
        List<NetworkInfoDto> networkInfoList = libInfoDto.getNetworkInfoList();
        if (CollectionUtils.isNotEmpty(networkInfoList)) {
            processNetworkInfoList(networkInfoList);
        }
    }

    /**
     * Groups library records into product entries and collects local versions per product for the
     * helper.
     */
    private List<ProdInfoDto> processLibMeta(List<LibInfoDto> libInfoDtos) {
        Map<String, ProdInfoDto> prodInfoMap = new HashMap<>();
        Map<String, List<LibResponseDto>> localVerInfoMap = new HashMap<>();
        int index = 0;
        for (LibInfoDto libInfoDto : libInfoDtos) {
            processOneLibInfo(libInfoDto);
            if (!localVerInfoMap.containsKey(libInfoDto.getProductName())) {
                // Local libraries of both kinds for this product are stored under the helper's
                // local-version key.
                localVerInfoMap.put(OnlineQueryBusinessHelper.getInstance().getLocalVersionKey(libInfoDto), OnlineQueryBusinessHelper.getInstance().getLocalLibrary(libInfoDto, getLocalVerInfos(libInfoDto)));
            }
            String prodKey = getProductKey(libInfoDto);
            List<NetworkInfoDto> networkInfoList = libInfoDto.getNetworkInfoList();
            if (CollectionUtils.isNotEmpty(networkInfoList)) {
                // Each record that has network info becomes its own entry, keyed prodKey plus a
                // running counter (for example "P_V1_en_hdx1"), so it never merges with other
                // records.
                index++;
                ProdInfoDto prodInfoDto = getOneProdInfo(libInfoDto);
                prodInfoMap.put(prodKey + index, prodInfoDto);
                continue;
            }
            // Records without network info that share a key are merged; two hdx records for
            // product P, version V1, lang en with no libId both land in "P_V1_en_hdx".
            if (prodInfoMap.containsKey(prodKey)) {
                ProdInfoDto prodInfoDto = prodInfoMap.get(prodKey);
                List<LibInfoDto> libInfoDtoList = prodInfoDto.getLibInfos();
                libInfoDtoList.add(libInfoDto);
            } else {
                ProdInfoDto prodInfoDto = getOneProdInfo(libInfoDto);
                prodInfoMap.put(prodKey, prodInfoDto);
            }
        }
        // The helper merges the online groups with the local-version map to build the final list.
        return OnlineQueryBusinessHelper.getInstance().fillInOnline(prodInfoMap, localVerInfoMap);
    }

    /**
     * Collects every local hdx library and then every ics library for the product name, passing an
     * empty version to both lookups.
     */
    private List<LibResponseDto> getLocalVerInfos(LibInfoDto libInfoDto) {
        List<LibResponseDto> localVerInfos = new ArrayList<>(HdxManageServiceHandler.getInstance().getAll(libInfoDto.getProductName(),
                ""));
        localVerInfos.addAll(IcsManageServiceHandler.getInstance().getAll(libInfoDto.getProductName(),
                ""
        ));
        return localVerInfos;
    }

    /**
     * For each network entry, the local ics libraries of the same product and version are filtered
     * by libId, "hwics" and lang, and sorted by library version before processOneNetworkInfoList
     * uses them.
     */
    private void processNetworkInfoList(List<NetworkInfoDto> networkInfoList) {
        for (NetworkInfoDto networkInfoDto : networkInfoList) {
            List<LibResponseDto> localVerInfos = new ArrayList<>(IcsManageServiceHandler.getInstance().getAll(networkInfoDto.getProductName(), networkInfoDto.getProductVersion()));
            localVerInfos = localVerInfos.stream().filter(libResponseDto -> OnlineQueryBusinessHelper.getInstance()
                    .filterLocalVersion(libResponseDto, networkInfoDto.getLibId(), "hwics", networkInfoDto.getLang()))
                    .collect(Collectors.toList());
            localVerInfos.sort((o1, o2) -> OnlineQueryUtils.sortByLibraryVersion(o1.getLibV(), o2.getLibV()));
            OnlineQueryUtils.processOneNetworkInfoList(networkInfoDto, localVerInfos);
            // The existence flag is set after processOneNetworkInfoList, so a flag set there would
            // be overwritten.
            networkInfoDto.setExistence(isLocalExist(networkInfoDto) ? OnlineQueryConstants.EXIST
                    : OnlineQueryConstants.NOT_EXIST);
        }
    }

    /**
     * Only the types "hdx" and "hwics", in any case, are checked; any other type counts as not
     * present locally. hdx matches on libId, version and lang, and hwics also on project id and
     * issue date.
     */
    private boolean isLocalExist(LibInfoDto libInfoDto) {
        boolean isExist = false;
        if (StringUtils.equalsIgnoreCase(libInfoDto.getType(), "hdx")) {
            HdxContentDo hdxContentDo = new HdxContentDo();
            hdxContentDo.setLibId(libInfoDto.getLibId());
            hdxContentDo.setLibV(libInfoDto.getLibVersion());
            hdxContentDo.setLang(libInfoDto.getLang());
            isExist = HdxManageServiceHandler.getInstance().findHdx(hdxContentDo);
        }
        if (StringUtils.equalsIgnoreCase(libInfoDto.getType(), "hwics")) {
            IcsContentDo icsContentDo = new IcsContentDo();
            icsContentDo.setProjectid(libInfoDto.getProjectId());
            icsContentDo.setLibV(libInfoDto.getLibVersion());
            icsContentDo.setLang(libInfoDto.getLang());
            icsContentDo.setIssueDate(libInfoDto.getIssueDate());
            isExist = IcsManageServiceHandler.getInstance().findIcs(icsContentDo);
        }
        return isExist;
    }


    /**
     * Network entries are checked against the ics store only, matching on project id, library
     * version, lang and issue date.
     */
    private boolean isLocalExist(NetworkInfoDto networkInfoDto) {
        IcsContentDo icsContentDo = new IcsContentDo();
        icsContentDo.setProjectid(networkInfoDto.getProjectid());
        icsContentDo.setLibV(networkInfoDto.getLibVersion());
        icsContentDo.setLang(networkInfoDto.getLang());
        icsContentDo.setIssueDate(networkInfoDto.getIssueDate());
        return IcsManageServiceHandler.getInstance().findIcs(icsContentDo);
    }

    /**
     * Starts a product group from one record, taking its product name and lang; the list is an
     * ArrayList because processLibMeta appends later records to it.
     */
    private ProdInfoDto getOneProdInfo(LibInfoDto libInfoDto) {
        List<LibInfoDto> libInfoDtoList = new ArrayList<>();
        libInfoDtoList.add(libInfoDto);
        ProdInfoDto prodInfoDto = new ProdInfoDto();
        prodInfoDto.setProductName(libInfoDto.getProductName());
        prodInfoDto.setLang(libInfoDto.getLang());
        prodInfoDto.setLibInfos(libInfoDtoList);
        return prodInfoDto;
    }

    /**
     * Builds the displayed online version from the product version, the library version (blank
     * becomes "") and the formatted issue date, then records local existence.
     */
    private void processOneLibInfo(LibInfoDto libInfoDto) {
        String libVersion = StringUtils.defaultIfBlank(libInfoDto.getLibVersion(), "");
        libInfoDto.setOnlineVersion(LibMsgShowUtils.getPageVersionInformation(libInfoDto.getProductVersion(), libVersion, LibMsgShowUtils.getFormatIssueDate(libInfoDto.getIssueDate())));
        String existence = isLocalExist(libInfoDto) ? OnlineQueryConstants.EXIST : OnlineQueryConstants.NOT_EXIST;
        libInfoDto.setExistence(existence);
    }

    /**
     * Builds the grouping key. hwics gives name_libId (or libName when libId is blank)_lang_hwics;
     * hdx gives name_version_lang[_libId]_hdx, for example "P_V1_en_hdx" when libId is blank. Any
     * other type gives name_type. The type match here ignores case, as in isLocalExist.
     */
    private String getProductKey(LibInfoDto libInfoDto) {
        // StringJoiner adds a null part as the text "null", so a record with a null type gives a
        // key such as "P_null".
        StringJoiner stringJoiner = new StringJoiner("_");
        String type = libInfoDto.getType();
        stringJoiner.add(libInfoDto.getProductName());
        if (StringUtils.equalsIgnoreCase(type, "hwics")) {
            stringJoiner.add(StringUtils.defaultIfBlank(libInfoDto.getLibId(), libInfoDto.getLibName()));
            stringJoiner.add(libInfoDto.getLang());
        }
        if (StringUtils.equalsIgnoreCase(type, "hdx")) {
            stringJoiner.add(libInfoDto.getProductVersion());
            stringJoiner.add(libInfoDto.getLang());
            if (StringUtils.isNotBlank(libInfoDto.getLibId())) {
                stringJoiner.add(libInfoDto.getLibId());
            }
        }
        stringJoiner.add(type);
        return stringJoiner.toString();
    }

    /**
     * Holds the single instance; it is created when getInstance first touches this class.
     */
    private static class OnlineQueryBusinessHandlerHolder {
        private static final OnlineQueryBusinessHandler INSTANCE = new OnlineQueryBusinessHandler();
    }
}
