/*
 * Reads certificates, CRLs and signature bytes from files or byte arrays, refusing inputs over
 * 2,000,000 bytes. Signature input is tried as PEM first and falls back to the raw bytes. All
 * certificate and CRL parsing goes through one lazily created X.509 CertificateFactory for the
 * configured provider, under the class lock. A CRL buffer may hold CRLs and certificates one after
 * another. Each object is tried as a CRL, and on failure the stream is rewound and it is parsed as
 * a certificate. Self-issued certificates are dropped, and the results can be converted into
 * Bouncy Castle holder objects.
 */
package com.huawei.support.icscbb.verify.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.AnnotatedException;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

public final class FileToX509 {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(FileToX509.class);
    private static final String CLOSE_BYTE_FAILED_STRING = "Close byte array failed.";
    private static final String CERT_STANDARD = "X.509";
    /**
     * The checks use ">", so an input of exactly 2,000,000 bytes is still accepted.
     */
    private static final long FILE_LIMIT = 2000000L;
    /**
     * This value is read only when the factory is first built, so changing it after the first
     * parse does not change the provider in use.
     */
    private static String currentProvider = "BC";
    private static CertificateFactory crtFactory = null;

    /**
     * description: <FileToX509 should not be instantiated.>
     */
    private FileToX509()  {}

    /**
     * description: <get certificate factory instance>
     */
    private static synchronized CertificateFactory getCrtFactory() throws CertificateException, NoSuchProviderException {
        // Static synchronized methods lock on the class, so the factory is created at most once.
        if (FileToX509.crtFactory == null) {
            FileToX509.crtFactory = CertificateFactory.getInstance(FileToX509.CERT_STANDARD, FileToX509.currentProvider);
        }
        return FileToX509.crtFactory;
    }

    /**
     * description: <the size of the file to be sent does not exceed the upper limit 2M.>
     */
    private static void checkFileSize(String fileName) throws AnnotatedException {
        File file = new File(fileName);

        // A missing file passes this check. The later open then fails with an IOException, which
        // each caller handles in its own way.
        if (file.exists() && file.length() > FILE_LIMIT) {
            throw new AnnotatedException("The file size exceeds the upper limit.");
        }
    }

    /**
     * description: <read PEM form certs>
     */
    public static byte[] readPEM(String filename) throws AnnotatedException {
        checkFileSize(filename);
        try (
            InputStream ins = Files.newInputStream(Paths.get(filename));
            InputStreamReader inReader = new InputStreamReader(ins, Charset.defaultCharset());
            PemReader pemReader = new PemReader(inReader)
        ) {
            // Only the first PEM block is returned. Input with no PEM header makes readPemObject
            // return null, and this gives an empty array.
            PemObject obj = pemReader.readPemObject();
            return  obj == null ? new byte[0] : obj.getContent();
        } catch (IOException e) {
            // An I/O failure, including a missing file, is logged and gives an empty array instead
            // of an exception.
            CodeCCUtils.INSTANCE.errorLog(LOG, CLOSE_BYTE_FAILED_STRING, e);
        }

        return new byte[0];
    }

    /**
     * description: <read PEM form certs>
     */
    public static byte[] readPEM(byte[] data) throws AnnotatedException {
        // A null array is rejected with the same message as oversized data.
        if (data == null || data.length > FILE_LIMIT) {
            throw new AnnotatedException("The sig data size exceeds the upper limit.");
        }

        try (ByteArrayInputStream bais = new ByteArrayInputStream(data); PemReader pemReader = new PemReader(new InputStreamReader(bais, Charset.defaultCharset()))) {
            PemObject obj = pemReader.readPemObject();
            return  obj == null ? new byte[0] : obj.getContent();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, CLOSE_BYTE_FAILED_STRING, e);
        }

