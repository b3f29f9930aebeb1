/*
 * Maps a software file entity to its view object in one direction, copying matching properties and
 * filling statusMsg by looking the integer status up in the VerifyStatusEnum status map through
 * addStatusMsg.
 */
package com.huawei.support.icslite.business.softwaremanage.converter;

import com.huawei.support.icslite.business.softwaremanage.enums.VerifyStatusEnum;
import com.huawei.support.icslite.business.softwaremanage.vo.SoftwareManageFileVo;
import com.huawei.support.icslite.download.dto.SoftwareManageFileDo;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Named;
import org.mapstruct.factory.Mappers;

@Mapper
public interface SoftwareManageFileConverter {
    SoftwareManageFileConverter INSTANCE = Mappers.getMapper(SoftwareManageFileConverter.class);

    /**
     * 转换方法
     *
     * @param softwareManageFileDo softwareManageFileDo
     * @return softwareManageFileVo softwareManageFileVo
     */
    @Mapping(target = "statusMsg", source = "status", qualifiedByName = "addStatusMsg")
    SoftwareManageFileVo convertDoToVo(SoftwareManageFileDo softwareManageFileDo);

    /**
     * 添加状态信息
     *
     * @param status 状态
     * @return statusMsg 状态信息
     */
    @Named("addStatusMsg")
    default String addStatusMsg(int status) {
        // A status with no entry in the map gives null, so statusMsg stays null rather than
        // failing.
        return VerifyStatusEnum.getStatusMap().get(status);
    }

}
