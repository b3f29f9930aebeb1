/*
 * Orders online product and library listings and matches them with locally installed libraries for
 * display. fillInOnline is the main path. For each product it sorts the library list by product
 * version, descending, with sortLibInfoDtos. It looks up local copies by the key from
 * getLocalVersionKey, records the local version text, takes the product version from the top
 * library and flags the libraries ahead of the first one that exists locally. getLocalLibrary and
 * filterLocalVersion pick local entries that match an online library by type, language and
 * optional library id. All text comparisons use a Chinese-locale Collator and treat null as the
 * empty string.
 */
package com.huawei.support.icslite.business.onlinelib.helper;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;
import com.huawei.support.icslite.business.onlinelib.constant.OnlineQueryConstants;
import com.huawei.support.icslite.business.onlinelib.dto.LibInfoDto;
import com.huawei.support.icslite.business.onlinelib.dto.ProdInfoDto;
import com.huawei.support.icslite.business.onlinelib.utils.OnlineQueryUtils;
import com.huawei.support.icslite.common.utils.LibMsgShowUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 *描述：文档、版本排序配置
 *
 */
public class OnlineQueryBusinessHelper {
    private OnlineQueryBusinessHelper() {

    }

    private static class OnlineQueryBusinessHelperHolder {
        /**
         * The JVM creates this the first time getInstance touches the holder class, so creation is
         * lazy and its class initialisation makes it thread-safe.
         */
        private static final OnlineQueryBusinessHelper INSTANCE = new OnlineQueryBusinessHelper();
    }

    /**
     * 获取单例
     *
     * @return 单例对象
     */
    public static OnlineQueryBusinessHelper getInstance() {
        return OnlineQueryBusinessHelperHolder.INSTANCE;
    }

    /**
     * 为页面文档 排序
     *
     * @param prodInfoDtos 排序文档
     */
    public void sortDocument(List<ProdInfoDto> prodInfoDtos) {
        // Each comparison swaps its arguments, so the list ends in descending product name order
        // and, for equal names, descending product version; a null name or version is read as the
        // empty string and so sorts last.
        prodInfoDtos.sort((prodInfoDtoBegin, prodInfoDtoAfter) -> {
            int result = compareWithParameter(prodInfoDtoAfter.getProductName(), prodInfoDtoBegin.getProductName());
            if (result == 0) {
                result = compareWithParameter(prodInfoDtoAfter.getProductVersion(), prodInfoDtoBegin.getProductVersion());
            }
            return result;
        });
    }

    /**
     * 为所有的在线库列表排序
     *
     * @param prodInfoDto 当前文档
     */
    public void sortLibInfoDtos(ProdInfoDto prodInfoDto) {
        List<LibInfoDto> libInfoDtos = prodInfoDto.getLibInfos();
        // A null or empty library list leaves the product unchanged.
        if (CollectionUtils.isEmpty(libInfoDtos)) {
            return;
        }
        // Product version descending first; OnlineQueryUtils.sortByLibraryVersion settles ties.
        libInfoDtos.sort((o1, o2) -> {
            String productVersionOne = o1.getProductVersion();
            String productVersionTwo = o2.getProductVersion();
            String libVersionOne = o1.getLibVersion();
            String libVersionTwo = o2.getLibVersion();
            return sortByProductVersionAndLibVersion(productVersionOne, productVersionTwo, libVersionOne, libVersionTwo);
        });
    }

    /**
     * 过滤本地库
     *
     * @param libInfoDto    查询版本文档
     * @param localVerInfos 本地文档列表
     * @return 本地库
     */
    public List<LibResponseDto> getLocalLibrary(LibInfoDto libInfoDto, List<LibResponseDto> localVerInfos) {
        // The filtered result is a new list, so sorting it does not reorder the caller's
        // localVerInfos.
        List<LibResponseDto> resultList = filterLocalVersionList(libInfoDto, localVerInfos);
        resultList.sort((o1, o2) -> sortByProductVersionAndLibVersion(o1.getProductV(), o2.getProductV(),
                o1.getLibV(), o2.getLibV()));
        return resultList;
    }

    /**
     * 筛选本地版本
     *
     * @param libInfoDto        线上文档对象
     * @param libResponseDtoList 本地文档
     * @return 过滤后文档
     */
    private List<LibResponseDto> filterLocalVersionList(LibInfoDto libInfoDto, List<LibResponseDto> libResponseDtoList) {
        String libId = libInfoDto.getLibId();
        String type = libInfoDto.getType();
        String lang = libInfoDto.getLang();
        return libResponseDtoList.stream()
                .filter(libResponseDto -> filterLocalVersion(libResponseDto, libId, type, lang))
                .collect(Collectors.toList());
    }

    /**
     * 筛选本地版本
     *
     * @param libResponseDto 本地文档
     * @param libId          数据库Id
     * @param type           平台
     * @param lang           语言
     * @return 是否符合
     */
    public boolean filterLocalVersion(LibResponseDto libResponseDto, String libId, String type, String lang) {
        String localType = libResponseDto.getType();
        String localKey = libResponseDto.getLang();
        String onlineKey = lang;
        // With a non-blank online id, the id is appended on both sides, so language and id must
        // match together; a blank online id compares languages only, whatever the local id.
        // Example: online en plus 7 gives en7, local EN plus 7 gives EN7, which matches.
        if (StringUtils.isNotBlank(libId)) {
            localKey = localKey + libResponseDto.getLibId();
            onlineKey = onlineKey + libId;
        }
        // Types must match ignoring case; an online type of hwics is also accepted against a local
        // type of ICS, and any other mismatch rejects before the language check.
        if (!StringUtils.equalsIgnoreCase(type, localType) && !(StringUtils.equalsIgnoreCase(type,
                "hwics") && StringUtils.equalsIgnoreCase(localType,
                "ICS"))) {
            return false;
        }
        return StringUtils.equalsIgnoreCase(onlineKey, localKey);
    }

