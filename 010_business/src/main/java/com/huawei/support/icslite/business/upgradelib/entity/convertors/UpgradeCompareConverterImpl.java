/*
 * Converts between UpgradeDocInfoDto and CompareLibDto in both directions, one object or a whole
 * list at a time. Both single-object methods copy the same twenty plain fields plus a copy of the
 * network info list. Each list method builds its result by calling the matching single-object
 * method once per element. call() in the upgrade task uses the list form to turn fetched online
 * entries into CompareLibDto before grouping.
 */
package com.huawei.support.icslite.business.upgradelib.entity.convertors;

import com.huawei.support.icslite.business.common.dto.NetworkInfoDto;
import com.huawei.support.icslite.business.upgradelib.entity.dto.UpgradeDocInfoDto;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 转换
 *
 *
 */
public class UpgradeCompareConverterImpl implements UpgradeCompareConverter {

    /**
     * upgradeDocInfoDto to compareLibDto
     *
     * @param upgradeDocInfoDto upgradeDocInfoDto
     * @return CompareLibDto
     */
    @Override
    public CompareLibDto upgradeDtoToCompareLibDto(UpgradeDocInfoDto upgradeDocInfoDto) {
        // A null source gives null, so the list method below puts null entries where the input
        // held nulls.
        if (upgradeDocInfoDto == null) {
            return null;
        } else {
            CompareLibDto compareLibDto = new CompareLibDto();
            compareLibDto.setProductVersion(upgradeDocInfoDto.getProductVersion());
            compareLibDto.setProductName(upgradeDocInfoDto.getProductName());
            compareLibDto.setIssueDate(upgradeDocInfoDto.getIssueDate());
            compareLibDto.setLibId(upgradeDocInfoDto.getLibId());
            compareLibDto.setLibVersion(upgradeDocInfoDto.getLibVersion());
            compareLibDto.setLibPlatFormType(upgradeDocInfoDto.getLibPlatFormType());
            compareLibDto.setLang(upgradeDocInfoDto.getLang());
            compareLibDto.setHdxLibType(upgradeDocInfoDto.getHdxLibType());
            compareLibDto.setAutoUpdateFromMe(upgradeDocInfoDto.getAutoUpdateFromMe());
            compareLibDto.setAutoUpdateToMe(upgradeDocInfoDto.getAutoUpdateToMe());
            compareLibDto.setCustomerName(upgradeDocInfoDto.getCustomerName());
            compareLibDto.setUpgradeType(upgradeDocInfoDto.getUpgradeType());
            compareLibDto.setLibName(upgradeDocInfoDto.getLibName());
            compareLibDto.setProjectId(upgradeDocInfoDto.getProjectId());
            compareLibDto.setSize(upgradeDocInfoDto.getSize());
            compareLibDto.setDownloadUrl(upgradeDocInfoDto.getDownloadUrl());
            compareLibDto.setFileInZipPath(upgradeDocInfoDto.getFileInZipPath());
            compareLibDto.setBrowseUrl(upgradeDocInfoDto.getBrowseUrl());
            compareLibDto.setFavoritesId(upgradeDocInfoDto.getFavoritesId());
            compareLibDto.setDocId(upgradeDocInfoDto.getDocId());
            // The network info list is copied into a new ArrayList, so adding or removing items on
            // either DTO's list afterwards does not change the other; the NetworkInfoDto elements
            // themselves are still shared.
            List<NetworkInfoDto> list = upgradeDocInfoDto.getNetworkInfoList();
            // When the source list is null the setter is skipped, leaving whatever the new
            // CompareLibDto starts with.
            if ( list != null ) {
                compareLibDto.setNetworkInfoList( new ArrayList<NetworkInfoDto>( list ) );
            }

            return compareLibDto;
        }
    }

