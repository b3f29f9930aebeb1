package com.huawei.support.icscbb.adapter.encryption.service;

/**
 * 
 * Data Security service
 * 
 */
public interface DataSecurity {
    /**
     * 
     * Is encryption environment state normal
     * 
     * @return true if normal, otherwise false
     */
    boolean isNormalEnv();

    /**
     * Encrypt sensitive data
     * 
     * @param domainId
     * @param plaint
     * @return encrypted text
     */
    byte[] encrypt(int domainId, String plaint);

    /**
     * decrypt sensitive data
     * 
     * @param domainId
     * @param encrypt
     * @return decrypted text
     */
    String decrpy(int domainId, byte[] encrypt);

    /**
     * reEncrypt sensitive data
     * 
     * @param domainId
     * @param encrypt
     * @return reEncrypted data
     */
    byte[] reEncrypt(int domainId, byte[] encrypt);

    /**
     * generate HmacSha256 from input
     * 
     * @param domainId
     * @param plaint
     * @return hmac
     */
    byte[] hmac(int domainId, byte[] plaint);

    /**
     * verify Hmac
     * 
     * @param domainId
     * @param plaint
     * @param hmac
     * @return validation result
     */
    boolean isHmacVerify(int domainId, byte[] plaint, byte[] hmac);

    /**
     * get key status code
     * 
     * @param domainId
     * @return key status code
     */
    String getKeyStatusCode(int domainId);
}
