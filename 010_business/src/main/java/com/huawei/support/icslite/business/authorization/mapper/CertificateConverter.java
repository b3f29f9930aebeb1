/*
 * Maps certificate records between the stored entity and CertificateDto, encrypting the
 * certificate and private key on the way to storage and decrypting them on the way back.
 * Encryption goes through the DPAPI data-security handler under key id 5, and the ciphertext is
 * kept as Base64 text. MapStruct picks the two default methods through their @Named qualifiers,
 * and callers use the shared INSTANCE.
 */
package com.huawei.support.icslite.business.authorization.mapper;

import com.alibaba.excel.util.StringUtils;
import com.huawei.support.icscbb.adapter.encryption.factory.DataSecurityHandlerFactory;
import com.huawei.support.icslite.business.authorization.dto.CertificateDto;
import com.huawei.support.icslite.certificate.dto.CertificateDo;

import org.apache.commons.codec.binary.Base64;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.factory.Mappers;

/**
 * Certificate 实体Convertor
 *
 */
@Mapper
public interface CertificateConverter {

    /* 证书Dpapi加密key */
    int ENCRYPTION_DOMAIN_KEY_ID = 5;

    /**
     * Mappers.getMapper loads the class named after this interface with an Impl suffix, so
     * CertificateConverterImpl is what INSTANCE holds.
     */
    CertificateConverter INSTANCE = Mappers.getMapper(CertificateConverter.class);

    /**
     * 数据库实体数据转换成前端需要的数据
     *
     * @param certificateDo 数据库实体
     * @return certificateDto实体
     */
    @Mappings({
        // Stored values are Base64 ciphertext, so both secret fields go through decodeByDpApi
        // before callers see them.
        @Mapping(source = "certificate", target = "certificate", qualifiedByName = "decodeByDpApi"),
        @Mapping(source = "privateKey", target = "privateKey", qualifiedByName = "decodeByDpApi")
    })
    CertificateDto convertDoToDto(CertificateDo certificateDo);

    /**
     * 前端实体转换成数据库实体数据
     *
     * @param certificateDto certificateDto实体
     * @return 数据库实体
     */
    @Mappings({
        // Reverse direction: both secret fields are encrypted before the entity is persisted.
        @Mapping(source = "certificate", target = "certificate", qualifiedByName = "encodeByDpApi"),
        @Mapping(source = "privateKey", target = "privateKey", qualifiedByName = "encodeByDpApi")
    })
    CertificateDo convertDtoToDo(CertificateDto certificateDto);

    /**
     * dpapi 加密
     *
     * @param plainText 明文
     * @return 加密后的字符串，通过Base64编码
     */
    @Named("encodeByDpApi")
    default String encodeByDpApi(String plainText) {
        // Encryption and decryption both use ENCRYPTION_DOMAIN_KEY_ID, so a stored value is read
        // back under the same id it was written with.
        byte[] encrypt = DataSecurityHandlerFactory.getInstance("DPAPI").encrypt(ENCRYPTION_DOMAIN_KEY_ID, plainText);
        // Base64 turns the encrypted bytes into text so the entity can hold them as a String.
        return Base64.encodeBase64String(encrypt);
    }

    /**
     * dpapi 解密
     *
     * @param encodedText 加密字符串
     * @return 解密后的字符串
     */
    @Named("decodeByDpApi")
    default String decodeByDpApi(String encodedText) {
        // A null, empty or blank stored value gives an empty string without trying to decrypt;
        // getCertificateDto then sees a non-null certificate.
        if (StringUtils.isBlank(encodedText)) {
            return "";
        }
        // Reverses encodeByDpApi: Base64 is decoded to bytes first, then decrypted back to text.
        return DataSecurityHandlerFactory.getInstance("DPAPI").decrpy(ENCRYPTION_DOMAIN_KEY_ID,
            Base64.decodeBase64(encodedText));
    }
}
