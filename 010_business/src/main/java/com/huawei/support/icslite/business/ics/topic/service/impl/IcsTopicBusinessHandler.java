/*
 * Assembles navigation data for one document from the docnav service: product trees per tab, a
 * flat print/save list, and a guide flag kept in configuration. For the print/save list,
 * getNaviAndCategoryList first turns each tab's item paths into flat entries linked by position
 * and parentPosition. generatePrintSaveTreeList then gives matching category entries product
 * nodes, and each product node fetches its own topic nodes from the navigation handler. Only the
 * first six tabs are used. The handler holds no fields, so each call builds its result fresh.
 */
package com.huawei.support.icslite.business.ics.topic.service.impl;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavDto;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavPathDto;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;
import com.huawei.support.icslite.business.docnav.serviceimpl.IcsDocnavBusinessServiceHandler;
import com.huawei.support.icslite.business.ics.navi.dto.query.IcsTopicQuery;
import com.huawei.support.icslite.business.ics.navi.service.impl.IcsNaviBusinessHandler;
import com.huawei.support.icslite.business.ics.topic.constant.IcsTopicConstant;
import com.huawei.support.icslite.business.ics.topic.dto.IcsPrintSaveTreeDto;
import com.huawei.support.icslite.business.ics.topic.service.IcsTopicBusiness;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;

public class IcsTopicBusinessHandler implements IcsTopicBusiness {

    /**
     * Joins tab id and tab name in the keys returned by getAllPid.
     */
    private static final String UNDER_LINE = "_";
    /**
     * Regex for a literal dot, used with split to count item path levels.
     */
    private static final String DOC_NAV_ITEM_PATH_POINT = "\\.";
    /**
     * Separator between a tab id and an item path in position strings, e.g. "T1-3.1".
     */
    private static final String DOC_NAV_ID_PATH_POINT_CONNECT_LINE = "-";

    private IcsTopicBusinessHandler() {}

    /**
     * Lazy singleton through the holder class; the JVM initialises the holder, and so the
     * instance, once on first use.
     */
    public static IcsTopicBusinessHandler getInstance() {
        return IcsTopicBusinessHandlerHolder.INSTANCE;
    }

    private static class IcsTopicBusinessHandlerHolder {
        private static final IcsTopicBusinessHandler INSTANCE = new IcsTopicBusinessHandler();
    }

    @Override
    public Map<String, List<IcsDocnavTreeDto>> getAllPid(String docId) {
        // Insertion order keeps tabs in service order; a document with no tabs yields an empty
        // map.
        Map<String, List<IcsDocnavTreeDto>> docNavPidMap = new LinkedHashMap<>();
        List<IcsDocnavDto> docNavDtoList = IcsDocnavBusinessServiceHandler.getInstance().getDocnavDoList(docId);
        if (CollectionUtils.isEmpty(docNavDtoList)) {
            return docNavPidMap;
        }
        // At most six tabs are used; with seven tabs only the first six get entries.
        docNavDtoList = docNavDtoList.size() > 6 ? docNavDtoList.subList(0, 6) : docNavDtoList;
        for (IcsDocnavDto docNavDto : docNavDtoList) {
            String docNavId = docNavDto.getDocnavId();
            // Key is "id_name", e.g. tab "T1" named "Guide" gives "T1_Guide"; a repeated key
            // overwrites the earlier tab's list.
            docNavPidMap.put(docNavId + UNDER_LINE + docNavDto.getDocnavName(),
                IcsDocnavBusinessServiceHandler.getInstance().getNaviPid(docId, docNavId, ""));
        }
        return docNavPidMap;
    }

    @Override
    public List<IcsPrintSaveTreeDto> getPrintSaveTreeData(String docId) {
        List<IcsDocnavDto> docNavDoList = IcsDocnavBusinessServiceHandler.getInstance().getDocnavDoList(docId);
        if (CollectionUtils.isEmpty(docNavDoList)) {
            return Collections.emptyList();
        }
        // Empty result when the document has no tabs; otherwise the flat entry list, with children
        // filled in place.
        return generatePrintSaveTreeList(docId, getNaviAndCategoryList(docId, docNavDoList));
    }

