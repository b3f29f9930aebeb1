/*
 * Implements the favorites operations as a lazily created singleton that delegates storage to the
 * favorites service handler and converts between business DTOs and storage objects. The two tree
 * queries read stored favorites, mark each as a leaf with its local load state, split them by lib
 * type (HDX, then ICS), nest lower versions of one library under the highest, and wrap them in
 * open product folders in reversed Chinese collation order. The latest-version refresh resets
 * stored latest fields, matches favorites to online libraries by download URL and hands both lists
 * to the update helper. The auto-upgrade flag lives in the config service under one key.
 */
package com.huawei.support.icslite.business.onlinelib.serviceimpl;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.exception.CustomSslException;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.libmanage.serviceimpl.HdxManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.serviceimpl.IcsManageServiceHandler;
import com.huawei.support.icslite.business.onlinelib.constant.FavoritesConstants;
import com.huawei.support.icslite.business.onlinelib.dto.FavoritesDto;
import com.huawei.support.icslite.business.onlinelib.helper.FavoritesUpdateHelper;
import com.huawei.support.icslite.business.onlinelib.mapper.FavoritesConverter;
import com.huawei.support.icslite.business.onlinelib.service.FavoritesBusiness;
import com.huawei.support.icslite.business.onlinelib.utils.FavoritesUtils;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.favorites.dto.FavoritesDo;
import com.huawei.support.icslite.favorites.service.impl.FavoritesServiceHandler;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Local favorites related operation service implementation
 */
public class FavoritesBusinessHandler implements FavoritesBusiness {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(FavoritesBusinessHandler.class);

    /**
     * Indent column given to every node of a group with more than one version, both the group head
     * and the versions nested under it; single-entry nodes keep their default.
     */
    private static final int ZTREE_NODE_INDENT_COL = 2;

    private FavoritesBusinessHandler() {
    }

    /**
     * Single instance
     *
     * @return FavoritesBusinessHandler
     */
    public static FavoritesBusinessHandler getInstance() {
        // The holder class is initialised on the first call, so the instance is created lazily,
        // and JVM class initialisation makes that creation happen once.
        return FavoritesBusinessHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        FavoritesServiceHandler.getInstance().createTb();
    }

    /**
     * add local favorite
     *
     * @param favoritesDto
     * @return boolean
     */
    @Override
    public boolean addFavorites(FavoritesDto favoritesDto) {
        // Any creation time or id the caller set is overwritten, the time with current epoch
        // milliseconds and the id from the favorites utility; a null argument fails here with a
        // NullPointerException.
        favoritesDto.setCreateTime(System.currentTimeMillis());
        favoritesDto.setFavoritesId(FavoritesUtils.createFavoritesId());
        return FavoritesServiceHandler.getInstance().add(FavoritesConverter.INSTANCE.domainToDo(favoritesDto));
    }

    /**
     * del local favorite
     *
     * @param favoritesDto
     * @return boolean
     */
    @Override
    public boolean delFavorites(FavoritesDto favoritesDto) {
        // Deletion is matched by download URL alone; a null DTO or a blank URL returns false
        // without touching storage.
        if (favoritesDto == null || StringUtils.isBlank(favoritesDto.getDownloadUrl())) {
            return false;
        }
        // A fresh DTO is built so the object passed to storage carries only the download URL and
        // none of the caller's other fields.
        FavoritesDto paramFavoritesDto = new FavoritesDto();
        paramFavoritesDto.setDownloadUrl(favoritesDto.getDownloadUrl());

        return FavoritesServiceHandler.getInstance()
                .delFavorites(FavoritesConverter.INSTANCE.domainToDo(paramFavoritesDto));
    }

    /**
     * del local favorite List
     *
     * @param favoritesIds
     * @return int
     */
    @Override
    public int delFavoritesList(List<String> favoritesIds) {
        // get delete number
        return FavoritesServiceHandler.getInstance().delFavoritesList(favoritesIds);
    }

    /**
     * get product name list
     *
     * @return <List<String>>
     */
    @Override
    public List<String> getProdNameList() {
        // The list from storage is sorted in place below, so it must be modifiable; the resulting
        // order matches the product folders built by the tree queries.
        List<String> prodNameList = FavoritesServiceHandler.getInstance().getProdNameList();

        // Sort in reverse order with the Chinese collator
        prodNameList.sort(Collator.getInstance(Locale.CHINA).reversed());
        return prodNameList;
    }

