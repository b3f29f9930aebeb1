/*
 * Lists the five supported hash algorithms with their output size in bytes, OID and a ready-built
 * AlgorithmIdentifier. of maps an OID back to its constant. Each hash call gets a new Bouncy
 * Castle digest from createDigest, so separate calls never share digest state. Bytes can be hashed
 * from an array or read in chunks from a stream.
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

/**
 * description:<hash algorithm.>
 */
public enum HashAlgorithm {
    /**
     * Only SHA-1 is marked for explicit NULL parameters in its AlgorithmIdentifier. The sizes
     * match each digest's output, for example 20 bytes for SHA-1.
     */
    SHA1("SHA-1", 20, OIWObjectIdentifiers.idSHA1, true),
    SHA256("SHA-256", 32, NISTObjectIdentifiers.id_sha256, false),
    SHA384("SHA-384", 48, NISTObjectIdentifiers.id_sha384, false),
    SHA512("SHA-512", 64, NISTObjectIdentifiers.id_sha512, false),
    SM3("SM3", 32, GMObjectIdentifiers.sm3, false);

    private final int hashSize;
    private final String hashName;
    private final ASN1ObjectIdentifier oid;
    private final AlgorithmIdentifier algId;

    HashAlgorithm(String hashName, int hashSize, ASN1ObjectIdentifier oid, boolean withNullParams) {
        this.hashSize = hashSize;
        this.hashName = hashName;
        this.oid = oid;

        if (withNullParams) { // sha-1 need null params.
            this.algId = new AlgorithmIdentifier(oid, DERNull.INSTANCE);
        } else {
            this.algId = new AlgorithmIdentifier(oid);
        }
    }

    public static HashAlgorithm of(ASN1ObjectIdentifier value) {
        // This is a linear search over the five constants. A null or unknown OID matches none of
        // them and ends in the IllegalArgumentException.
        for (HashAlgorithm algorithm : HashAlgorithm.values()) {
            if (algorithm.oid.equals(value)) {
                return algorithm;
            }
        }

        throw new IllegalArgumentException("unknown ASN1ObjectIdentifier value");
    }

    public int getHashSize() {
        return this.hashSize;
    }

    public String getHashName() {
        return this.hashName;
    }

    public ASN1ObjectIdentifier getOid() {
        return this.oid;
    }

    public AlgorithmIdentifier getAlgId() {
        return this.algId;
    }

    /**
     * description:<get bytes hash.>
     */
    public byte[] hash(byte[] content) {
        Digest digest = this.createDigest();
        digest.update(content, 0, content.length);
        // The output is sized from the digest, not from hashSize, although the two agree for each
        // constant.
        byte[] res = new byte[digest.getDigestSize()];
        digest.doFinal(res, 0);
        return res;
    }

    /**
     * description:<get stream hash.>
     */
    public byte[] hash(InputStream contentStream) throws IOException {
        Digest digest = this.createDigest();
        // Input is read in 4096-byte chunks until end of stream. A read that returns 0 adds
        // nothing to the hash.
        byte[] buffer = new byte[4096];
        int readed;
        // The stream is not closed here, so the caller still owns it.
        while ((readed = contentStream.read(buffer)) != -1) {
            if (readed > 0) {
                digest.update(buffer, 0, readed);
            }
        }

        byte[] messageDigest = new byte[digest.getDigestSize()];
        digest.doFinal(messageDigest, 0);
        return messageDigest;
    }

    /**
     * description:<create digest by hash algorithm.>
     */
    public Digest createDigest() {
        return switch (this) {
            case SHA1 -> new SHA1Digest();
            case SHA256 -> new SHA256Digest();
            case SHA384 -> new SHA384Digest();
            case SHA512 -> new SHA512Digest();
            case SM3 -> new SM3Digest();
            // Each constant has its own case, so this branch is reached only if a constant is
            // added without a matching digest.
            default -> throw new IllegalStateException("should not reach here");
        };
    }
}
