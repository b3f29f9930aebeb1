package com.huawei.springframework.security.web.csrf;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.prng.SP800SecureRandomBuilder;

/**
 * BcRandomBuild
 */
public class BcRandomBuild {
    /** The cipher length.*/
    private static final int CIPHER_LEN = 256;

    /** The entropy bits required.*/
    private static final int ENTROPY_BITS_REQUIRED = 384;

    /**
     * Build BouncyCastle SecureRandom
     *
     * @return the SecureRandom
     * @throws NoSuchAlgorithmException The exception of NoSuchAlgorithmException
     */
    public SecureRandom buildBcSecureRandom() throws NoSuchAlgorithmException {
        // Throws NoSuchAlgorithmException when no strong algorithm is configured, and may block
        // while gathering entropy.
        SecureRandom source = SecureRandom.getInstanceStrong();
        BlockCipher cipher = new AESEngine();
        // Builds an AES-256 CTR DRBG seeded from the strong source with 384 bits of entropy. No
        // nonce is given.
        return new SP800SecureRandomBuilder(source, true)
                .setEntropyBitsRequired(ENTROPY_BITS_REQUIRED)
                .buildCTR(cipher, CIPHER_LEN, null, false);
    }
}
