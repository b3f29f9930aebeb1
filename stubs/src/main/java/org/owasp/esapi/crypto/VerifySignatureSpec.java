// Stand-in for the signature-check parameters of a modified ESAPI (no published ESAPI has them).
package org.owasp.esapi.crypto;

import java.security.PublicKey;

/**
 * A signature, the signed data, the public key and the signature algorithm (null: the configured one).
 */
public class VerifySignatureSpec {
    private final byte[] signature;

    private final byte[] data;

    private final PublicKey pubKey;

    private final String signAlgorithm;

    public VerifySignatureSpec(byte[] signature, byte[] data, PublicKey pubKey, String signAlgorithm) {
        this.signature = signature;
        this.data = data;
        this.pubKey = pubKey;
        this.signAlgorithm = signAlgorithm;
    }

    public byte[] getSignature() {
        return signature;
    }

    public byte[] getData() {
        return data;
    }

    public PublicKey getPubKey() {
        return pubKey;
    }

    public String getSignAlgorithm() {
        return signAlgorithm;
    }
}
