package com.huawei.his.xarmor.dm.algorithm.random;

import com.huawei.his.xarmor.dm.engine.random.RandomUtils;

import java.security.SecureRandom;

/**
 *  Title : DmSrand
 *  Description : Pseudo-Random Number Class
 */
public class DmSrand extends AbstractDmRand {

    /** Generated Pseudo-Random Class PRNG */
    private SecureRandom srnd = RandomUtils
            .getInstance().getFastRandom();
    /**
     * Seed bytes used to build the long seed
     */
    private byte[] rndVal;

    /**
     * Seed of the pseudo-random generator
     */
    private long seed;

    /**
     * Construction method, seeds the PRNG
     */
    public DmSrand() {
        resetSeedSrand();
    }

    /**
     * Initialized seed, using default generated seeds
     */
    private void resetSeedSrand() {

        // Take 8 seed bytes from the generator
        rndVal = srnd.generateSeed(8);

        // Combine long using 8 bytes of byte
        for (int i = 0; i < rndVal.length; i++) {
            // Byte i fills bits 8i to 8i+7, so the 8 bytes form one long in little-endian order.
            seed |= ((long) (rndVal[i] & 0xff)) << (i * 8);
        }
        // Reset Seed
        srnd.setSeed(seed);
    }

    /**
     * Reset seeds and reset pseudo-random number class
     */
    public void resetSeed() {
        // SecureRandom.setSeed supplements rather than replaces the existing seed, so a reset does
        // not make the output repeatable.
        resetSeedSrand();
    }

    @Override
    public int getNextInt() {
        return srnd.nextInt();
    }

    @Override
    public int getNextInt(int bound) {
        return srnd.nextInt(bound);
    }

    @Override
    public long getNextLong() {
        return srnd.nextLong();
    }

    @Override
    public long getNextLong(long bound) {
        // Bounds below Integer.MAX_VALUE use nextInt and give 0 to bound-1. Larger bounds scale a
        // double and give values below bound-1. bound must be positive, or nextInt throws
        // IllegalArgumentException.
        if (bound < Integer.MAX_VALUE) {
            return (long) srnd.nextInt((int) bound);
        }
        return (long) (srnd.nextDouble() * (bound - 1));
    }

    @Override
    public float getNextFloat() {
        return srnd.nextFloat();
    }

    @Override
    public double getNextDouble() {
        return srnd.nextDouble();
    }

    @Override
    public boolean getNextBoolean() {
        return srnd.nextBoolean();
    }

    @Override
    public void getNextBytes(byte[] bytes) {
        srnd.nextBytes(bytes);
    }

}
