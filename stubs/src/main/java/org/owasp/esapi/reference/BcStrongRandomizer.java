// Stand-in for the BouncyCastle randomizer of a modified ESAPI (no published ESAPI has it): random strings from a BouncyCastle SP 800-90A CTR-DRBG (AES-256).
package org.owasp.esapi.reference;

import java.security.SecureRandom;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.prng.SP800SecureRandomBuilder;

/**
 * Randomizer whose numbers come from a BouncyCastle CTR-DRBG seeded by the platform SecureRandom.
 */
public final class BcStrongRandomizer {
    private static final int CIPHER_LEN = 256;

    private static final int ENTROPY_BITS_REQUIRED = 384;

    private static final BcStrongRandomizer INSTANCE = new BcStrongRandomizer();

    private final SecureRandom secureRandom;

    private BcStrongRandomizer() {
        secureRandom = new SP800SecureRandomBuilder(new SecureRandom(), false)
                .setEntropyBitsRequired(ENTROPY_BITS_REQUIRED)
                .buildCTR(AESEngine.newInstance(), CIPHER_LEN, null, false);
    }

    public static BcStrongRandomizer getInstance() {
        return INSTANCE;
    }

    public String getRandomString(int length, char[] characterSet) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(characterSet[secureRandom.nextInt(characterSet.length)]);
        }
        return sb.toString();
    }
}