    /**
     * has favorite libs
     *
     * @param favoritesDto
     * @return boolean
     */
    @Override
    public boolean hasFavoriteLibs(FavoritesDto favoritesDto) {
        // A null DTO returns false; otherwise every field the caller set is converted and passed
        // to the storage check.
        if (favoritesDto == null) {
            return false;
        }
        return FavoritesServiceHandler.getInstance()
                .hasFavoriteLibs(FavoritesConverter.INSTANCE.domainToDo(favoritesDto));
    }

    /**
     * get all favorites
     *
     * @return <List<FavoritesDto>>
     */
    @Override
    public List<FavoritesDto> getAllFavorites() {
        // Builds a display tree: one open root folder whose children are product folders holding
        // the favorite leaves; with nothing stored the root comes back with no children set.
        // Grouping by lib type needs a non-null lib type on every favorite, and lib types other
        // than HDX and ICS never reach the tree.
        List<FavoritesDto> favoritesDtoList = FavoritesConverter.INSTANCE.domainToDtoList(
                FavoritesServiceHandler.getInstance().getAllFavorites());

        // Create root node
        List<FavoritesDto> rootFavoriteList = createRootFavoriteList();

        // Judge empty
        if (CollectionUtils.isEmpty(favoritesDtoList)) {
            return rootFavoriteList;
        }

        // If not empty, set favorites node is leaf node
        setFavoritesDtoList(favoritesDtoList);

        // Group by lib type
        Map<String, List<FavoritesDto>> favoritesMapByLibType = favoritesDtoList.stream()
                .collect(Collectors.groupingBy(FavoritesDto::getLibType));
        // HDX nodes precede ICS nodes here, and that order survives inside each product folder
        // built next.
        List<FavoritesDto> childrenFavoriteList = getFavoritesDtoListByLibTpye(favoritesMapByLibType);

        // Set folder by product name
        rootFavoriteList.get(0).setChildren(getFoldeFavoriterList(childrenFavoriteList));

        return rootFavoriteList;
    }

    /**
     * get favorites by product name
     *
     * @param productName
     * @return <List<FavoritesDto>>
     */
    @Override
    public List<FavoritesDto> getFavoritesByProdName(String productName) {
        // An empty product name yields the same lone root node that getAllFavorites returns when
        // nothing is stored, not a product folder.
        if (StringUtils.isEmpty(productName)) {
            return createRootFavoriteList();
        }
        List<FavoritesDto> favoritesDtoList = FavoritesConverter.INSTANCE.domainToDtoList(
                FavoritesServiceHandler.getInstance().getFavoritesByProdName(productName));

        // Create folder node
        List<FavoritesDto> folderFavoritesDtoList = createFolederFavoriteList(productName);

        // Judge empty
        if (CollectionUtils.isEmpty(favoritesDtoList)) {
            // No stored favorites for this product gives one open folder named after it, with no
            // children.
            return folderFavoritesDtoList;
        }

        setFavoritesDtoList(favoritesDtoList);
        Map<String, List<FavoritesDto>> favoritesMapByLibType = favoritesDtoList.stream()
                .collect(Collectors.groupingBy(FavoritesDto::getLibType));
        // Same leaf marking and grouping as getAllFavorites, but the product folders are returned
        // directly, with no root above them.
        return getFoldeFavoriterList(getFavoritesDtoListByLibTpye(favoritesMapByLibType));
    }

    /**
     * update latest favorites
     */
    @Override
    public void updateLatestFavorites() {
        // Every stored favorite has its latest version and browse URL reset to the favorited
        // values and saved before any online lookup, so each early return below leaves them in
        // that reset state.
        List<FavoritesDo> allFavorites = FavoritesServiceHandler.getInstance().getAllFavorites();
        for (FavoritesDo favoritesDo : allFavorites) {
            favoritesDo.setLatestV(favoritesDo.getFavoriteV());
            favoritesDo.setLatestBrowseUrl(favoritesDo.getBrowseUrl());
            FavoritesServiceHandler.getInstance().updateLatestFavorite(favoritesDo);
        }

        // Converted after the reset loop, so these DTOs carry the reset latest values.
        List<FavoritesDto> favoritesDtoList = FavoritesConverter.INSTANCE.domainToDtoList(allFavorites);
        if (CollectionUtils.isEmpty(favoritesDtoList)) {
            CodeCCUtils.INSTANCE.infoLog(log, "Update latest favorites done, local favorites dto list has empty!");
            return;
        }

        List<CompareLibDto> onlineLibDtos;
        try {
            // An SSL failure in the online lookup is logged and ends the refresh; exceptions of
            // other types are not caught here.
            onlineLibDtos = FavoritesUpdateHelper.getInstance().getOnlineCompareLibDtos(favoritesDtoList);
        } catch (CustomSslException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "updateLatestFavorites has CustomSslException", e);
            return;
        }

