/*
 * Keeps locally stored favourite libraries in step with the newest online versions.
 * getOnlineCompareLibDtos turns the distinct non-blank product names of the favourites into online
 * library entries by querying the onlineQueryBusiness bean once per product. handlerUpgradeMap
 * groups online and local entries by upper-cased platform type and handles HWICS before HDX: each
 * branch groups entries into series, takes the local per-series result of a static filter, and
 * hands both sides to commonHandlerUpgradeMap. There, if the online.favorites.autoUpgrade setting
 * equals AUTO_UPGRADE, the other favourites of each series are deleted and the kept ones are
 * overwritten with the first online candidate. Otherwise only the latest-version fields of every
 * series member change.
 */
package com.huawei.support.icslite.business.onlinelib.helper;

import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.onlinelib.constant.FavoritesConstants;
import com.huawei.support.icslite.business.onlinelib.constant.OnlineQueryConstants;
import com.huawei.support.icslite.business.onlinelib.dto.FavoritesDto;
import com.huawei.support.icslite.business.onlinelib.dto.LibInfoDto;
import com.huawei.support.icslite.business.onlinelib.mapper.FavoritesConverter;
import com.huawei.support.icslite.business.onlinelib.mapper.OnlineQueryConverter;
import com.huawei.support.icslite.business.onlinelib.service.OnlineQueryBusiness;
import com.huawei.support.icslite.business.onlinelib.upgradefilter.FavoriteFilterChain;
import com.huawei.support.icslite.business.onlinelib.utils.OnlineQueryUtils;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.localfilter.LocalHdxLibFilter;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.localfilter.LocalIcsLibFilter;
import com.huawei.support.icslite.business.upgradelibcommon.util.SeriesLibUtils;
import com.huawei.support.icslite.common.utils.LibMsgShowUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.favorites.service.impl.FavoritesServiceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 收藏库版本更新Helper
 *
 */
public class FavoritesUpdateHelper {
    /**
     * Shared by every call through the single instance; both filters reduce a local series map to
     * the entries that the handlers treat as each series' maximum version.
     */
    private static final CommonLogger log = CommonLoggerFactory.getLogger(FavoritesUpdateHelper.class);

    private static final LocalHdxLibFilter LOCAL_HDX_LIB_FILTER = new LocalHdxLibFilter();

    private static final LocalIcsLibFilter LOCAL_ICS_LIB_FILTER = new LocalIcsLibFilter();

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization makes that creation happen once even with concurrent callers.
     */
    private static class FavoritesUpdateHelperHolder {
        private static final FavoritesUpdateHelper INSTANCE = new FavoritesUpdateHelper();
    }

    public static FavoritesUpdateHelper getInstance() {
        return FavoritesUpdateHelperHolder.INSTANCE;
    }

    /**
     * 获取在线库版本信息
     *
     * @param favoritesDtoList 收藏库信息
     * @return 在线库版本信息
     */
    public List<CompareLibDto> getOnlineCompareLibDtos(List<FavoritesDto> favoritesDtoList) {
        // 获取收藏库名称
        List<String> prodNameList = favoritesDtoList.stream()
                .map(FavoritesDto::getProductName)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());

