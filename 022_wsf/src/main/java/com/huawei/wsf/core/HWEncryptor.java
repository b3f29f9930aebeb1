package com.huawei.wsf.core;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Optional;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.crypto.CipherText;
import org.owasp.esapi.crypto.CipherTextSerializer;
import org.owasp.esapi.crypto.HashSpec;
import org.owasp.esapi.crypto.PlainText;
import org.owasp.esapi.crypto.SealSpec;
import org.owasp.esapi.crypto.VerifySignatureSpec;
import org.owasp.esapi.errors.EncryptionException;
import org.owasp.esapi.errors.IntegrityException;
import org.owasp.esapi.reference.crypto.KeyedEncryptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加密管理器
 */
public final class HWEncryptor {
    private static final Logger LOG = LoggerFactory.getLogger(HWEncryptor.class);

    private HWEncryptor() {
    }

    /**
     * get Hash String
     * 
     * @param plaintext string to get hash string
     * @param salt      random str
     * @return Hash String
     * @throws EncryptionException
     * 
     */
    public static String hash(String plaintext, String salt) throws EncryptionException {
        // Delegates to the ESAPI encryptor. The algorithm, and the iteration count where none is
        // given, come from its configuration.
        return ESAPI.encryptor().hash(plaintext, salt);
    }

    /**
     * get Hash String
     * 
     * @param plaintext  string to get hash string
     * @param salt       random str
     * @param iterations count
     * @return Hash String
     * @throws EncryptionException
     * 
     */
    public static String hash(String plaintext, String salt, int iterations) throws EncryptionException {
        return ESAPI.encryptor().hash(plaintext, salt, iterations);
    }

    /**
     * get Hash String
     * 
     * @param plaintext  string to get hash string
     * @param salt       random str
     * @param algorithm  algorithm
     * @param iterations count
     * @return Hash String
     * @throws EncryptionException
     * 
     */
    public static String hash(String plaintext, String salt, String algorithm, int iterations)
            throws EncryptionException {
        return KeyedEncryptor.getInstance().hash(plaintext, salt, algorithm, iterations);
    }

    /**
     * get Hash String
     * 
     * @param hashPojo HashSpec
     * @return Hash String bytes
     * @throws EncryptionException
     * 
     */
    public static byte[] hash(HashSpec hashPojo) throws EncryptionException {
        return KeyedEncryptor.getInstance().hash(hashPojo);
    }

    /**
     * get Hashed Password
     * 
     * @param password the password to hash
     * @param salt     the random str
     * @return Hashed Password String
     * 
     */
    public static String getHashedPassword(String password, byte[] salt) {
        // Uses 10000 iterations when the caller gives none.
        return getOptionalHashedPassword(password, salt, 10000).orElse(null);
    }

    /**
     * get Hashed Password
     * 
     * @param password the password to hash
     * @param salt     the random str bytes
     * @param iterCount iterations
     * @return Hashed Password String
     * 
     */
    public static String getHashedPassword(String password, byte[] salt, int iterCount) {
        return getOptionalHashedPassword(password, salt, iterCount).orElse(null);
    }

	/**
     * Get Hashed Password
     * 
     * @param password to hash
     * @param salt     random str bytes
     * @param iterCount iterations
     * @return Hashed Password String bytes
     * 
     */
    public static byte[] getHashedPassword(char[] password, byte[] salt, int iterCount) {
        return getOptionalHashedPassword(password, salt, iterCount).orElse(null);
    }


    /**
     * get Hashed Password
     * 
     * @param password  password to hash
     * @param salt      random str
     * @param iterCount iterations cntr
     * @return Hashed Password String bytes
     * 
     */
    private static Optional<byte[]> getOptionalHashedPassword(char[] password, byte[] salt, int iterCount) {
        try {
            // PBKDF2 with HMAC-SHA256 and a 256-bit key gives 32 bytes, returned as 44 Base64
            // bytes. PBEKeySpec throws NullPointerException for a null salt and
            // IllegalArgumentException for an empty salt or an iterCount below 1. Neither is
            // caught, so both reach the caller. The caller's char array is not cleared here.
            PBEKeySpec spec = new PBEKeySpec(password, salt, iterCount, 256);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");

            byte[] hashed = skf.generateSecret(spec).getEncoded();
            return hashed == null ? Optional.empty() : Optional.ofNullable(Base64.getEncoder().encode(hashed));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            // Only a missing algorithm or a rejected key spec becomes an empty result, and so null
            // from the public overloads.
            return Optional.empty();
        }
    }

