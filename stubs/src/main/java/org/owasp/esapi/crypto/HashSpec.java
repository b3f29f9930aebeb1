// Stand-in for the hash parameters of a modified ESAPI (no published ESAPI has them): data, salt, algorithm, iterations.
package org.owasp.esapi.crypto;

/**
 * What to hash and how.
 */
public class HashSpec {
    private final byte[] data;

    private final byte[] salt;

    private final String algorithm;

    private final int iterations;

    public HashSpec(byte[] data, byte[] salt, String algorithm, int iterations) {
        this.data = data;
        this.salt = salt;
        this.algorithm = algorithm;
        this.iterations = iterations;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getSalt() {
        return salt;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public int getIterations() {
        return iterations;
    }
}
