/*
 * Implements OnlineQueryConverter by copying LibInfoDto fields into a new CompareLibDto and then
 * running the interface's after-mapping hook on it. The list method converts each element in order
 * and keeps the list size.
 */
package com.huawei.support.icslite.business.onlinelib.mapper;

import com.huawei.support.icslite.business.common.dto.NetworkInfoDto;
import com.huawei.support.icslite.business.onlinelib.dto.LibInfoDto;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;

import java.util.ArrayList;
import java.util.List;

/**
 * FileName: OnlineQueryConverterImpl
 * Description: OnlineQueryConverter 转换实现类
 *
 */
public class OnlineQueryConverterImpl implements OnlineQueryConverter {
    @Override
    public CompareLibDto onlineLibInfoToCompareLibDto(LibInfoDto libInfoDto) {
        // Null input returns null, and the hook does not run.
        if (libInfoDto == null) {
            return null;
        }
        CompareLibDto compareLibDto = new CompareLibDto();
        compareLibDto.setLibPlatFormType(libInfoDto.getType());
        // Only a null size gets the 0MB default; an empty or blank size string is copied
        // unchanged.
        if (libInfoDto.getSize() != null) {
            compareLibDto.setSize(libInfoDto.getSize());
        } else {
            compareLibDto.setSize("0MB");
        }
        compareLibDto.setHdxLibType(libInfoDto.getLibType());
        compareLibDto.setFileInZipPath(libInfoDto.getFilePath());
        compareLibDto.setProductVersion(libInfoDto.getProductVersion());
        compareLibDto.setProductName(libInfoDto.getProductName());
        compareLibDto.setIssueDate(libInfoDto.getIssueDate());
        compareLibDto.setLibId(libInfoDto.getLibId());
        compareLibDto.setLibVersion(libInfoDto.getLibVersion());
        compareLibDto.setLang(libInfoDto.getLang());
        compareLibDto.setAutoUpdateFromMe(libInfoDto.getAutoUpdateFromMe());
        compareLibDto.setAutoUpdateToMe(libInfoDto.getAutoUpdateToMe());
        compareLibDto.setCustomerName(libInfoDto.getCustomerName());
        compareLibDto.setUpgradeType(libInfoDto.getUpgradeType());
        compareLibDto.setLibName(libInfoDto.getLibName());
        compareLibDto.setProjectId(libInfoDto.getProjectId());
        compareLibDto.setDownloadUrl(libInfoDto.getDownloadUrl());
        compareLibDto.setBrowseUrl(libInfoDto.getBrowseUrl());
        // The network list is copied into a new ArrayList, so adding to or removing from either
        // list does not affect the other, but the NetworkInfoDto elements are shared; a null list
        // leaves the target's list unset.
        List<NetworkInfoDto> list = libInfoDto.getNetworkInfoList();
        if (list != null) {
            compareLibDto.setNetworkInfoList(new ArrayList<>(list));
        }
        // Must stay after the setters, because the hook reads the copied upgradeType and replaces
        // it with the common type when it is blank.
        libDtoToCompareAfter(compareLibDto);
        return compareLibDto;
    }

    @Override
    public List<CompareLibDto> convertCompareLibDtos(List<LibInfoDto> libInfoDtos) {
        if (libInfoDtos == null) {
            return null;
        }
        // Sized to the input; a null element maps to a null entry.
        List<CompareLibDto> list = new ArrayList<>(libInfoDtos.size());
        for (LibInfoDto libInfoDto : libInfoDtos) {
            list.add(onlineLibInfoToCompareLibDto(libInfoDto));
        }
        return list;
    }
}
