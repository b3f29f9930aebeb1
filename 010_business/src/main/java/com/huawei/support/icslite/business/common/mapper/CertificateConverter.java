/*
 * Maps between CertificateDo and CertificateDto, protecting the certificate and privateKey fields
 * with DPAPI. Going to the Do, each of these fields is encrypted and then Base64-encoded. Going to
 * the Dto, each field is Base64-decoded and then decrypted. All other fields are matched by name.
 * INSTANCE is obtained through Mappers.getMapper, which loads the implementing class.
 */
package com.huawei.support.icslite.business.common.mapper;

import com.alibaba.excel.util.StringUtils;
import com.huawei.support.icscbb.adapter.encryption.factory.DataSecurityHandlerFactory;
import com.huawei.support.icslite.business.common.dto.CertificateDto;
import com.huawei.support.icslite.certificate.dto.CertificateDo;

import org.apache.commons.codec.binary.Base64;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.factory.Mappers;

@Mapper
public interface CertificateConverter {

    /**
     * Encryption and decryption both pass this key id, so they must stay equal for stored values
     * to decrypt.
     */
    int ENCRYPTION_DOMAIN_KEY_ID = 5;
    CertificateConverter INSTANCE = Mappers.getMapper(CertificateConverter.class);

    /**
     * CertificateDo转CertificateDto
     *
     * @param certificateDo CertificateDo
     * @return CertificateDto
     */
    @Mappings({
            // qualifiedByName picks the default method marked with the matching @Named value
            // instead of a plain copy.
            @Mapping(source = "certificate", target = "certificate", qualifiedByName = "decodeByDpApi"),
            @Mapping(source = "privateKey", target = "privateKey", qualifiedByName = "decodeByDpApi"),
    })
    CertificateDto convertDoToDto(CertificateDo certificateDo);

    /**
     * CertificateDto转CertificateDo
     *
     * @param certificateDto CertificateDto
     * @return CertificateDo
     */
    @Mappings({
            @Mapping(source = "certificate", target = "certificate", qualifiedByName = "encodeByDpApi"),
            @Mapping(source = "privateKey", target = "privateKey", qualifiedByName = "encodeByDpApi"),
    })
    CertificateDo convertDtoToDo(CertificateDto certificateDto);

    /**
     * dpapi加密
     *
     * @param originEncpt 原字符串
     * @return 加密字符串
     */
    @Named("encodeByDpApi")
    default String encodeByDpApi(String originEncpt) {
        // Encryption returns raw bytes, so Base64 turns them into a String the Do can hold.
        final byte[] rawData =
                DataSecurityHandlerFactory.getInstance("DPAPI").encrypt(ENCRYPTION_DOMAIN_KEY_ID, originEncpt);
        return Base64.encodeBase64String(rawData);
    }

    /**
     * dpapi解密
     *
     * @param encrypti 加密字符串
     * @return 解密字符串
     */
    @Named("decodeByDpApi")
    default String decodeByDpApi(String encrypti) {
        // A null or blank value skips decryption, so an empty stored field maps to "" rather than
        // null.
        if (StringUtils.isBlank(encrypti)) {
            return "";
        }
        // Reverses encodeByDpApi: Base64-decode first, then decrypt with the same key id.
        return DataSecurityHandlerFactory.getInstance("DPAPI").
                decrpy(ENCRYPTION_DOMAIN_KEY_ID, Base64.decodeBase64(encrypti));
    }

}
