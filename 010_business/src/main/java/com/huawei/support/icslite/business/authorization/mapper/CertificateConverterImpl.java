/*
 * Hand-written implementation of CertificateConverter that copies the four fields between entity
 * and DTO, passing the certificate and private key through the interface's DPAPI decode or encode
 * defaults. A null input returns null in both directions.
 */
package com.huawei.support.icslite.business.authorization.mapper;

import com.huawei.support.icslite.business.authorization.dto.CertificateDto;
import com.huawei.support.icslite.certificate.dto.CertificateDo;

/**
 * CertificateConverter模仿mapStruct自动生成的实现
 *
 */
public class CertificateConverterImpl implements CertificateConverter {
    @Override
    public CertificateDto convertDoToDto(CertificateDo certificateDo) {
        // Null passes through, so getCertificateDto can treat a missing database row as absent.
        if (certificateDo == null) {
            return null;
        }

        CertificateDto certificateDto = new CertificateDto();

        certificateDto.setCertificate(decodeByDpApi(certificateDo.getCertificate()));
        certificateDto.setPrivateKey(decodeByDpApi(certificateDo.getPrivateKey()));
        // Id and last-change time are copied unchanged, unlike the two secret fields.
        certificateDto.setId(certificateDo.getId());
        certificateDto.setLastModifyTime(certificateDo.getLastModifyTime());

        return certificateDto;
    }

    @Override
    public CertificateDo convertDtoToDo(CertificateDto certificateDto) {
        if (certificateDto == null) {
            return null;
        }

        CertificateDo certificateDo = new CertificateDo();

        // Each secret field is encrypted on its own before the entity goes to storage.
        certificateDo.setCertificate(encodeByDpApi(certificateDto.getCertificate()));
        certificateDo.setPrivateKey(encodeByDpApi(certificateDto.getPrivateKey()));
        certificateDo.setId(certificateDto.getId());
        certificateDo.setLastModifyTime(certificateDto.getLastModifyTime());

        return certificateDo;
    }
}