    @Override
    public String getGuideStatus(String libType) {
        // Returns the stored status before setting it to "1", so only calls made before the first
        // one see the earlier value; any libType other than "ICS", null included, uses the mix
        // key.
        if (StringUtils.equals(libType, IcsTopicConstant.ICS_DOC)) {
            String icsGuideStatus = ConfigServiceHandler.getInstance().get("ics.page.guide.status");
            ConfigServiceHandler.getInstance().set("ics.page.guide.status", "1");
            return icsGuideStatus;
        } else {
            String mixGuideStatus
                = ConfigServiceHandler.getInstance().get("mix.page.guide.status");
            ConfigServiceHandler.getInstance().set("mix.page.guide.status", "1");
            return mixGuideStatus;
        }
    }

    private List<IcsPrintSaveTreeDto> getNaviAndCategoryList(String docId, List<IcsDocnavDto> docNavDoList) {
        int docNavNum = docNavDoList.size();
        // A single tab contributes only its category entries; with several tabs, each tab's
        // categories are followed by one entry for the tab itself, whose position is the bare tab
        // id that top-level categories name as parent.
        if (docNavNum == 1) {
            return getAllCategoryList(docId, docNavDoList.get(0).getDocnavId());
        } else {
            // This limit mirrors the six-tab cap in getAllPid.
            return docNavDoList.stream().limit(Math.min(docNavDoList.size(), 6)).flatMap(icsDocnavDto ->
                    Stream.concat(getAllCategoryList(docId, icsDocnavDto.getDocnavId()).stream(), Stream.of(
                        new IcsPrintSaveTreeDto().setDocNaviId(icsDocnavDto.getDocnavId())
                            .setName(icsDocnavDto.getDocnavName()).setPosition(icsDocnavDto.getDocnavId()))))
                .collect(Collectors.toList());
        }
    }

    private List<IcsPrintSaveTreeDto> generatePrintSaveTreeList(String docId,
        List<IcsPrintSaveTreeDto> naviAndCategoryList) {
        // Caches getNaviPid per tab id so each tab's tree is fetched once, however many entries
        // that tab has.
        Map<String, List<IcsDocnavTreeDto>> naviIdTreeListMap = new HashMap<>();
        for (IcsPrintSaveTreeDto icsPrintSaveTreeDto : naviAndCategoryList) {
            if (naviIdTreeListMap.containsKey(icsPrintSaveTreeDto.getDocNaviId())) {
                categoryAddPidList(docId, icsPrintSaveTreeDto,
                    naviIdTreeListMap.get(icsPrintSaveTreeDto.getDocNaviId()));
            } else {
                List<IcsDocnavTreeDto> treeDtoList =
                    IcsDocnavBusinessServiceHandler.getInstance().getNaviPid(docId, icsPrintSaveTreeDto.getDocNaviId(),
                        "");
                naviIdTreeListMap.put(icsPrintSaveTreeDto.getDocNaviId(), treeDtoList);
                categoryAddPidList(docId, icsPrintSaveTreeDto, treeDtoList);
            }
        }
        // Same list instance, whose entries now carry product children wherever a category
        // matched.
        return naviAndCategoryList;
    }

    private void categoryAddPidList(String docId, IcsPrintSaveTreeDto icsPrintSaveTreeDto,
        List<IcsDocnavTreeDto> treeDtoList) {
        // Strips the "tabId-" prefix, so position "T1-3.1" is compared with item path "3.1"; only
        // category nodes that carry products qualify.
        List<IcsDocnavTreeDto> icsDocNavTreeDtoList = treeDtoList.stream()
            .filter(
                icsDocNavTreeDto -> StringUtils.equals(icsDocNavTreeDto.getNavItemPath(),
                    icsPrintSaveTreeDto.getPosition()
                        .replaceFirst(icsPrintSaveTreeDto.getDocNaviId() + DOC_NAV_ID_PATH_POINT_CONNECT_LINE, ""))
                    && StringUtils.equals(icsDocNavTreeDto.getType(), IcsTopicConstant.DOC_CATEGORY)
                    && CollectionUtils.isNotEmpty(icsDocNavTreeDto.getIcsPidSet()))
            .collect(Collectors.toList());
        // Zero or several matches leave children unset (null) rather than empty.
        if (icsDocNavTreeDtoList.size() != 1) {
            return;
        }
        IcsDocnavTreeDto icsDocNavTreeDto = icsDocNavTreeDtoList.get(0);
        icsPrintSaveTreeDto.setChildren(getPidDtoList(docId, icsDocNavTreeDto));
    }