        // 查询在线库版本信息
        return getOnlineLibDtos(prodNameList);
    }

    /**
     * 删除同一系列中除最高版本以外的收藏
     *
     * @param compareLibDtos key:serialKey value:该系列的本地收藏
     * @param maxVersionMap  key:favoritesId value:serialKey
     */
    private void deleteEarlierFavorites(Map<String, List<CompareLibDto>> compareLibDtos,
                                        Map<String, String> maxVersionMap) {
        // 删除低版本的收藏
        for (Map.Entry<String, String> entry : maxVersionMap.entrySet()) {
            // maxVersionMap holds only kept favourites, so each entry names one kept favourite and
            // the series key it belongs to in compareLibDtos.
            final String targetFavoritesId = entry.getKey();
            List<CompareLibDto> libDtos = compareLibDtos.get(entry.getValue());
            // Every favorite in the series except the kept ones is deleted, e.g. series S1 holding
            // A, B and C with A kept deletes B and C.
            List<String> deleteFavoritesIds = libDtos.stream()
                    .map(CompareLibDto::getFavoritesId)
                    .filter(favoritesId -> !StringUtils.equals(favoritesId, targetFavoritesId)
                            && !maxVersionMap.containsKey(favoritesId))
                    .collect(Collectors.toList());
            // A series whose members are all kept produces an empty list, and the delete service
            // is not called for it.
            if (CollectionUtils.isEmpty(deleteFavoritesIds)) {
                continue;
            }
            FavoritesServiceHandler.getInstance().delFavoritesList(deleteFavoritesIds);
        }
    }

    /**
     * Results of all products are merged, so a library returned for two products appears twice
     * before the final distinct step.
     */
    private List<CompareLibDto> getOnlineLibDtos(List<String> prodNameList) {
        List<CompareLibDto> onlineLibDtos = new ArrayList<>();
        for (String prodName : prodNameList) {
            List<LibInfoDto> libInfoDtos = getLibInfoDtosByProdName(prodName);
            if (CollectionUtils.isEmpty(libInfoDtos)) {
                continue;
            }
            // Entries flagged by OnlineQueryUtils.isErrorLibInfoDto are dropped before conversion,
            // so they never reach the comparison.
            libInfoDtos = libInfoDtos.stream()
                    .filter(libInfoDto -> !OnlineQueryUtils.isErrorLibInfoDto(libInfoDto))
                    .collect(Collectors.toList());
            onlineLibDtos.addAll(OnlineQueryConverter.INSTANCE.convertCompareLibDtos(libInfoDtos));
        }

        // distinct relies on CompareLibDto equality and keeps the first occurrence in product
        // order.
        return onlineLibDtos.stream().distinct().collect(Collectors.toList());
    }

    private List<LibInfoDto> getLibInfoDtosByProdName(String prodName) {
        // This helper is built with new rather than by Spring, so the service bean is looked up by
        // name from the context on each call.
        OnlineQueryBusiness onlineQueryBusiness = (OnlineQueryBusiness) SpringContextUtil.getBean("onlineQueryBusiness");
        // 获取该产品的手册信息
        Map<String, Object> documents = onlineQueryBusiness.getDocumentsWhenUpgrade(prodName,
                "",
                "all",
                "all");
        // A null or empty reply means the product contributes no online libraries.
        if (MapUtils.isEmpty(documents)) {
            return Collections.emptyList();
        }
        // A blank code is replaced by the error code, so it fails the success check below just
        // like any other non-success code.
        String code = StringUtils.defaultIfBlank(documents.get("code").toString(),
                OnlineQueryConstants.RESULT_ERROR_CODE);

        if (!StringUtils.equals(code, OnlineQueryConstants.RESULT_SUCCESS_CODE)) {
            return Collections.emptyList();
        }

        // The raw libInfoDtos value is cast into a typed list; null or empty yields an empty list
        // instead.
        List<LibInfoDto> libInfoDtos = JsonUtils.castList(documents.get("libInfoDtos"), LibInfoDto.class);
        if (CollectionUtils.isEmpty(libInfoDtos)) {
            return Collections.emptyList();
        }
        return libInfoDtos;
    }

    /**
     * 处理自动更新收藏库信息
     *
     * @param onlineLibDtos 在线库
     * @param localLibDtos  本地库
     */
    public void handlerUpgradeMap(List<CompareLibDto> onlineLibDtos, List<CompareLibDto> localLibDtos) {
        // online lib by type
        Map<String, List<CompareLibDto>> onlineLibMapByType = onlineLibDtos.stream()
                .collect(Collectors.groupingBy(libDto -> libDto.getLibPlatFormType().toUpperCase(Locale.ROOT)));
        // local lib by type
        Map<String, List<CompareLibDto>> localLibMapByType = localLibDtos.stream()
                .collect(Collectors.groupingBy(libDto -> libDto.getLibPlatFormType().toUpperCase(Locale.ROOT)));

        // filter chain
        FavoriteFilterChain onlineLibFilterChain = new FavoriteFilterChain();

        // hwics type lib handler
        handlerIcsUpgradeMap(onlineLibMapByType, localLibMapByType, onlineLibFilterChain);

        // hdx type lib handler
        handlerHdxUpgradeMap(onlineLibMapByType, localLibMapByType, onlineLibFilterChain);
    }

    /**
     * Mirrors handlerIcsUpgradeMap for the HDX platform, using serialHdxString and the HDX filter.
     */
    private void handlerHdxUpgradeMap(Map<String, List<CompareLibDto>> onlineLibMapByType,
                                      Map<String, List<CompareLibDto>> localLibMapByType,
                                      FavoriteFilterChain onlineLibFilterChain) {
        // The key is upper case because grouping upper-cases the platform type, so entries typed
        // "hdx" or "Hdx" both land under "HDX".
        List<CompareLibDto> hdxLocalCompareLibDtos = localLibMapByType.get("HDX");
        // With no local HDX favourites there is nothing to compare, delete or update.
        if (CollectionUtils.isEmpty(hdxLocalCompareLibDtos)) {
            return;
        }
        // hdx type serial lib
        Map<String, List<CompareLibDto>> hdxSerialMap = SeriesLibUtils.serialHdxString(hdxLocalCompareLibDtos, true);
        // max version
        Map<String, List<CompareLibDto>> hdxLocalMaxVersionSerial = LOCAL_HDX_LIB_FILTER.filterLocalHdxLib(hdxSerialMap);

        // online serial libs
        Map<String, List<CompareLibDto>> hdxOnlineSerialLibs = SeriesLibUtils.serialHdxString(onlineLibMapByType.get("HDX"), false);

        // If either side has no series, the method returns before commonHandlerUpgradeMap, so no
        // favourites are deleted or updated for this platform.
        if (MapUtils.isEmpty(hdxLocalMaxVersionSerial) || MapUtils.isEmpty(hdxOnlineSerialLibs)) {
            CodeCCUtils.INSTANCE.warnLog(log, "Favorite hdx upgrade localComparelibDtos or onlineCompareLibDtos has empty!");
            return;
        }

        commonHandlerUpgradeMap(onlineLibFilterChain, hdxSerialMap, hdxLocalMaxVersionSerial, hdxOnlineSerialLibs);
    }

    /**
     * Order matters: the favoritesId-to-series map is built from the kept entries first, deletion
     * uses it to spare those entries, and the update step uses it to find each kept favourite's
     * series.
     */
    private void commonHandlerUpgradeMap(FavoriteFilterChain onlineLibFilterChain,
                                         Map<String, List<CompareLibDto>> localSerialMap,
                                         Map<String, List<CompareLibDto>> localMaxVersionSerial,
                                         Map<String, List<CompareLibDto>> onlineSerialLibs) {
        // key：favoritesId
        Map<String, String> serialKeyMap = getSerialKeyMap(localMaxVersionSerial);

        // 开启自动更新时，删除低版本的收藏数据
        ConfigServiceHandler configServiceHandler = ConfigServiceHandler.getInstance();
        // The setting is compared with AUTO_UPGRADE; any other value, including none, skips
        // deletion.
        if (StringUtils.equals(configServiceHandler.get("online.favorites.autoUpgrade"),
                FavoritesConstants.AUTO_UPGRADE)) {
            // Deletion covers every member of localSerialMap, while the kept ids come from
            // localMaxVersionSerial.
            deleteEarlierFavorites(localSerialMap, serialKeyMap);
        }

        // 更新最新版本
        Map<FavoritesDto, List<FavoritesDto>> upgradeMap = onlineLibFilterChain.handler(localMaxVersionSerial, onlineSerialLibs, true);
        // In auto-upgrade mode updateFavoriteData does not read localSerialMap, so favourites
        // deleted just above are not touched again.
        updateFavoriteData(upgradeMap, localSerialMap, serialKeyMap);
    }

    /**
     * Handles the HWICS platform; entries under other type keys are ignored by this branch.
     */
    private void handlerIcsUpgradeMap(Map<String, List<CompareLibDto>> onlineLibMapByType,
                                      Map<String, List<CompareLibDto>> localLibMapByType,
                                      FavoriteFilterChain onlineLibFilterChain) {
        // Same upper-case grouping as the HDX branch, so any casing of "hwics" matches.
        List<CompareLibDto> icsLocalCompareLibDtos = localLibMapByType.get("HWICS");
        if (CollectionUtils.isEmpty(icsLocalCompareLibDtos)) {
            return;
        }
        // hwics type serial lib
        Map<String, List<CompareLibDto>> icsSerialMap = SeriesLibUtils.serialIcsString(icsLocalCompareLibDtos, true);
        // max version
        Map<String, List<CompareLibDto>> icsLocalMaxVersionSerial = LOCAL_ICS_LIB_FILTER.filterLocalIcsLib(icsSerialMap);

        // online serial libs
        Map<String, List<CompareLibDto>> icsOnlineSerialLibs = SeriesLibUtils.serialIcsString(onlineLibMapByType.get("HWICS"), false);

        // An empty local max-version map or empty online series map stops this branch with a
        // warning and no changes.
        if (MapUtils.isEmpty(icsLocalMaxVersionSerial) || MapUtils.isEmpty(icsOnlineSerialLibs)) {
            CodeCCUtils.INSTANCE.warnLog(log, "Favorite ics upgrade localComparelibDtos or onlineCompareLibDtos has empty!");
            return;
        }

        commonHandlerUpgradeMap(onlineLibFilterChain, icsSerialMap, icsLocalMaxVersionSerial, icsOnlineSerialLibs);
    }

    /**
     * 更新收藏最新信息
     *
     * @param upgradeMap     需要更新的数据
     * @param localSerialMap 本地收藏serial key分组信息
     * @param serialKeyMap   key:favoritesId  value:serialKey
     */
    private void updateFavoriteData(Map<FavoritesDto, List<FavoritesDto>> upgradeMap,
                                    Map<String, List<CompareLibDto>> localSerialMap,
                                    Map<String, String> serialKeyMap) {
        // Each upgradeMap key is a kept local favourite and its value lists the online candidates
        // returned by the filter chain.
        CodeCCUtils.INSTANCE.infoLog(log, "Start updateFavoriteData, upgrade map size is {0}",
                new Object[]{upgradeMap.size()});

        for (Map.Entry<FavoritesDto, List<FavoritesDto>> upgradeDocInfoDtoListEntry : upgradeMap.entrySet()) {
            FavoritesDto localFavoritesDto = upgradeDocInfoDtoListEntry.getKey();
            List<FavoritesDto> onlineFavoritesDtoList = upgradeDocInfoDtoListEntry.getValue();
            // A favourite with no candidate keeps its stored data; only a log line is written.
            if (CollectionUtils.isEmpty(onlineFavoritesDtoList)) {
                CodeCCUtils.INSTANCE.infoLog(log, "Favorites not has upgrade version, productName is {0}",
                        new Object[]{localFavoritesDto.getProductName()});
                continue;
            }
            // Candidate list order comes from the filter chain; the version string is built from
            // product version, library version (blank becomes empty) and formatted issue date.
            FavoritesDto onlineFavoritesDto = onlineFavoritesDtoList.get(0);
            // 只取第一个在线版本
            String latestV = LibMsgShowUtils.getPageVersionInformation(
                    onlineFavoritesDto.getProductV(),
                    StringUtils.defaultIfBlank(onlineFavoritesDto.getLibV(), ""),
                    LibMsgShowUtils.getFormatIssueDate(onlineFavoritesDto.getIssueDate()));
            // The auto-upgrade setting is read again for each entry, and the same comparison as in
            // commonHandlerUpgradeMap decides the branch.
            ConfigServiceHandler configServiceHandler = ConfigServiceHandler.getInstance();
            if (StringUtils.equals(configServiceHandler.get("online.favorites.autoUpgrade"),
                    FavoritesConstants.AUTO_UPGRADE)) {
                // Giving the online record the local favoritesId makes the update overwrite that
                // existing favourite with the online data.
                onlineFavoritesDto.setFavoritesId(localFavoritesDto.getFavoritesId());
                onlineFavoritesDto.setLatestV(latestV);
                // favoriteV and latestV get the same string, so the stored favourite is recorded
                // as already at the newest version.
                onlineFavoritesDto.setFavoriteV(latestV);
                onlineFavoritesDto.setLatestBrowseUrl(onlineFavoritesDto.getBrowseUrl()); // use new browse url
                FavoritesServiceHandler.getInstance().updateLatestFavorite(FavoritesConverter.INSTANCE.domainToDo(onlineFavoritesDto));
            } else {
                // Non-auto mode: the kept favourite's series key, found through serialKeyMap,
                // selects every local member of that series.
                String serialKey = serialKeyMap.get(localFavoritesDto.getFavoritesId());
                List<CompareLibDto> localCompareLibDtos = localSerialMap.get(serialKey);
                // All members of the series are converted, including non-kept ones, since nothing
                // was deleted in this mode.
                List<FavoritesDto> localFavorites = FavoritesConverter.INSTANCE.convertFavoritesDtoList(localCompareLibDtos);
                // 只更新同系列收藏的最新版本信息，不改动收藏版本
                FavoritesDto updateFavoriteDto = new FavoritesDto();
                updateFavoriteDto.setLatestV(latestV);
                updateFavoriteDto.setLatestBrowseUrl(onlineFavoritesDto.getBrowseUrl());
                // One DTO is reused and only its favoritesId changes between calls, so every
                // series member receives the same latestV and latestBrowseUrl while its own
                // favourite version stays as stored.
                localFavorites.forEach(favoritesDto -> {
                    updateFavoriteDto.setFavoritesId(favoritesDto.getFavoritesId());
                    FavoritesServiceHandler.getInstance().updateLatestFavorite(FavoritesConverter.INSTANCE.domainToDo(updateFavoriteDto));
                });
            }
        }
    }

    /**
     * Inverts series-key-to-entries into favoritesId-to-series-key; for example {S1:[A, B],
     * S2:[D]} becomes {A:S1, B:S1, D:S2}. An id found under two keys keeps whichever key HashMap
     * iteration puts last.
     */
    private Map<String, String> getSerialKeyMap(Map<String, List<CompareLibDto>> localSerialMap) {
        Map<String, String> serialKeyMap = new HashMap<>();
        localSerialMap.forEach((key, value) -> value
                .forEach(compareLibDto -> serialKeyMap.put(compareLibDto.getFavoritesId(), key)));
        return serialKeyMap;
    }
}
