// Stand-in for the BouncyCastle randomizer of a modified ESAPI (no published ESAPI has it): an ESAPI Randomizer over a BouncyCastle SP 800-90A CTR-DRBG (AES-256).
package org.owasp.esapi.reference;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.UUID;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.prng.SP800SecureRandomBuilder;
import org.owasp.esapi.EncoderConstants;
import org.owasp.esapi.Randomizer;

/**
 * Randomizer whose numbers come from a BouncyCastle CTR-DRBG seeded by the platform SecureRandom.
 */
public final class BcStrongRandomizer implements Randomizer {
    private static final int CIPHER_LEN = 256;

    private static final int ENTROPY_BITS_REQUIRED = 384;

    private static volatile BcStrongRandomizer instance;

    private final SecureRandom secureRandom;

    private BcStrongRandomizer() {
        secureRandom = new SP800SecureRandomBuilder(new SecureRandom(), false)
                .setEntropyBitsRequired(ENTROPY_BITS_REQUIRED)
                .buildCTR(AESEngine.newInstance(), CIPHER_LEN, null, false);
    }

    /**
     * the shared instance (ESAPI also calls this when configured as ESAPI.Randomizer)
     *
     * @return the randomizer
     */
    public static Randomizer getInstance() {
        if (instance == null) {
            synchronized (BcStrongRandomizer.class) {
                if (instance == null) {
                    instance = new BcStrongRandomizer();
                }
            }
        }
        return instance;
    }

    @Override
    public String getRandomString(int length, char[] characterSet) {
        if (length < 1 || characterSet == null || characterSet.length < 2) {
            throw new IllegalArgumentException("Length must be positive and the character set hold two characters or more.");
        }
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(characterSet[secureRandom.nextInt(characterSet.length)]);
        }
        return sb.toString();
    }

    @Override
    public boolean getRandomBoolean() {
        return secureRandom.nextBoolean();
    }

    @Override
    public int getRandomInteger(int min, int max) {
        // min inclusive, max exclusive
        return min + secureRandom.nextInt(max - min);
    }

    @Override
    public long getRandomLong() {
        return secureRandom.nextLong();
    }

    @Override
    public float getRandomReal(float min, float max) {
        return secureRandom.nextFloat() * (max - min) + min;
    }

    @Override
    public String getRandomFilename(String extension) {
        return getRandomString(12, EncoderConstants.CHAR_ALPHANUMERICS) + "." + extension;
    }

    @Override
    public String getRandomGUID() {
        ByteBuffer buffer = ByteBuffer.wrap(getRandomBytes(16));
        long most = (buffer.getLong() & ~0xF000L) | 0x4000L;
        long least = (buffer.getLong() & 0x3FFFFFFFFFFFFFFFL) | 0x8000000000000000L;
        return new UUID(most, least).toString();
    }

    @Override
    public byte[] getRandomBytes(int length) {
        byte[] bytes = new byte[length];
        secureRandom.nextBytes(bytes);
        return bytes;
    }
}
