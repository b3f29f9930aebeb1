/*
 * Implements CertificateConverter field by field. A null input returns null. The certificate and
 * privateKey fields pass through the interface's DPAPI default methods. The id and lastModifyTime
 * fields are copied unchanged in both directions.
 */
package com.huawei.support.icslite.business.common.mapper;

import com.huawei.support.icslite.business.common.dto.CertificateDto;
import com.huawei.support.icslite.certificate.dto.CertificateDo;

public class CertificateConverterImpl implements CertificateConverter {
    @Override
    public CertificateDto convertDoToDto(CertificateDo certificateDo) {
        if (certificateDo == null) {
            return null;
        }

        CertificateDto certificateDto = new CertificateDto();

        // Decryption happens here, so a blank stored value becomes an empty string.
        certificateDto.setCertificate(decodeByDpApi(certificateDo.getCertificate()));
        certificateDto.setPrivateKey(decodeByDpApi(certificateDo.getPrivateKey()));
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

        // Encrypted, Base64 text is what the Do stores.
        certificateDo.setCertificate(encodeByDpApi(certificateDto.getCertificate()));
        certificateDo.setPrivateKey(encodeByDpApi(certificateDto.getPrivateKey()));
        // Identity and timestamp are carried across untouched, so the record still matches its
        // stored row.
        certificateDo.setId(certificateDto.getId());
        certificateDo.setLastModifyTime(certificateDto.getLastModifyTime());

        return certificateDo;
    }
}
