/*
 * Checks a detached OpenPGP signature file against a software file with Bouncy Castle and returns
 * true only when the signature verifies. verify calls obtainSignatureData, which registers the BC
 * provider, loads the two built-in public key blocks into the shared key-ID map through
 * getKeyBytes and initPublicKey, and then parses the signature list, unwrapping it from a
 * compressed packet if needed. verify then looks up the first signature's key ID in that map and
 * streams the software file through the signature in 32 KB chunks. Blank paths, a missing
 * signature list, an unknown key and read or PGP errors all end in false. One shared instance is
 * handed out through a lazily loaded holder class.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

public class PGPVerifyServiceImpl implements PGPVerifyService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(PGPVerifyServiceImpl.class);

    /**
     * Maps a key ID to its public key. initPublicKey fills it and verify reads it. Putting the
     * same key ID again replaces the entry, so reloading the same key blocks leaves the map
     * unchanged.
     */
    private Map<Long, PGPPublicKey> PGP_PUBLIC_KEY_MAP = new ConcurrentHashMap<>();

    private PGPVerifyServiceImpl(){
    }

    /**
     * The JVM initialises this holder class, and so builds INSTANCE, only on the first getInstance
     * call, and does it once even when several threads call at the same time.
     */
    private static class PGPVerifyServiceHandlerHolder {
        private static final PGPVerifyServiceImpl INSTANCE = new PGPVerifyServiceImpl();
    }

    public static PGPVerifyServiceImpl getInstance() {
        return PGPVerifyServiceHandlerHolder.INSTANCE;
    }

    @Override
    public boolean verify(String signatureFilePath, String softwareFilePath) {
        if(StringUtils.isAnyBlank(signatureFilePath, softwareFilePath)){
            return false;
        }
        // The software file is opened before the signature is parsed, so a missing software file
        // fails with an IOException, which is logged and returns false.
        try(FileInputStream softwareFile = new FileInputStream(softwareFilePath)) {
            PGPSignatureList signatureList = obtainSignatureData(signatureFilePath);
            if (signatureList == null || signatureList.size() <= 0) {
                return false;
            }
            //取出其中一条签名比对即可
            PGPSignature signature = signatureList.get(0);
            // The map is filled inside obtainSignatureData, so this lookup only works after that
            // call. A signature from a key not in the built-in blocks gives false.
            PGPPublicKey publicKey = PGP_PUBLIC_KEY_MAP.get(signature.getKeyID());
            if(publicKey == null){
                return false;
            }
            // init signature object (ready for verification)
            signature.init(new JcaPGPContentVerifierBuilderProvider().setProvider("BC"), publicKey);
            byte[] buffer = new byte[32*1024];
            int readIndex = -1;
            //signature update
            while ((readIndex = softwareFile.read(buffer)) != -1) {
                signature.update(buffer, 0, readIndex);
            }
            return signature.verify();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"PGPVerifyService failed to read the file.",e);
        }catch (PGPException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"PGPVerifyService the source file or signature file is incorrect.",e);
        }
        return false;
    }

    /**
     * 初始化公钥
     * @param key 公钥字节数据
     * @throws IOException
     * @throws PGPException
     */
    private void initPublicKey(byte[] key) throws IOException, PGPException {
        // Null or empty input leaves the map unchanged.
        if(key == null || key.length == 0){
            return ;
        }
        try (InputStream inputStream = new ByteArrayInputStream(key)) {
            // getDecoderStream detects ASCII armor and decodes it, so the armored text from
            // getKeyBytes parses as binary key rings.
            PGPPublicKeyRingCollection pgpPubRingCollection = new PGPPublicKeyRingCollection(
                    PGPUtil.getDecoderStream(inputStream),
                    new JcaKeyFingerprintCalculator());
            Iterator<PGPPublicKeyRing> iterator = pgpPubRingCollection.getKeyRings();
            PGPPublicKeyRing pgpPublicKeys;
            PGPPublicKey pgpPublicKey;
            while (iterator.hasNext()) {
                pgpPublicKeys = iterator.next();
                if (pgpPublicKeys == null) {
                    continue;
                }
                // Only the primary key of each ring is stored, so verify finds a signature only
                // when its key ID matches a primary key.
                pgpPublicKey = pgpPublicKeys.getPublicKey();
                if (pgpPublicKeys != null) {
                    PGP_PUBLIC_KEY_MAP.put(pgpPublicKey.getKeyID(), pgpPublicKey);
                }
            }
        }
    }

    private PGPSignatureList obtainSignatureData(String signatureFilePath) throws IOException, PGPException {
        // verify initialises the signature with the provider named "BC", so the provider is added
        // here if it is not already registered.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        //添加公钥，如果签名文件和公钥不匹配，则验证返回false
        initPublicKey(getKeyBytes(PGPVerifyConstants.PGP_KEYS_CONTENT.toString()));
        initPublicKey(getKeyBytes(PGPVerifyConstants.PGP_KEYS_ECC_CONTENT.toString()));

        try (FileInputStream signatureFileIn = new FileInputStream(signatureFilePath);
             InputStream signatureIn = PGPUtil.getDecoderStream(signatureFileIn)) {
            PGPObjectFactory pgpFactory = new PGPObjectFactory(PGPUtil.getDecoderStream(signatureIn),
                    new JcaKeyFingerprintCalculator());
            // A null first object means the stream held no packets, and the method returns null.
            Object keyList = pgpFactory.nextObject();
            if (keyList == null) {
                return null;
            }
            Object tempSignatureList = keyList;
            //一般签名文件，都会进行压缩，从压缩包中拿出签名列表，进行校验
            if (tempSignatureList instanceof PGPCompressedData) {
                PGPCompressedData pgpCompressedData = (PGPCompressedData) keyList;
                pgpFactory = new PGPObjectFactory(pgpCompressedData.getDataStream(),
                        new JcaKeyFingerprintCalculator());
                tempSignatureList = pgpFactory.nextObject();
            }
            // Any other object type falls through and returns null, which verify treats as a
            // failure.
            if (tempSignatureList instanceof PGPSignatureList) {
                return (PGPSignatureList) tempSignatureList;
            }
        }
        return null;
    }

    /**
     * 拼接公钥块并获取其字节数据
     * @param content 公钥内容
     * @return 公钥字节数据
     */
    private byte[] getKeyBytes(String content) {
        StringBuilder builder = new StringBuilder();
        // The stored content is the bare key body, so it is wrapped in armor header and footer
        // lines, each ending with the platform line separator, so that the decoder recognises it.
        builder.append("-----BEGIN PGP PUBLIC KEY BLOCK-----" + System.lineSeparator());
        builder.append(content + System.lineSeparator());
        builder.append("-----END PGP PUBLIC KEY BLOCK-----");
        String key = builder.toString();
        return key.getBytes(StandardCharsets.UTF_8);

    }
}
