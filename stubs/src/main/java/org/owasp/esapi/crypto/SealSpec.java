// Stand-in for the seal parameters of a modified ESAPI (no published ESAPI has them): data, expiry, signing key, secret key.
package org.owasp.esapi.crypto;

import java.security.PrivateKey;

import javax.crypto.SecretKey;

/**
 * What to seal, until when, signed with which private key and encrypted with which secret key.
 */
public class SealSpec {
    private final byte[] data;

    private final long expiration;

    private final PrivateKey signPrvKey;

    private final SecretKey key;

    public SealSpec(byte[] data, long expiration, PrivateKey signPrvKey, SecretKey key) {
        this.data = data;
        this.expiration = expiration;
        this.signPrvKey = signPrvKey;
        this.key = key;
    }

    public byte[] getData() {
        return data;
    }

    public long getExpiration() {
        return expiration;
    }

    public PrivateKey getSignPrvKey() {
        return signPrvKey;
    }

    public SecretKey getKey() {
        return key;
    }
}