    /**
     * 将在线数据库填充数据库
     *
     * @param prodInfoMap     要填充的在线文档
     * @param localVerInfoMap 本地库信息
     * @return 在线文档列表
     */
    public List<ProdInfoDto> fillInOnline(Map<String, ProdInfoDto> prodInfoMap,
            Map<String, List<LibResponseDto>> localVerInfoMap) {
        // Result order follows the map's iteration order. A product is dropped when its library
        // list is empty, when its top library is null, or when the first entry of its matching
        // local list is null.
        List<ProdInfoDto> prodInfoDtos = new ArrayList<>();
        for (Map.Entry<String, ProdInfoDto> entry : prodInfoMap.entrySet()) {
            ProdInfoDto prodInfoDto = entry.getValue();
            // 排序总版本库（降序）
            sortLibInfoDtos(prodInfoDto);
            if (CollectionUtils.isEmpty(prodInfoDto.getLibInfos())) {
                continue;
            }
            // 获取总版本里排序后的最新的总库版本
            LibInfoDto libInfoDto = prodInfoDto.getLibInfos().get(0);
            if (libInfoDto == null) {
                continue;
            }
            // 获取本地版本
            List<LibResponseDto> localVerInfos = localVerInfoMap.get(getLocalVersionKey(libInfoDto));
            // Only the first local entry is shown; with no local match the local version stays
            // unset.
            if (CollectionUtils.isNotEmpty(localVerInfos)) {
                LibResponseDto libResponseDto = localVerInfos.get(0);
                if (libResponseDto == null) {
                    continue;
                }
                // A blank library version becomes the empty string before the text is built from
                // product version, library version and formatted issue date.
                String libVersion = StringUtils.defaultIfBlank(libResponseDto.getLibV(), "");
                prodInfoDto.setLocalVersion(LibMsgShowUtils.getPageVersionInformation(libResponseDto.getProductV(),
                        libVersion, LibMsgShowUtils.getFormatIssueDate(libResponseDto.getIssueDate())));
            }
            // 以最新总库为准
            prodInfoDto.setProductVersion(prodInfoDto.getLibInfos().get(0).getProductVersion());
            // 标识总库版本是否大于本地最新版本
            addHigherSign(prodInfoDto);
            prodInfoDtos.add(prodInfoDto);
        }

        return prodInfoDtos;
    }

    /**
     * 将本地已存在版本之前的库版本标记为更高版本
     *
     * @param prodInfoDto 当前文档
     */
    private void addHigherSign(ProdInfoDto prodInfoDto) {
        List<LibInfoDto> libInfoDtos = prodInfoDto.getLibInfos();
        // Libraries are in sorted order, so every entry before the first one marked EXIST is
        // flagged as higher than local; if none is marked EXIST, all are flagged, and entries
        // after it keep their existing flag.
        for (LibInfoDto libInfoDto : libInfoDtos) {
            if (StringUtils.equals(libInfoDto.getExistence(), OnlineQueryConstants.EXIST)) {
                break;
            }
            libInfoDto.setHigherVerThanLocalVer(OnlineQueryConstants.HIGHER_VERSION_THAN_LOCAL);

        }
    }

    /**
     * 为本地版本添加key
     *
     * @param libInfoDto 版本对象
     * @return 本地版本key
     */
    public String getLocalVersionKey(LibInfoDto libInfoDto) {
        // Builds productName_libId_lang_type and skips a blank libId; for example ProdA, no id,
        // en, ics gives ProdA_en_ics. StringJoiner adds a null part as the text null.
        StringJoiner stringJoiner = new StringJoiner("_");
        stringJoiner.add(libInfoDto.getProductName());

        String libId = libInfoDto.getLibId();
        if (StringUtils.isNotBlank(libId)) {
            stringJoiner.add(libId);
        }
        stringJoiner.add(libInfoDto.getLang());
        stringJoiner.add(libInfoDto.getType());
        return stringJoiner.toString();
    }

    private static int sortByProductVersionAndLibVersion(String productVersionOne, String productVersionTwo, String libVersionOne, String libVersionTwo) {
        Collator sortChina = Collator.getInstance(Locale.CHINA);
        // Product versions are compared second against first, which gives descending order; the
        // library version decides only when they are equal.
        int result = sortChina.compare(Optional.ofNullable(productVersionTwo).orElse(""), Optional.ofNullable(productVersionOne).orElse(""));
        if (result == 0) {
            result = OnlineQueryUtils.sortByLibraryVersion(libVersionOne, libVersionTwo);
        }
        return result;
    }

    private static int compareWithParameter(String beforeParameter, String afterParameter) {
        Collator sortChina = Collator.getInstance(Locale.CHINA);
        // Plain ascending comparison; sortDocument gets descending order by passing the later
        // element first.
        return sortChina.compare(Optional.ofNullable(beforeParameter).orElse(""), Optional.ofNullable(afterParameter).orElse(""));
    }
}
