/*
 * Holds one process-wide SecureRandom, an AES counter-mode DRBG from BouncyCastle seeded by a
 * platform entropy source. The first getInstance call initialises the holder class, which runs the
 * constructor once. The constructor picks the entropy source and builds the DRBG into the static
 * fastRandom, and getFastRandom returns that same object to every caller.
 */
package com.huawei.his.xarmor.dm.engine.random;

import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.prng.SP800SecureRandomBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * secureRandom util
 *
 */
public class RandomUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(RandomUtils.class);
    private static final String NATIVE_PRNG_NONBLOCKING = "NativePRNGNonBlocking";
    private static final String NATIVE_PRNG_BLOCKING = "NativePRNGBlocking";
    private static final String SECURITY_RANDOM_SWITCHES = "dm.sdk.security.random.switches";
    private static final String SYS_MODE = "Linux";
    private static final String DEFAULT_FALSE = "false";
    private static final boolean FORCE_RESEED = false;
    private static final boolean PREDICTION_RESISTANT = false;
    private static final byte[] NONCE = null;
    private static final int CIPHER_SIZE = 256;
    private static final int ENTROPY_BITS_REQUIRED_SIZE = 384;

    /**
     * Set only by the constructor, so reading it before getInstance has run yields null.
     */
    private static SecureRandom fastRandom = null;

    private static class RandomUtilHolder {
        public static final RandomUtils INSTANCE = new RandomUtils();
    }

    public static RandomUtils getInstance() {
        return RandomUtils.RandomUtilHolder.INSTANCE;
    }

    private RandomUtils() {
        SecureRandom blockingRandom = null;
        try {
            // On Linux the switch chooses between the blocking and the non-blocking native source;
            // other systems use the platform's strong source. If the chosen algorithm is missing,
            // the error is only logged and a null source goes to the builder.
            if (isLinux()) {
                if (isSecRandomSwitchOn()) {
                    blockingRandom = SecureRandom.getInstance(NATIVE_PRNG_BLOCKING);
                } else {
                    blockingRandom = SecureRandom.getInstance(NATIVE_PRNG_NONBLOCKING);
                }
            } else {
                blockingRandom = SecureRandom.getInstanceStrong();
            }
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            LOGGER.error("noSuchAlgorithmException exception : ", noSuchAlgorithmException);
        }

        BlockCipher cipher = AESEngine.newInstance();
        // The DRBG uses AES with a 256-bit key, asks for 384 entropy bits, and runs with no nonce,
        // no prediction resistance and no forced reseed.
        fastRandom = new SP800SecureRandomBuilder(blockingRandom, PREDICTION_RESISTANT)
            .setEntropyBitsRequired(ENTROPY_BITS_REQUIRED_SIZE).buildCTR(cipher, CIPHER_SIZE, NONCE, FORCE_RESEED);
        // reseed
        fastRandom.nextInt();
    }

    private boolean isSecRandomSwitchOn() {
        // Read from a system property or environment variable with a default of false; only the
        // text true, in any case, turns it on.
        return Boolean.parseBoolean(CommonUtils.getSystemPropertyOrEnvVar(SECURITY_RANDOM_SWITCHES, DEFAULT_FALSE));
    }

    private boolean isLinux() {
        return SYS_MODE.equalsIgnoreCase(System.getProperty("os.name"));
    }

    public SecureRandom getFastRandom() {
        return fastRandom;
    }
}