        if (CollectionUtils.isEmpty(onlineLibDtos)) {
            CodeCCUtils.INSTANCE.errorLog(log, "getOnlineCompareLibDtos  onlineLibDtos is null");
            return;
        }

        // Keyed by download URL; two online entries with the same URL make Collectors.toMap throw
        // IllegalStateException.
        Map<String, CompareLibDto> downloadUrlMap = onlineLibDtos.stream()
                .collect(Collectors.toMap(CompareLibDto::getDownloadUrl, e -> e));
        // The local list holds the same objects as the online list, one per favorite whose URL
        // matched, each stamped with that favorite's id.
        List<CompareLibDto> localLibDtos = getLocalLibDtos(downloadUrlMap, favoritesDtoList);

        // When no favorite matched any online entry, nothing is passed on for upgrade.
        if (CollectionUtils.isEmpty(onlineLibDtos) || CollectionUtils.isEmpty(localLibDtos)) {
            CodeCCUtils.INSTANCE.infoLog(log, "UpdateLatestFavorites not have local/online libs.");
            return;
        }

        FavoritesUpdateHelper.getInstance().handlerUpgradeMap(onlineLibDtos, localLibDtos);
    }

    /**
     * refresh favorites auto update
     *
     * @param autoUpgrade <String>
     * @return <boolean>
     */
    @Override
    public boolean refreshAutoUpgrade(String autoUpgrade) {
        // The value is stored as given, without validation, under the key getAutoUpgrade reads;
        // the outcome of the config write decides both the operation log entry and the return
        // value.
        boolean isSuccess = ConfigServiceHandler.getInstance().set("online.favorites.autoUpgrade",
                autoUpgrade);
        if (isSuccess) {
            OperationLogUtils.INSTANCE.successOperationLog("icslite-business-service",
                    "UPDATE", "Change favorites auto upgrade success.");
            return true;
        } else {
            CodeCCUtils.INSTANCE.errorLog(log, "Change favorites auto upgrade failed.");
            OperationLogUtils.INSTANCE.failOperationLog("icslite-business-service",
                    "UPDATE", "Change favorites auto upgrade failed");
            return false;
        }
    }

    /**
     * get favorites auto update
     *
     * @return <String>
     */
    @Override
    public String getAutoUpgrade() {
        return ConfigServiceHandler.getInstance().get("online.favorites.autoUpgrade");
    }

    /**
     * Favorites whose download URL has no online entry are dropped. The online object is modified
     * in place, so if two favorites share a URL the same object appears twice and keeps the id of
     * the later favorite.
     */
    private List<CompareLibDto> getLocalLibDtos(Map<String, CompareLibDto> downloadUrlMap,
                                                List<FavoritesDto> favoritesDtoList) {
        return favoritesDtoList.stream()
                .filter(favoritesDto -> downloadUrlMap.containsKey(favoritesDto.getDownloadUrl()))
                .map(favoritesDto -> {
                    CompareLibDto compareLibDto = downloadUrlMap.get(favoritesDto.getDownloadUrl());
                    compareLibDto.setFavoritesId(favoritesDto.getFavoritesId());
                    return compareLibDto;
                }).collect(Collectors.toList());
    }

    /**
     * Returned as a modifiable list so getAllFavorites can attach product folders to its single
     * element.
     */
    private List<FavoritesDto> createRootFavoriteList() {
        List<FavoritesDto> rootFavoriteList = new ArrayList<>();
        FavoritesDto favoritesDto = new FavoritesDto();
        favoritesDto.setName("root");
        favoritesDto.setType(FavoritesConstants.FOLDER);
        favoritesDto.setOpen(true);
        rootFavoriteList.add(favoritesDto);
        return rootFavoriteList;
    }

    private List<FavoritesDto> createFolederFavoriteList(String productName) {
        List<FavoritesDto> folderFavoriteList = new ArrayList<>();
        FavoritesDto favoritesDto = new FavoritesDto();
        favoritesDto.setName(productName);
        favoritesDto.setType(FavoritesConstants.FOLDER);
        favoritesDto.setOpen(true);
        folderFavoriteList.add(favoritesDto);
        return folderFavoriteList;
    }

    /**
     * Turns each stored favorite into a document leaf labelled with its lib name; hasLoad costs
     * one local library lookup per favorite through isLocalLoad.
     */
    private void setFavoritesDtoList(List<FavoritesDto> favoritesDtoList) {
        favoritesDtoList.forEach(favoritesDto -> {
            favoritesDto.setType(FavoritesConstants.DOC);
            favoritesDto.setName(favoritesDto.getLibName());
            favoritesDto.setHasLoad(isLocalLoad(favoritesDto));
        });
    }

    /**
     * Only the HDX and ICS groups are read; favorites of any other lib type are not placed in the
     * result.
     */
    private List<FavoritesDto> getFavoritesDtoListByLibTpye(Map<String, List<FavoritesDto>> favoritesMapByLibType) {
        List<FavoritesDto> childrenFavoriteList = new ArrayList<>();
        List<FavoritesDto> hdxFavoriteList = favoritesMapByLibType.get("HDX");
        if (CollectionUtils.isNotEmpty(hdxFavoriteList)) {
            childrenFavoriteList.addAll(getHdxChildrenFavoriteList(hdxFavoriteList));
        }

        // Create ICS tree list
        List<FavoritesDto> icsFavoriteList = favoritesMapByLibType.get("ICS");
        if (CollectionUtils.isNotEmpty(icsFavoriteList)) {
            childrenFavoriteList.addAll(getIcsChildrenFavoriteList(icsFavoriteList));
        }
        return childrenFavoriteList;
    }

    /**
     * Groups into a TreeMap ordered by reversed Chinese collation, so folders come in the same
     * order as getProdNameList, while children keep their input order. Names the collator treats
     * as equal share one folder, and a null product name makes groupingBy throw.
     */
    private List<FavoritesDto> getFoldeFavoriterList(List<FavoritesDto> childrenFavoriteList) {
        // group by product name
        Map<String, List<FavoritesDto>> resultMap = childrenFavoriteList.stream()
                .collect(Collectors.groupingBy(FavoritesDto::getProductName, () -> new TreeMap<>(
                        Collator.getInstance(Locale.CHINA).reversed()), Collectors.toList()));

        List<FavoritesDto> folderList = new ArrayList<>();
        for (Map.Entry<String, List<FavoritesDto>> entry : resultMap.entrySet()) {
            FavoritesDto favoritesDto = new FavoritesDto();
            favoritesDto.setName(entry.getKey());
            favoritesDto.setType(FavoritesConstants.FOLDER);
            favoritesDto.setOpen(true);
            favoritesDto.setChildren(entry.getValue());
            folderList.add(favoritesDto);
        }
        return folderList;
    }

    /**
     * Sorting by lib version descending, nulls last, before grouping puts the highest version
     * first in each group, because groupingBy keeps encounter order within a group. The key joins
     * product name, product version, language and lib id with underscores, so entries sorting as
     * V3 and V2 under one key give a V3 node with V2 beneath it. Groups come out in HashMap order,
     * not sorted.
     */
    private List<FavoritesDto> getHdxChildrenFavoriteList(List<FavoritesDto> hdxFavoritesDtoList) {
        if (CollectionUtils.isEmpty(hdxFavoritesDtoList)) {
            return Collections.emptyList();
        }
        Map<String, List<FavoritesDto>> hdxFavoritesMap = hdxFavoritesDtoList.stream()
                .sorted(Comparator.comparing(FavoritesDto::getLibV, Comparator.nullsLast(Comparator.reverseOrder())))
                .collect(Collectors.groupingBy(favoritesDto ->
                        StringUtils.join(Arrays.asList(favoritesDto.getProductName(), favoritesDto.getProductV(),
                                favoritesDto.getLang(), favoritesDto.getLibId()), "_")));
        return getChildrenFavoriteList(hdxFavoritesMap);
    }

    private List<FavoritesDto> getIcsChildrenFavoriteList(List<FavoritesDto> icsFavoritesDtoList) {
        if (CollectionUtils.isEmpty(icsFavoritesDtoList)) {
            return Collections.emptyList();
        }
        // Entries without a lib id are grouped by product name, lib name and language, after
        // sorting by product version and then lib version, both descending with nulls last, so
        // each group's head has the highest product version.
        Map<String, List<FavoritesDto>> icsFavoritesEmptyLibIdMap = icsFavoritesDtoList.stream()
                .filter(favoritesDto -> StringUtils.isEmpty(favoritesDto.getLibId()))
                .sorted(Comparator.comparing(FavoritesDto::getProductV, Comparator.nullsLast(Comparator.reverseOrder()))
                        .thenComparing(FavoritesDto::getLibV, Comparator.nullsLast(Comparator.reverseOrder())))
                .collect(Collectors.groupingBy(favoritesDto ->
                        StringUtils.join(Arrays.asList(favoritesDto.getProductName(), favoritesDto.getLibName(),
                                favoritesDto.getLang()), "_")));
        // Groups of entries without a lib id come before groups keyed by lib id in the returned
        // list.
        List<FavoritesDto> icsChildrenFavoriteList = new ArrayList<>(getChildrenFavoriteList(icsFavoritesEmptyLibIdMap));

        // Entries with a lib id are keyed by product name, lib id and language, so versions from
        // different product versions share one node here, unlike the HDX key.
        Map<String, List<FavoritesDto>> icsFavoritesMap = icsFavoritesDtoList.stream()
                .filter(favoritesDto -> StringUtils.isNotEmpty(favoritesDto.getLibId()))
                .sorted(Comparator.comparing(FavoritesDto::getProductV, Comparator.nullsLast(Comparator.reverseOrder()))
                        .thenComparing(FavoritesDto::getLibV, Comparator.nullsLast(Comparator.reverseOrder())))
                .collect(Collectors.groupingBy(favoritesDto ->
                        StringUtils.join(Arrays.asList(favoritesDto.getProductName(), favoritesDto.getLibId(),
                                favoritesDto.getLang()), "_")));
        icsChildrenFavoriteList.addAll(getChildrenFavoriteList(icsFavoritesMap));
        return icsChildrenFavoriteList;
    }

    /**
     * Each group becomes one node headed by its first entry, which the callers' sorting makes the
     * highest version. A single entry is added unchanged; a larger group loses its head from the
     * list, and the rest become the head's children with indent column 2 on all of them, so [A, B,
     * C] gives A with children [B, C]. The group list is modified in place.
     */
    private List<FavoritesDto> getChildrenFavoriteList(Map<String, List<FavoritesDto>> favoritesMap) {
        List<FavoritesDto> childrenFavoriteList = new ArrayList<>();
        for (Map.Entry<String, List<FavoritesDto>> entry : favoritesMap.entrySet()) {
            List<FavoritesDto> values = entry.getValue();
            FavoritesDto favoritesDto = values.get(0);
            if (values.size() == 1) {
                childrenFavoriteList.add(favoritesDto);
            }
            if (values.size() > 1) {
                values.remove(0);
                values.forEach(item -> item.setIndentCol(ZTREE_NODE_INDENT_COL));
                favoritesDto.setChildren(values);
                favoritesDto.setIndentCol(ZTREE_NODE_INDENT_COL);
                childrenFavoriteList.add(favoritesDto);
            }
        }
        return childrenFavoriteList;
    }

    /**
     * HDX favorites are looked up locally by lib id, version and language; every other lib type,
     * not only ICS, is looked up in the ICS store by project id, version, language and issue date.
     */
    private boolean isLocalLoad(FavoritesDto favoritesDto) {
        boolean isLoad;
        if (StringUtils.equals(favoritesDto.getLibType(), "HDX")) {
            HdxContentDo hdxContentDo = new HdxContentDo();
            hdxContentDo.setLibId(favoritesDto.getLibId());
            hdxContentDo.setLibV(favoritesDto.getLibV());
            hdxContentDo.setLang(favoritesDto.getLang());
            isLoad = HdxManageServiceHandler.getInstance().findHdx(hdxContentDo);
        } else {
            IcsContentDo icsContentDo = new IcsContentDo();
            icsContentDo.setProjectid(favoritesDto.getProjectId());
            icsContentDo.setLibV(favoritesDto.getLibV());
            icsContentDo.setLang(favoritesDto.getLang());
            icsContentDo.setIssueDate(favoritesDto.getIssueDate());
            isLoad = IcsManageServiceHandler.getInstance().findIcs(icsContentDo);
        }
        return isLoad;
    }

    /**
     * Holder of the single instance
     */
    private static class FavoritesBusinessHandlerHolder {
        /**
         * Created when the holder class is first initialised, which in this class only getInstance
         * triggers.
         */
        private static final FavoritesBusinessHandler INSTANCE = new FavoritesBusinessHandler();
    }
}
