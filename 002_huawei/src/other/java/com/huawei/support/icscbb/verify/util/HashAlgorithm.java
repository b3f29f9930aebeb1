/*
 * Maps each supported digest to a name, an output length in bytes, an ASN.1 object identifier and
 * a prebuilt AlgorithmIdentifier, and computes digests with the matching BouncyCastle engine. of()
 * finds a constant by its OID, and createDigest() returns a new engine on each call. Both hash
 * methods get their own engine from it, so no digest state is shared between calls.
 */
package com.huawei.support.icscbb.verify.util;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

public enum HashAlgorithm {
    /**
     * The last argument adds an explicit DER NULL parameter to the algorithm identifier; only
     * SHA-1 is built that way, and the other constants carry no parameters.
     */
    SHA1("SHA-1", 20, OIWObjectIdentifiers.idSHA1, true),
    SHA256("SHA-256", 32, NISTObjectIdentifiers.id_sha256, false),
    SHA384("SHA-384", 48, NISTObjectIdentifiers.id_sha384, false),
    SHA512("SHA-512", 64, NISTObjectIdentifiers.id_sha512, false),
    SM3("SM3", 32, GMObjectIdentifiers.sm3, false);

    /**
     * Output length in bytes; hash() sizes its result from the engine's digest size, not from this
     * field.
     */
    private final int hashSize;
    private final String hashName;
    private final ASN1ObjectIdentifier oid;
    private final AlgorithmIdentifier algId;

    HashAlgorithm(String hashName, int hashSize, ASN1ObjectIdentifier oid, boolean withNullParams) {
        this.hashSize = hashSize;
        this.hashName = hashName;
        this.oid = oid;
        this.algId = withNullParams ? new AlgorithmIdentifier(oid, DERNull.INSTANCE) : new AlgorithmIdentifier(oid);
    }

    /**
     * Linear search over all constants by OID equality; an unknown or null OID raises
     * IllegalArgumentException instead of returning null.
     */
    public static HashAlgorithm of(ASN1ObjectIdentifier value) {
        for (HashAlgorithm algorithm : values()) {
            if (algorithm.oid.equals(value)) {
                return algorithm;
            }
        }

        throw new IllegalArgumentException("unknown ASN1ObjectIdentifier value");
    }

    public int getHashSize() {
        return hashSize;
    }

    public String getHashName() {
        return hashName;
    }

    public ASN1ObjectIdentifier getOid() {
        return oid;
    }

    public AlgorithmIdentifier getAlgId() {
        return algId;
    }

    /**
     * Hashes the whole array in one update; a null array fails when its length is read.
     */
    public byte[] hash(byte[] content) {
        Digest digest = createDigest();
        digest.update(content, 0, content.length);
        byte[] res = new byte[digest.getDigestSize()];
        digest.doFinal(res, 0);
        return res;
    }

    /**
     * Reads in 4096-byte chunks until end of stream, skipping zero-length reads; the stream is
     * left open for the caller to close.
     */
    public byte[] hash(InputStream contentStream) throws IOException {
        Digest digest = createDigest();
        byte[] buffer = new byte[4096];
        int readed;
        while ((readed = contentStream.read(buffer)) != (-1)) {
            if (readed > 0) {
                digest.update(buffer, 0, readed);
            }
        }
        byte[] messageDigest = new byte[digest.getDigestSize()];
        digest.doFinal(messageDigest, 0);
        return messageDigest;
    }

    public Digest createDigest() {
        switch (this) {
            case SHA1:
                return new SHA1Digest();
            case SHA256:
                return new SHA256Digest();
            case SHA384:
                return new SHA384Digest();
            case SHA512:
                return new SHA512Digest();
            case SM3:
                return new SM3Digest();
            // The switch has a case for every constant, so this branch runs only if a constant is
            // added without a matching case.
            default:
                // should not reach here.
                throw new IllegalStateException("should not reach here");
        }
    }
}
