package com.huawei.support.icslite.upgrade.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.upgrade.constant.UpgradeAtomConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * sha 256 coding
 */
public class GetFileSha256 {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(GetFileSha256.class);

    private static final int BUFFER_SIZE = 1024;

    /**
     * private constructor
     */
    private GetFileSha256() {

    }

    /**
     * check sha 256 coding
     * 
     * @param softwarePackageShaCode expected sha 256 code
     * @param downloadsPath path of the downloaded file
     * @return "20" if the code matches, otherwise "40"
     */
    public static String checkSha256Code(String softwarePackageShaCode, String downloadsPath) {
        File downloadsPathFile = FileUtils.getFile(downloadsPath);
        // A missing or zero-length file fails the check without being hashed.
        if (downloadsPathFile.exists() && 0 < downloadsPathFile.length()) {
            String downloadsPathSha = getFileSha(downloadsPathFile);
            // The comparison ignores case because getHash returns lowercase hex while the expected
            // code may be uppercase.
            if (StringUtils.equalsIgnoreCase(softwarePackageShaCode, downloadsPathSha)) {
                return UpgradeAtomConstants.UPGRADE_STATE_SUCCESS;
            }
        }

        CodeCCUtils.INSTANCE.errorLog(LOG, "Check sha 256 code fail,the file path is {0}.", downloadsPath);
        return UpgradeAtomConstants.UPGRADE_STATE_FAILED;
    }

    /**
     * Get sha 256 hash string
     * 
     * @param file
     *            file
     * @return hash string
     */
    private static String getFileSha(File file) {
        return getHash(file, "SHA-256");
    }

    /**
     * get {@code file} hash
     * 
     * @param file
     *            File to generate hash
     * @param shaType
     *            Digest algorithm
     * @return lower case hex hash, or an empty string on failure
     */
    private static String getHash(File file, String shaType) {
        String result = null;
        try (BufferedInputStream fis = new BufferedInputStream(FileUtils.openInputStream(file))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            MessageDigest md = MessageDigest.getInstance(shaType);
            // read returns -1 at end of stream and never 0 for this non-empty buffer, so the loop
            // ends only at end of stream.
            int numRead = fis.read(buffer);
            while (numRead > 0) {
                md.update(buffer, 0, numRead);
                numRead = fis.read(buffer);
            }
            // The adapter yields uppercase hex, 64 characters for SHA-256.
            result = new HexBinaryAdapter().marshal(md.digest());
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "SHA-256 IO error.", e);
        } catch (NoSuchAlgorithmException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "SHA-256 error.", e);
        }
        // result is still null when either exception was caught, so failures come back as an empty
        // string.
        if (StringUtils.isBlank(result)) {
            return StringUtils.EMPTY;
        }
        // Locale.ENGLISH keeps the case mapping of the hex letters independent of the default
        // locale.
        return result.toLowerCase(Locale.ENGLISH);
    }
}
