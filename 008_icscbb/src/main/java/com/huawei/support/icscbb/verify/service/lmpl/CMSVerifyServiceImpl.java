/*
 * Checks CMS signatures against a root certificate built into the code, and reports the outcome as
 * a status string or as a boolean. Each verify call builds a new CMSVerify, gives it the PEM bytes
 * from getCrtBytes and its own inputs, then runs its verify. Checked exceptions are logged and
 * turned into a failure result instead of being thrown. No state is kept between calls.
 */
package com.huawei.support.icscbb.verify.service.lmpl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.LibVerifyDto;
import com.huawei.support.icscbb.verify.constant.CMSVerifyConstants;
import com.huawei.support.icscbb.verify.service.CMSVerifyService;
import com.huawei.support.icscbb.verify.util.CMSVerify;
import com.huawei.support.icscbb.verify.util.SignatureType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.jce.provider.AnnotatedException;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;

/**
 * CMS verification service
 */
public class CMSVerifyServiceImpl implements CMSVerifyService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(
            CMSVerifyServiceImpl.class);

    /**
     * Private, so the holder's INSTANCE is the only object and callers go through getInstance.
     */
    private CMSVerifyServiceImpl() {
    }

    /**
     * Holder of the lazily created singleton instance
     */
    private static class CMSVerifyServiceHandlerHolder {
        /**
         * The holder class is initialised on the first getInstance call, so this instance is
         * created then; JVM class-initialisation rules create it once even under concurrent calls.
         */
        private static final CMSVerifyServiceImpl INSTANCE = new CMSVerifyServiceImpl();

    }

    public static CMSVerifyServiceImpl getInstance() {
        return CMSVerifyServiceHandlerHolder.INSTANCE;
    }

    /**
     * Verify CMS signature
     *
     * @param libVerifyDto Verification parameters
     * @return String
     */
    @Override
    public String verify(LibVerifyDto libVerifyDto) {
        // A missing or non-regular path, such as a directory, returns "None" before any verifier
        // work, which is distinct from the "Failed" given for a bad signature.
        File file = FileUtils.getFile(libVerifyDto.getFilePath());
        if (file == null || !file.isFile()) {
            return "None";
        }
        CMSVerify cmsVerify = new CMSVerify();
        cmsVerify.addCrlFile(libVerifyDto.getCrlFilePath());
        cmsVerify.addCrtData(getCrtBytes());
        try (FileInputStream inputStream = new FileInputStream(file)) {
            // The signed content is the file's bytes from offset 0 up to the DTO's end index, and
            // the signature bytes come separately from the DTO. The stream is closed when this
            // block exits, so verify runs inside it.
            cmsVerify.setSrcInputStream(inputStream, 0L,
                    libVerifyDto.getLibFileEndIndex());
            cmsVerify.setSigData(libVerifyDto.getSigDataBytes());
            // Only this overload passes the purpose OID and a CRL path; the file-path overload
            // sets neither.
            cmsVerify.addExpectedPurposeId(CMSVerifyConstants.OID);
            return cmsVerify.verify()
                    ? "Success" : "Failed";
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Failed to read the file.", e);
            // Read errors are the only failure with their own status string; each exception caught
            // below is logged and then falls through to the final "Failed".
            return "IOException";
        } catch (GeneralSecurityException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "The CRL file or root certificate is incorrect.", e);
        } catch (AnnotatedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Failed to read the CRL file.", e);
        } catch (CMSException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "The source file or signature file is incorrect.", e);
        } catch (OperatorCreationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "OperatorCreationException.", e);
        } catch (TSPException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "TSPException.", e);
        }
        return "Failed";
    }

    /**
     * Get CRT file
     *
     * @return byte[]
     */
    private byte[] getCrtBytes() {
        // Builds the PEM text from the header line, the base64 body and the footer, joined by the
        // platform line separator, then encodes it as UTF-8. A new array is returned on each call.
        StringBuffer builder = new StringBuffer();
        builder.append(CMSVerifyConstants.CERT_PEM_CONTENT_HEAD + System.lineSeparator());
        builder.append(CMSVerifyConstants.CERT_PEM_CONTENT + System.lineSeparator());
        builder.append(CMSVerifyConstants.CERT_PEM_CONTENT_TAIL);
        String content = builder.toString();
        return content.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Verification signature file
     *
     * @param signatureFilePath Verify signature documents
     * @param softwareFilePath software path
     * @return boolean
     */
    @Override
    public boolean verify(final String signatureFilePath, final String softwareFilePath) {
        // Null, empty or whitespace-only paths return false without touching either file.
        if (StringUtils.isAnyBlank(signatureFilePath, softwareFilePath)) {
            return false;
        }
        try {
            CMSVerify cmsVerify = new CMSVerify();
            cmsVerify.addCrtData(getCrtBytes());
            cmsVerify.setSigFile(signatureFilePath);
            cmsVerify.setSrcFile(softwareFilePath);
            // The whole source file is checked against a separate signature file using the release
            // signature type.
            cmsVerify.setSignatureType(SignatureType.RELEASE_SIGNATURE);
            return cmsVerify.verify();
        } catch (GeneralSecurityException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "The CRL file or root certificate is incorrect.", e);
        } catch (AnnotatedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Failed to read the CRL file.", e);
        } catch (CMSException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "The source file or signature file is incorrect.", e);
        } catch (TSPException | OperatorCreationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "TSPException | OperatorCreationException", e);
        }
        // Reached only after one of the caught exceptions has been logged.
        return false;
    }
}