    /**
     * get Hashed Password
     * 
     * @param password  password to hash
     * @param salt      random str
     * @param iterCount iterations cntr
     * @return Hashed Password String
     * 
     */
    private static Optional<String> getOptionalHashedPassword(String password, byte[] salt, int iterCount) {
        try {
            // A null password throws NullPointerException here, outside the caught exceptions.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterCount, 256);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");

            byte[] hashed = skf.generateSecret(spec).getEncoded();
            // MIME encoding inserts line breaks only after 76 characters. The 44-character result
            // of a 32-byte key stays on one line, matching the basic encoding of the char[]
            // overload.
            return hashed == null ? Optional.empty() : Optional.ofNullable(Base64.getMimeEncoder().encodeToString(hashed));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            return Optional.empty();
        }
    }

    /**
     * getSalt
     * 
     * @return byte array
     * 
     */
    public static byte[] getSalt() throws NoSuchAlgorithmException {
        // Sixteen bytes meets the 16-byte threshold checked in getSalt(int), so no warning is
        // logged.
        return getSalt(16);
    }

    /**
     * getSalt
     * 
     * @param size byte's length
     * @return byte array 
     * 
     */ 
    public static byte[] getSalt(int size) throws NoSuchAlgorithmException {
        // Smaller sizes are only logged; the requested number of bytes is still returned.
        if (size < 16) {
            LOG.info("[WSF_Api] The value is used to generate the salt value of the derived key algorithm.");
            LOG.warn("[WSF_Api] The value should be greater than or equal to 16.");
        }
        return HWRandomizer.getRandomBytes(size);
    }

    /**
     * get CipherText from Serialized String
     * 
     * @param serialized String
     * @return CipherText
     * @throws EncryptionException
     * @throws IOException
     * 
     */
    public static CipherText getCipherTextfromSerializedString(String serialized) throws EncryptionException, IOException {
        // Expects the unwrapped Base64 written by getSerializedCipherTextString. A null decode
        // result gives null rather than an exception.
        byte[] data = HWDecoder.decodeFromBase64(serialized);
        if (data == null) {
            return null;
        }
        return new CipherTextSerializer(data).asCipherText();
    }

    /**
     * get Serialized CipherText String
     * 
     * @param cipherText CipherText
     * @return Serialized Cipher Text String
     * 
     */
    public static String getSerializedCipherTextString(CipherText cipherText) {
        byte[] data = new CipherTextSerializer(cipherText).asSerializedByteArray();
        return HWEncoder.encodeForBase64(data, false);
    }

    /**
     * encrypt
     * 
     * @param key       加密密钥
     * @param plain     加密对象
     * @return CipherText
     * @throws EncryptionException
     * 
     */
    public static CipherText encrypt(SecretKey key, PlainText plain) throws EncryptionException {
        // Without xform, the transformation comes from the ESAPI configuration.
        return ESAPI.encryptor().encrypt(key, plain);
    }

    /**
     * encrypt
     * 
     * @param key       加密密钥
     * @param plain     加密对象
     * @param xform     对称加密算法
     * @return CipherText
     * @throws EncryptionException
     * 
     */
    public static CipherText encrypt(SecretKey key, PlainText plain, String xform) throws EncryptionException {
        return KeyedEncryptor.getInstance().encrypt(key, plain, xform);
    }

    /**
     * decrypt
     * 
     * @param key         生成明文的秘钥
     * @param ciphertext  密文
     * @return PlainText
     * @throws EncryptionException
     * @throws IllegalArgumentException
     * 
     */
    public static PlainText decrypt(SecretKey key, CipherText ciphertext) throws EncryptionException, IllegalArgumentException {
        // A null ciphertext gives an empty PlainText without calling ESAPI, so callers cannot tell
        // it from an encrypted empty string.
        if (ciphertext == null) {
            return new PlainText("");
        } else {
            return ESAPI.encryptor().decrypt(key, ciphertext);
        }
    }

    /**
     * sign
     * 
     * @param data   the string which needs signing
     * @param prvKey the secrete key
     * @return signed string
     * @throws EncryptionException
     * 
     */
    public static String sign(String data, PrivateKey prvKey) throws EncryptionException {
        // Signing, sealing and verification all delegate to the keyed ESAPI encryptor. The verify
        // methods return a boolean and declare no checked exceptions.
        return KeyedEncryptor.getInstance().sign(data, prvKey);
    }