        return new byte[0];
    }

    /**
     * description: <read signature file.>
     */
    public static byte[] readSigFile(String sigFile) throws AnnotatedException {
        byte[] sigBuf = FileToX509.readPEM(sigFile);

        // An empty result means the file had no PEM block or could not be read. The whole file is
        // then read raw, and for a missing file that read throws.
        if (sigBuf.length == 0) {
            sigBuf = FileToX509.readbuf(sigFile);
        }

        return sigBuf;
    }

    /**
     * description: <read signature data.>
     */
    public static byte[] readSigData(byte[] sigData) throws AnnotatedException {
        byte[] sigbuf = FileToX509.readPEM(sigData);

        if (sigbuf.length == 0) {
            // When the data is not PEM, it is passed on unchanged, on the assumption that it is
            // already binary.
            sigbuf = sigData;
        }

        return sigbuf;
    }

    /**
     * description: <read certificate by buf.>
     */
    public static byte[] readbuf(String filename) throws AnnotatedException {
        File file = new File(filename);
        FileToX509.checkFileSize(filename);

        try (InputStream ins = Files.newInputStream(Paths.get(file.getPath()))) {
            long size = file.length();
            // The int cast cannot overflow here: checkFileSize has already held an existing file
            // to 2,000,000 bytes. An empty file gives a zero-length buffer, and reading into it
            // returns 0, which matches the size.
            byte[] buf = new byte[(int) size];
            int readSize = ins.read(buf);

            // The file is read with a single read call, so fewer bytes than the file length counts
            // as a failure.
            if (readSize != size) {
                throw new AnnotatedException("Read file error.");
            }

            return buf;
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, CLOSE_BYTE_FAILED_STRING, e);
            throw new AnnotatedException("Read file error.");
        }
    }

    public static X509CertificateHolder readCertHolder(String filename) throws CertificateException, AnnotatedException {
        File file = new File(filename);
        FileToX509.checkFileSize(filename);

        try (InputStream ins = Files.newInputStream(Paths.get(file.getPath()))) {
            // The certificate is parsed by the shared JCA factory and then encoded again to build
            // the Bouncy Castle holder.
            return new X509CertificateHolder(
                FileToX509.generateCrt(ins).getEncoded());
        } catch (IOException | NoSuchProviderException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, CLOSE_BYTE_FAILED_STRING, e);
            throw new AnnotatedException("read cert file failed.");
        }
    }

    public static X509Certificate readCertBuf(byte[] data) throws GeneralSecurityException, AnnotatedException {
        // A null array skips parsing and ends in the "empty" exception. A failure while closing
        // the stream also falls through to that exception.
        if (data != null) {
            try (InputStream ins =  new ByteArrayInputStream(data)) {
                return FileToX509.generateCrt(ins);
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, CLOSE_BYTE_FAILED_STRING, e);
            }
        }

        throw new AnnotatedException("Certificate data is empty.");
    }

    public static <T> void extractCRLsAndCerts(T hwCrl, List<X509CRLHolder> crlHolders, List<X509CertificateHolder> certHolders)
            throws GeneralSecurityException, AnnotatedException {
        List<X509CRL> crlList = new ArrayList<>();
        List<X509Certificate> certList = new ArrayList<>();
        // The holders are appended to the caller's lists, not put into new ones, so earlier
        // entries stay in place.
        FileToX509.extractByCRLFileOrBytes(hwCrl, crlList, certList);

        try {
            for (X509CRL crl : crlList) {
                crlHolders.add(new X509CRLHolder(crl.getEncoded()));
            }

            for (X509Certificate cert : certList) {
                certHolders.add(new X509CertificateHolder(cert.getEncoded()));
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, CLOSE_BYTE_FAILED_STRING, e);
            throw new AnnotatedException("X509*** to X509***Holder failed.");
        }
    }

    private static <T> void extractByCRLFileOrBytes(T hwCrl, List<X509CRL> crlList, List<X509Certificate> certList) throws GeneralSecurityException, AnnotatedException {
        // hwCrl may be a file path (String) or raw bytes (byte[]). Any other type, null included,
        // is rejected.
        if (hwCrl instanceof String crlFileName) {
            FileToX509.readCRLs(crlFileName, crlList, certList);
        } else if (hwCrl instanceof byte[] crlBytes) {
            FileToX509.readCRLBuf(crlBytes, crlList, certList);
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOG,"The type of Param hwCrl is unsupported.");
            throw new AnnotatedException("The type of Param hwCrl is unsupported.");
        }
    }

    public static void readCRLs(String crlFile, List<X509CRL> crlList, List<X509Certificate> certList) throws GeneralSecurityException, AnnotatedException {
        byte[] crlBuf =  FileToX509.readbuf(crlFile);
        FileToX509.readCRLBuf(crlBuf, crlList, certList);
    }

    public static void readCRLBuf(byte[] data, List<X509CRL> crlList, List<X509Certificate> certList) throws GeneralSecurityException, AnnotatedException {
        // Null data leaves both lists unchanged. Empty data leaves available() at 0, so the loop
        // never runs.
        if (data == null) {
            return;
        }

        int size = data.length;
        int remain;

        try (InputStream ins = new ByteArrayInputStream(data)) {
            remain = ins.available();
            // Each pass consumes one CRL or certificate. For example, a CRL followed by one
            // intermediate certificate takes two passes, and the second pass ends with available()
            // returning 0.
            while (remain != 0) {
                remain = FileToX509.readCRL(ins, size, crlList, certList);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, CLOSE_BYTE_FAILED_STRING, e);
        }
    }

    private static int readCRL(InputStream ins, int size, List<X509CRL> crlList, List<X509Certificate> certList) throws CertificateException, AnnotatedException, IOException, NoSuchProviderException {
        int remain;
        try {
            // The mark limit is the whole buffer length, so reset can always return to the start
            // of the current object.
            ins.mark(size);
            X509CRL crl = FileToX509.generateCRL(ins);
            crlList.add(crl);
            remain = ins.available();
        } catch (CRLException e) {
            // A CRLException means the bytes at the mark are not a CRL. Rewinding lets the same
            // bytes be parsed as a certificate instead.
            ins.reset();
            X509Certificate cert = FileToX509.generateCrt(ins);
            // Self-issued certificates are logged and left out of certList.
            if (!CommonUtil.isSelfIssued(cert)) {
                certList.add(cert);
            } else {
                CodeCCUtils.INSTANCE.errorLog(LOG,  "CRL has a selfissued certificate. It don't participate in CRL verification.");
            }
            remain = ins.available();
        }

        return remain;
    }

    /**
     * This method shares the class lock with getCrtFactory, so calls into the single factory never
     * run at the same time.
     */
    private static synchronized X509Certificate generateCrt(InputStream ins) throws CertificateException, NoSuchProviderException, AnnotatedException {
        Certificate crlCert =  FileToX509.getCrtFactory().generateCertificate(ins);
        if (crlCert instanceof X509Certificate x509Certificate) {
            return x509Certificate;
        }

        throw new AnnotatedException("get X509Certificate failed!");
    }

    private static synchronized X509CRL generateCRL(InputStream ins) throws NoSuchProviderException, AnnotatedException, CRLException, CertificateException {
        CRL crl = FileToX509.getCrtFactory().generateCRL(ins);
        if (crl instanceof X509CRL x509CRL) {
            return x509CRL;
        }

        throw new AnnotatedException("get X509CRL failed!");
    }

    public static String getCurrentProvider() {
        return FileToX509.currentProvider;
    }

    public static void setCurrentProvider(String currentProvider) {
        FileToX509.currentProvider = currentProvider;
    }
}
