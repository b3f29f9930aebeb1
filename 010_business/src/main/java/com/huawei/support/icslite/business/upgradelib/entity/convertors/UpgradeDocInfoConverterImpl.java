/*
 * Builds an UpgradeDocInfoDto from one of three sources: an HdxContentDo, an IcsContentDo or an
 * online LibInfoDto. Each method returns null for null input. Otherwise it creates a new DTO,
 * copies the source fields across, and calls doToDtoAfter as the last step so that hook sees the
 * fully populated object. The two content-record conversions fix the platform type to "HDX" or
 * "HWICS" and mark the document as existing. The online conversion takes the platform type from
 * its source and leaves existence at its default of false. Fields a source does not supply stay at
 * the DTO defaults: null, or an empty string for size.
 */
package com.huawei.support.icslite.business.upgradelib.entity.convertors;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icslite.business.common.dto.NetworkInfoDto;
import com.huawei.support.icslite.business.onlinelib.dto.LibInfoDto;
import com.huawei.support.icslite.business.upgradelib.entity.dto.UpgradeDocInfoDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档库转换类——默认实现方法
 */
public class UpgradeDocInfoConverterImpl implements UpgradeDocInfoConverter {
    @Override
    public UpgradeDocInfoDto hdxContentDoToUpgradeDocInfoDto(HdxContentDo hdxContentDo) {
        if (hdxContentDo == null) {
            return null;
        }

        UpgradeDocInfoDto upgradeDocInfoDto = new UpgradeDocInfoDto();

        upgradeDocInfoDto.setProductVersion(hdxContentDo.getProductV());
        upgradeDocInfoDto.setLibVersion(hdxContentDo.getLibV());
        // Only the HDX conversion fills hdxLibType, customerName and the two auto-update flags,
        // while the ICS conversion fills projectId and upgradeType instead.
        upgradeDocInfoDto.setHdxLibType(hdxContentDo.getLibType());
        upgradeDocInfoDto.setDocId(hdxContentDo.getDocId());
        upgradeDocInfoDto.setLibId(hdxContentDo.getLibId());
        upgradeDocInfoDto.setProductName(hdxContentDo.getProductName());
        upgradeDocInfoDto.setLang(hdxContentDo.getLang());
        upgradeDocInfoDto.setIssueDate(hdxContentDo.getIssueDate());
        upgradeDocInfoDto.setCustomerName(hdxContentDo.getCustomerName());
        upgradeDocInfoDto.setAutoUpdateFromMe(hdxContentDo.getAutoUpdateFromMe());
        upgradeDocInfoDto.setAutoUpdateToMe(hdxContentDo.getAutoUpdateToMe());
        upgradeDocInfoDto.setLibName(hdxContentDo.getLibName());
        // The platform name must match what setUniqueId and hashCode in UpgradeDocInfoDto test
        // for; any other value leaves uniqueId unset and makes the hash 0.
        upgradeDocInfoDto.setLibPlatFormType("HDX".intern());
        upgradeDocInfoDto.setExistence(Boolean.TRUE);

        // 调用其他操作
        doToDtoAfter(upgradeDocInfoDto);

        return upgradeDocInfoDto;
    }

    @Override
    public UpgradeDocInfoDto icsContentDoToUpgradeDocInfoDto(IcsContentDo icsContentDo) {
        if (icsContentDo == null) {
            return null;
        }

        UpgradeDocInfoDto upgradeDocInfoDto = new UpgradeDocInfoDto();

        upgradeDocInfoDto.setProductVersion(icsContentDo.getProductV());
        upgradeDocInfoDto.setLibVersion(icsContentDo.getLibV());
        // ICS records carry projectId, which setUniqueId needs for the HWICS id together with lang
        // and issueDate.
        upgradeDocInfoDto.setProjectId(icsContentDo.getProjectid());
        upgradeDocInfoDto.setDocId(icsContentDo.getDocId());
        upgradeDocInfoDto.setLibId(icsContentDo.getLibId());
        upgradeDocInfoDto.setProductName(icsContentDo.getProductName());
        upgradeDocInfoDto.setLang(icsContentDo.getLang());
        upgradeDocInfoDto.setIssueDate(icsContentDo.getIssueDate());
        upgradeDocInfoDto.setLibName(icsContentDo.getLibName());
        upgradeDocInfoDto.setUpgradeType(icsContentDo.getUpgradeType());
        upgradeDocInfoDto.setLibPlatFormType("HWICS".intern());
        upgradeDocInfoDto.setExistence(Boolean.TRUE);

        // 调用其他操作
        doToDtoAfter(upgradeDocInfoDto);
        return upgradeDocInfoDto;
    }

    @Override
    public UpgradeDocInfoDto onlineLibInfoToUpgradeDocInfoDto(LibInfoDto libInfoDto) {
        if (libInfoDto == null) {
            return null;
        }

        UpgradeDocInfoDto upgradeDocInfoDto = new UpgradeDocInfoDto();

        // Unlike the other two conversions, the platform type comes from the source, so the id and
        // hash branches in UpgradeDocInfoDto apply only if getType returns "HDX" or "HWICS" in
        // some letter case.
        upgradeDocInfoDto.setLibPlatFormType(libInfoDto.getType());
        // A null size becomes "0MB" rather than the DTO's default empty string, so a library with
        // no reported size shows as "0MB".
        if (libInfoDto.getSize() != null) {
            upgradeDocInfoDto.setSize(libInfoDto.getSize());
        } else {
            upgradeDocInfoDto.setSize("0MB");
        }

        upgradeDocInfoDto.setHdxLibType(libInfoDto.getLibType());
        upgradeDocInfoDto.setFileInZipPath(libInfoDto.getFilePath());
        upgradeDocInfoDto.setProjectId(libInfoDto.getProjectId());
        upgradeDocInfoDto.setLibId(libInfoDto.getLibId());
        upgradeDocInfoDto.setProductName(libInfoDto.getProductName());
        upgradeDocInfoDto.setProductVersion(libInfoDto.getProductVersion());
        upgradeDocInfoDto.setLibVersion(libInfoDto.getLibVersion());
        upgradeDocInfoDto.setLocalVersion(libInfoDto.getLocalVersion());
        upgradeDocInfoDto.setOnlineVersion(libInfoDto.getOnlineVersion());
        upgradeDocInfoDto.setLang(libInfoDto.getLang());
        upgradeDocInfoDto.setIssueDate(libInfoDto.getIssueDate());
        upgradeDocInfoDto.setCustomerName(libInfoDto.getCustomerName());
        upgradeDocInfoDto.setAutoUpdateFromMe(libInfoDto.getAutoUpdateFromMe());
        upgradeDocInfoDto.setAutoUpdateToMe(libInfoDto.getAutoUpdateToMe());
        upgradeDocInfoDto.setLibName(libInfoDto.getLibName());
        upgradeDocInfoDto.setDownloadUrl(libInfoDto.getDownloadUrl());
        upgradeDocInfoDto.setBrowseUrl(libInfoDto.getBrowseUrl());
        upgradeDocInfoDto.setUpgradeType(libInfoDto.getUpgradeType());
        List<NetworkInfoDto> list = libInfoDto.getNetworkInfoList(); // 文件网络详情
        // The list is copied into a new ArrayList, so adding or removing entries on either side
        // later does not affect the other, though the NetworkInfoDto elements are shared; a null
        // list leaves networkInfoList null.
        if (list != null) {
            upgradeDocInfoDto.setNetworkInfoList(new ArrayList<>(list));
        }

        // 调用其他操作
        doToDtoAfter(upgradeDocInfoDto);

        return upgradeDocInfoDto;
    }
}
