/*
 * Maps five digest OIDs (SHA-1, SHA-256, SHA-384, SHA-512 and SM3) to prototype Digest objects,
 * and hands out DigestCalculator instances for them. get reads only the OID from the caller's
 * AlgorithmIdentifier, copies the matching prototype through Memoable, and wraps the copy in a
 * CmsDigestCalculator. Bytes written to that calculator's output stream go one at a time through
 * ContentStream into the copied digest. getDigest then finishes the digest and returns the hash.
 */
package com.huawei.support.icscbb.verify.util;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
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
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Memoable;

public class DigestAlgorithmCalculator implements DigestCalculatorProvider {
    /**
     * This provider keeps one Digest object per OID for its whole life, and every calculator that
     * get returns for that OID writes into its own copy of that object.
     */
    private final Map<ASN1ObjectIdentifier, Digest> digestAlgorithmMap;

    public DigestAlgorithmCalculator() {
        // The prototypes put here are never updated, so each Memoable copy taken in get starts
        // from an empty digest state.
        this.digestAlgorithmMap = new HashMap<>();
        this.digestAlgorithmMap.put(OIWObjectIdentifiers.idSHA1, new SHA1Digest());
        this.digestAlgorithmMap.put(NISTObjectIdentifiers.id_sha256, new SHA256Digest());
        this.digestAlgorithmMap.put(NISTObjectIdentifiers.id_sha384, new SHA384Digest());
        this.digestAlgorithmMap.put(NISTObjectIdentifiers.id_sha512, new SHA512Digest());
        this.digestAlgorithmMap.put(GMObjectIdentifiers.sm3, new SM3Digest());
    }

    /**
     * description: <write digest algorithm to calculate hash value.>
     */
    private static class ContentStream extends OutputStream {
        /**
         * This is the calculator's own digest copy, not a prototype from the map, so updating it
         * never affects other calculators.
         */
        private Digest digestAlgo;

        public ContentStream(Digest digestAlgorithm) {
            this.digestAlgo = digestAlgorithm;
        }

        @Override
        public void write(int value) {
            // OutputStream's inherited write(byte[], int, int) loops over this method, so array
            // writes also reach the digest, one byte per call.
            this.digestAlgo.update((byte) value);
        }
    }

    /**
     * description: <digest algo, for signature verifications.>
     */
    private static class CmsDigestCalculator implements DigestCalculator {
        private AlgorithmIdentifier algorithmId;
        /**
         * Every stream from getOutputStream feeds this one digest, so bytes written through
         * several streams go into a single running hash.
         */
        private Digest digestAlgo;

        public CmsDigestCalculator(final AlgorithmIdentifier algorithm, Digest digestAlgorithm) {
            this.algorithmId = algorithm;
            this.digestAlgo = digestAlgorithm;
        }

        @Override
        public AlgorithmIdentifier getAlgorithmIdentifier() {
            return this.algorithmId;
        }

        @Override
        public OutputStream getOutputStream() {
            // A new stream is made on each call but is not buffered, so nothing needs flushing
            // before getDigest.
            return new ContentStream(this.digestAlgo);
        }

        @Override
        public byte[] getDigest() {
            // The result length comes from the digest itself, for example 32 bytes for SHA-256 or
            // SM3 and 64 for SHA-512.
            byte[] digestValue = new byte[this.digestAlgo.getDigestSize()];
            // Bouncy Castle's doFinal resets the digest, so calling getDigest again without new
            // input returns the hash of empty input.
            this.digestAlgo.doFinal(digestValue, 0);
            return digestValue;
        }
    }

    /**
     * description: <get digest algo.>
     */
    @Override
    public DigestCalculator get(final AlgorithmIdentifier algorithm) throws OperatorCreationException {
        // Only the OID is used for the lookup, so a SHA-1 identifier with or without NULL
        // parameters finds the same digest.
        Digest digestAlgo = this.digestAlgorithmMap.get(algorithm.getAlgorithm());
        if (digestAlgo == null) {
            throw new OperatorCreationException("cannot recognize digest algorithm.");
        }
        // The calculator returns the caller's full AlgorithmIdentifier, parameters included. The
        // cast works because the Bouncy Castle digest classes stored in the map implement
        // Memoable.
        return new CmsDigestCalculator(algorithm, (Digest) ((Memoable) digestAlgo).copy());
    }
}
