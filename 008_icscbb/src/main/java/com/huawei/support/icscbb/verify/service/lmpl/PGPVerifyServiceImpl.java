/*
 * Verifies a detached PGP signature file against a software file using two public keys embedded as
 * armored text. verify opens the software file, then obtainSignatureData registers the Bouncy
 * Castle provider if needed, loads both keys into a static map keyed by key ID, and parses the
 * signature file. verify then picks the key by the first signature's key ID and streams the
 * software bytes into the signature. IO and PGP errors are logged and reported as false.
 */
package com.huawei.support.icscbb.verify.service.lmpl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.verify.constant.PGPVerifyConstants;
import com.huawei.support.icscbb.verify.service.PGPVerifyService;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import org.springframework.lang.Nullable;

/**
 * PGP Verification Service
 */
public class PGPVerifyServiceImpl implements PGPVerifyService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(
            PGPVerifyServiceImpl.class);

    /**
     * Shared by all calls and threads and refilled on each call; putting the same key ID again
     * replaces its entry, so repeated loads keep one entry per key ID.
     */
    private static final Map<Long, PGPPublicKey> PGP_PUBLIC_KEY_MAP = new ConcurrentHashMap<>();

    private PGPVerifyServiceImpl() {
    }

    /**
     * Holder of the lazily created singleton instance
     */
    private static class PGPVerifyServiceHandlerHolder {
        /**
         * Created on the first getInstance call when the holder class is initialised, which the
         * JVM does once.
         */
        private static final PGPVerifyServiceImpl INSTANCE = new PGPVerifyServiceImpl();

    }

    public static PGPVerifyServiceImpl getInstance() {
        return PGPVerifyServiceHandlerHolder.INSTANCE;
    }

    /**
     * Verification signature file
     *
     * @param signatureFilePath Verify signature documents
     * @param softwareFilePath software path
     * @return boolean
     */
    @Override
    public boolean verify(String signatureFilePath, String softwareFilePath) {
        if (StringUtils.isAnyBlank(signatureFilePath, softwareFilePath)) {
            return false;
        }
        // The software file is opened before the signature is parsed, so a missing software path
        // ends in an IOException and false before any keys are loaded.
        try (FileInputStream softwareFile = new FileInputStream(softwareFilePath)) {
            PGPSignatureList signatureList = obtainSignatureData(signatureFilePath);
            // A null list covers an empty signature file and a first packet that is not a
            // signature list.
            if (signatureList == null || signatureList.size() <= 0) {
                // No signature found in the signature file
                return false;
            }
            // Only the first signature is checked; any others in the list are ignored.
            PGPSignature signature = signatureList.get(0);
            // A signature made with any key other than the embedded ones finds no entry and
            // returns false without reading the software file.
            PGPPublicKey publicKey = PGP_PUBLIC_KEY_MAP.get(signature.getKeyID());
            if (publicKey == null) {
                // Certificate does not match
                return false;
            }
            // Uses the "BC" provider that obtainSignatureData registered earlier in this same
            // call, so the two steps must stay in this order.
            signature.init(new JcaPGPContentVerifierBuilderProvider()
                    .setProvider(PGPVerifyConstants.BC), publicKey);
            final byte[] buffer = new byte[PGPVerifyConstants.BYTE_BUFFER_LENGTH];
            int readIndex;
            // read may return fewer bytes than the buffer holds, so only readIndex bytes are fed
            // in; a 70000-byte file goes in as 32768, 32768 and 4464 bytes.
            while ((readIndex = softwareFile.read(buffer)) != -1) {
                signature.update(buffer, 0, readIndex);
            }
            return signature.verify();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "PGPVerifyService failed to read the file.", e);
        } catch (PGPException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "PGPVerifyService the source file or signature "
                    + "file is incorrect.", e);
        }
        return false;
    }

    /**
     * Initialize the public key
     *
     * @param key key
     * @throws IOException  IO exception
     * @throws PGPException PGP Exception
     */
    private void initPublicKey(final byte[] key)
            throws IOException, PGPException {
        // Null or empty input leaves the map unchanged.
        if (key == null || key.length == 0) {
            return;
        }
        try (InputStream inputStream = new ByteArrayInputStream(key)) {
            // getDecoderStream accepts armored or binary key data, so the armored bytes from
            // getKeyBytes are parsed directly.
            PGPPublicKeyRingCollection pgpPubRingCollection = new PGPPublicKeyRingCollection(
                    PGPUtil.getDecoderStream(inputStream), new JcaKeyFingerprintCalculator());
            Iterator<PGPPublicKeyRing> iterator = pgpPubRingCollection.getKeyRings();
            while (iterator.hasNext()) {
                PGPPublicKeyRing pgpPublicKeys = iterator.next();
                if (pgpPublicKeys == null) {
                    continue;
                }
                // Only each ring's master key is stored, so a signature made by a subkey of these
                // rings finds no map entry.
                PGPPublicKey pgpPublicKey = pgpPublicKeys.getPublicKey();
                if (pgpPublicKeys != null) {
                    PGP_PUBLIC_KEY_MAP.put(pgpPublicKey.getKeyID(), pgpPublicKey);
                }
            }
        }
    }

    /**
     * Obtain Signature Data
     *
     * @return PGPSignatureList
     */
    @Nullable
    private PGPSignatureList obtainSignatureData(String signatureFilePath)
            throws IOException, PGPException {
        // Security.addProvider registers the provider for the whole JVM; checking by name first
        // keeps later calls from adding it again.
        if (Security.getProvider(PGPVerifyConstants.BC) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        // Both embedded keys are parsed again on every call, and each parse overwrites the map
        // entries for the same key IDs.
        initPublicKey(getKeyBytes(PGPVerifyConstants.PGP_KEYS_CONTENT.toString()));
        initPublicKey(getKeyBytes(PGPVerifyConstants.PGP_KEYS_ECC_CONTENT.toString()));
        PGPSignatureList signatureList = null;
        try (FileInputStream signatureFileIn = new FileInputStream(signatureFilePath)) {
            try (InputStream signatureIn = PGPUtil.getDecoderStream(signatureFileIn)) {
                PGPObjectFactory pgpFactory = new PGPObjectFactory(
                        PGPUtil.getDecoderStream(signatureIn), new JcaKeyFingerprintCalculator());
                // Only the first object in the signature file is read; null means the file held no
                // PGP packet.
                Object keyList = pgpFactory.nextObject();
                if (keyList == null) {
                    return null;
                }
                Object tempSignatureList = keyList;
                // A compressed signature file wraps the list, so the first object of the
                // decompressed stream is read in its place.
                if (keyList instanceof PGPCompressedData) {
                    PGPCompressedData pgpCompressedData = (PGPCompressedData) keyList;
                    pgpFactory = new PGPObjectFactory(pgpCompressedData.getDataStream(),
                            new JcaKeyFingerprintCalculator());
                    tempSignatureList = pgpFactory.nextObject();
                }
                // Any other packet type leaves signatureList null, which verify treats as no
                // signature.
                if (tempSignatureList instanceof PGPSignatureList) {
                    signatureList = (PGPSignatureList) tempSignatureList;
                }
            }
            return signatureList;
        }
    }

    /**
     * Get verification key
     *
     * @return byte[]
     */
    private byte[] getKeyBytes(String content) {
        StringBuilder builder = new StringBuilder();
        builder.append(PGPVerifyConstants.PGP_KEYS_HEAD + System.lineSeparator());
        // The content constants begin with a line separator, so an empty line follows the header
        // line, which marks where the armor headers end and the base64 body starts.
        builder.append(content + System.lineSeparator());
        builder.append(PGPVerifyConstants.PGP_KEYS_TAIL);
        String key = builder.toString();
        return key.getBytes(StandardCharsets.UTF_8);
    }
}