    /**
     * digital signature
     * 
     * @param data   the byte array which needs signing
     * @param prvKey the secrete key
     * @return signed bytes
     * @throws EncryptionException
     * 
     */
    public static byte[] sign(byte[] data, PrivateKey prvKey) throws EncryptionException {
        return KeyedEncryptor.getInstance().sign(data, prvKey);
    }

    /**
     * digital signature
     * 
     * @param data          to sign
     * @param prvKey        the secrete key
     * @param signAlgorithm sigh algorithm
     * @return signed string
     * @throws EncryptionException
     * 
     */
    public static String sign(String data, PrivateKey prvKey, String signAlgorithm) throws EncryptionException {
        return KeyedEncryptor.getInstance().sign(data, prvKey, signAlgorithm);
    }

    /**
     * sign
     * 
     * @param data          to sign
     * @param prvKey        the secrete key
     * @param signAlgorithm sigh algorithm
     * @return signed bytes
     * @throws EncryptionException
     * 
     */
    public static byte[] sign(byte[] data, PrivateKey prvKey, String signAlgorithm) throws EncryptionException {
        return KeyedEncryptor.getInstance().sign(data, prvKey, signAlgorithm);
    }

    /**
     * verify Signature
     * 
     * @param signature to verify
     * @param data      the data
     * @param pubKey    the publick key
     * @return true if successfully verified
     * 
     */
    public static boolean verifySignature(String signature, String data, PublicKey pubKey) {
        return KeyedEncryptor.getInstance().verifySignature(signature, data, pubKey);
    }

    /**
     * verify Signature
     * 
     * @param signature     to verify
     * @param data          the data
     * @param pubKey        the publick key
     * @param signAlgorithm sign algm
     * @return true if successfully verified
     * 
     */
    public static boolean verifySignature(String signature, String data, PublicKey pubKey, String signAlgorithm) {
        return KeyedEncryptor.getInstance().verifySignature(signature, data, pubKey, signAlgorithm);
    }

    /**
     * verify Signature
     * 
     * @param verifySignaturePojo to verify
     * @return true if successfully verified
     * 
     */
    public static boolean verifySignature(VerifySignatureSpec verifySignaturePojo) {
        return KeyedEncryptor.getInstance().verifySignature(verifySignaturePojo);
    }

    /**
     * Seal String
     * 
     * @param data       Seal data
     * @param expiration expiration time
     * @param signPrvKey sign private key
     * @param key        key
     * @return sealed string
     * @throws IntegrityException
     * 
     */
    public static String seal(String data, long expiration, PrivateKey signPrvKey, SecretKey key)
            throws IntegrityException {
        // unseal and verifySeal need the matching public key and the same secret key to read this
        // value back.
        return KeyedEncryptor.getInstance().seal(data, expiration, signPrvKey, key);
    }

    /**
     * Seal
     * 
     * @param sealPojo
     * @return byte[]
     * @throws IntegrityException
     * 
     */
    public static byte[] seal(SealSpec sealPojo) throws IntegrityException {
        return KeyedEncryptor.getInstance().seal(sealPojo);
    }

    /**
     * Unseal String
     * 
     * @param seal       seal data
     * @param signPubKey pblic key
     * @param key        key
     * @return unsealed string
     * @throws EncryptionException
     * 
     */
    public static String unseal(String seal, PublicKey signPubKey, SecretKey key) throws EncryptionException {
        return KeyedEncryptor.getInstance().unseal(seal, signPubKey, key);
    }

    /**
     * Unseal String
     * 
     * @param seal       seal data
     * @param signPubKey pblic key
     * @param key        key
     * @return byte[]
     * @throws EncryptionException
     * 
     */
    public static byte[] unseal(byte[] seal, PublicKey signPubKey, SecretKey key) throws EncryptionException {
        return KeyedEncryptor.getInstance().unseal(seal, signPubKey, key);
    }

    /**
     * Verify Seal
     * 
     * @param seal       seal data
     * @param signPubKey public key
     * @param key        key
     * @return true if verify successfully
     * 
     */
    public static boolean verifySeal(String seal, PublicKey signPubKey, SecretKey key) {
        return KeyedEncryptor.getInstance().verifySeal(seal, signPubKey, key);
    }

    /**
     * Verify Seal
     * 
     * @param seal       seal data
     * @param signPubKey public key
     * @param key        key
     * @return true if verify successfully
     * 
     */
    public static boolean verifySeal(byte[] seal, PublicKey signPubKey, SecretKey key) {
        return KeyedEncryptor.getInstance().verifySeal(seal, signPubKey, key);
    }
}
