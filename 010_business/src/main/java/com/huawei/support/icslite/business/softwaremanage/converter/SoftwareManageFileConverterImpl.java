/*
 * Builds a SoftwareManageFileVo from a SoftwareManageFileDo, copying id, name, path, verifyTime,
 * status and typeValue and deriving statusMsg from status.
 */
package com.huawei.support.icslite.business.softwaremanage.converter;

import com.huawei.support.icslite.business.softwaremanage.vo.SoftwareManageFileVo;
import com.huawei.support.icslite.download.dto.SoftwareManageFileDo;

/**
 * 软件管理模块-SoftwareManageFileConverterImpl
 *
 */
public class SoftwareManageFileConverterImpl implements SoftwareManageFileConverter {
    @Override
    public SoftwareManageFileVo convertDoToVo(SoftwareManageFileDo softwareManageFileDo) {
        // A null entity yields a null view object, so addStatusMsg is not reached for missing
        // data.
        if ( softwareManageFileDo == null ) {
            return null;
        }

        SoftwareManageFileVo softwareManageFileVo = new SoftwareManageFileVo();

        // getStatus is read twice, once for the message and once for the raw code, so the view
        // carries both forms.
        softwareManageFileVo.setStatusMsg( addStatusMsg( softwareManageFileDo.getStatus() ) );
        softwareManageFileVo.setId( softwareManageFileDo.getId() );
        softwareManageFileVo.setName( softwareManageFileDo.getName() );
        softwareManageFileVo.setPath( softwareManageFileDo.getPath() );
        softwareManageFileVo.setVerifyTime( softwareManageFileDo.getVerifyTime() );
        softwareManageFileVo.setStatus( softwareManageFileDo.getStatus() );
        softwareManageFileVo.setTypeValue( softwareManageFileDo.getTypeValue() );

        return softwareManageFileVo;
    }
}