    @Override
    public List<CompareLibDto> convertCompareLibList(List<UpgradeDocInfoDto> upgradeDocInfoDtos) {
        // A null list gives null, while an empty list gives a new empty list.
        if ( upgradeDocInfoDtos == null ) {
            return null;
        }
        // Pre-sizing to the input size avoids regrowth; the output keeps input order and length,
        // one entry per element.
        List<CompareLibDto> list = new ArrayList<CompareLibDto>( upgradeDocInfoDtos.size() );
        for ( UpgradeDocInfoDto upgradeDocInfoDto : upgradeDocInfoDtos ) {
            list.add(upgradeDtoToCompareLibDto(upgradeDocInfoDto));
        }
        return list;
    }

    @Override
    public UpgradeDocInfoDto compareLibDtoToUpgradeDto(CompareLibDto compareLibDto) {
        // A null source gives null, which convertUpgradeLibList then stores as a null element.
        if (compareLibDto == null) {
            return null;
        }
        // The new DTO gets the same field set that the forward conversion copies, so fields such
        // as uniqueId, existence, selected, localVersion and onlineVersion keep the new object's
        // defaults after a round trip.
        UpgradeDocInfoDto upgradeDocInfoDto = new UpgradeDocInfoDto();
        upgradeDocInfoDto.setFavoritesId(compareLibDto.getFavoritesId());
        upgradeDocInfoDto.setProjectId(compareLibDto.getProjectId());
        upgradeDocInfoDto.setDocId(compareLibDto.getDocId());
        upgradeDocInfoDto.setLibId(compareLibDto.getLibId());
        upgradeDocInfoDto.setProductName(compareLibDto.getProductName());
        upgradeDocInfoDto.setProductVersion(compareLibDto.getProductVersion());
        upgradeDocInfoDto.setLibVersion(compareLibDto.getLibVersion());
        upgradeDocInfoDto.setLang(compareLibDto.getLang());
        upgradeDocInfoDto.setIssueDate(compareLibDto.getIssueDate());
        upgradeDocInfoDto.setHdxLibType(compareLibDto.getHdxLibType());
        upgradeDocInfoDto.setCustomerName(compareLibDto.getCustomerName());
        upgradeDocInfoDto.setAutoUpdateFromMe(compareLibDto.getAutoUpdateFromMe());
        upgradeDocInfoDto.setAutoUpdateToMe(compareLibDto.getAutoUpdateToMe());
        upgradeDocInfoDto.setLibName(compareLibDto.getLibName());
        upgradeDocInfoDto.setSize(compareLibDto.getSize());
        upgradeDocInfoDto.setDownloadUrl(compareLibDto.getDownloadUrl());
        upgradeDocInfoDto.setFileInZipPath(compareLibDto.getFileInZipPath());
        upgradeDocInfoDto.setBrowseUrl(compareLibDto.getBrowseUrl());
        upgradeDocInfoDto.setLibPlatFormType(compareLibDto.getLibPlatFormType());
        upgradeDocInfoDto.setUpgradeType(compareLibDto.getUpgradeType());
        // As in the forward direction, the list itself is copied but its elements are shared, and
        // a null list leaves the target unset.
        List<NetworkInfoDto> list = compareLibDto.getNetworkInfoList();
        if ( list != null ) {
            upgradeDocInfoDto.setNetworkInfoList( new ArrayList<NetworkInfoDto>( list ) );
        }
        return upgradeDocInfoDto;
    }

    @Override
    public List<UpgradeDocInfoDto> convertUpgradeLibList(List<CompareLibDto> upgradeDocInfoDtos) {
        if ( upgradeDocInfoDtos == null ) {
            return null;
        }
        // The result has the same length and order as the input, and a null element maps to a null
        // entry.
        List<UpgradeDocInfoDto> list = new ArrayList<UpgradeDocInfoDto>( upgradeDocInfoDtos.size() );
        for ( CompareLibDto upgradeDocInfoDto : upgradeDocInfoDtos ) {
            list.add( compareLibDtoToUpgradeDto( upgradeDocInfoDto ) );
        }
        return list;
    }
}