    private List<IcsPrintSaveTreeDto> getAllCategoryList(String docId, String tabId) {
        List<IcsDocnavPathDto> docNavPathsList =
            IcsDocnavBusinessServiceHandler.getInstance().getDocNavPaths(docId, tabId);
        return docNavPathsList.stream().map(icsDocNavPathDto -> getDocNavTreeDto(icsDocNavPathDto, tabId))
            .collect(Collectors.toList());
    }

    private IcsPrintSaveTreeDto getDocNavTreeDto(IcsDocnavPathDto icsDocNavPathDto, String docNavId) {
        IcsPrintSaveTreeDto icsDocNavTreeDto = new IcsPrintSaveTreeDto();
        String navItemPath = icsDocNavPathDto.getNavItemPath();
        icsDocNavTreeDto.setName(icsDocNavPathDto.getNavItemName());
        icsDocNavTreeDto.setPosition(docNavId + DOC_NAV_ID_PATH_POINT_CONNECT_LINE + navItemPath);
        icsDocNavTreeDto.setDocNaviId(docNavId);
        // A single path level such as "3" makes the tab id the parent; a deeper path such as "3.1"
        // uses the tab id, a dash and the service's parent item path.
        if (navItemPath.split(DOC_NAV_ITEM_PATH_POINT).length == 1) {
            icsDocNavTreeDto.setParentPosition(docNavId);
        } else {
            icsDocNavTreeDto.setParentPosition(
                docNavId + DOC_NAV_ID_PATH_POINT_CONNECT_LINE + icsDocNavPathDto.getParentItemPath());
        }
        return icsDocNavTreeDto;
    }

    private List<IcsPrintSaveTreeDto> getPidDtoList(String docId, IcsDocnavTreeDto icsDocnavTreeDto) {
        // Keeps only pid set entries typed "doc" and unwraps their product records.
        List<IcsPidDo> pidDoList = icsDocnavTreeDto.getIcsPidSet()
            .stream()
            .filter(item -> StringUtils.equals(item.getType(), IcsTopicConstant.DOC))
            .map(IcsDocnavTreeDto::getIcsPidDo)
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(pidDoList)) {
            return Collections.emptyList();
        }
        return pidDoList.stream().map(pidDo -> getIcsPrintSavePidDto(docId, pidDo)).collect(Collectors.toList());
    }

    private IcsPrintSaveTreeDto getIcsPrintSavePidDto(String docId, IcsPidDo pidDo) {
        IcsPrintSaveTreeDto icsPrintSavePidDto = new IcsPrintSaveTreeDto();
        icsPrintSavePidDto.setPidDocId(pidDo.getDocId());
        icsPrintSavePidDto.setPidId(pidDo.getPidId());
        icsPrintSavePidDto.setName(pidDo.getPidName());
        // The query pairs the requested document with the product's own document id and product
        // id.
        IcsTopicQuery icsTopicQuery = new IcsTopicQuery();
        icsTopicQuery.setDocId(docId);
        icsTopicQuery.setReDocId(pidDo.getDocId());
        icsTopicQuery.setPidId(pidDo.getPidId());
        icsPrintSavePidDto.setChildren(getTopicDtoList(icsTopicQuery));
        return icsPrintSavePidDto;
    }

    private List<IcsPrintSaveTreeDto> getTopicDtoList(IcsTopicQuery icsTopicQuery) {
        String topicDtoListStr = IcsNaviBusinessHandler.getInstance().getAll(icsTopicQuery);
        // A blank reply, or one of the replies "1", "2" and "3", gives no topics.
        if (StringUtils.isBlank(topicDtoListStr)
            || StringUtils.equalsAny(topicDtoListStr, "1", "2", "3")) {
            return Collections.emptyList();
        }
        List<IcsPrintSaveTreeDto> topicDtoList = JSON.parseArray(topicDtoListStr, IcsPrintSaveTreeDto.class);
        if (CollectionUtils.isEmpty(topicDtoList)) {
            return Collections.emptyList();
        }
        // peek stamps each parsed topic with the product's document id (reDocId) before
        // collecting.
        return topicDtoList.stream().peek(topicDto -> topicDto.setPidDocId(icsTopicQuery.getReDocId()))
            .collect(Collectors.toList());
    }
}
