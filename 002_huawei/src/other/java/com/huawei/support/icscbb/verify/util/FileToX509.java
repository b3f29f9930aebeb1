/*
 * Loads signature data, X.509 certificates and CRLs from files or byte arrays for verification
 * code. All parsing goes through one shared CertificateFactory built from the configured provider.
 * File input is first checked against a size limit and then read whole. For signatures, the
 * content of the first PEM object is used when there is one, and the raw bytes otherwise. CRL
 * input may mix CRLs and certificates: each item is tried as a CRL and, if that fails, re-read
 * from the same position as a certificate, and results can be wrapped as BouncyCastle holders.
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
import java.io.Reader;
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

/**
 * 文件读写转换工具类
 */
public final class FileToX509 {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(FileToX509.class);
    private static final String CLOSE_BYTE_FAILED_STRING = "Close byte array failed.";
    private static final String CERT_STANDARD = "X.509";
    /**
     * Upper bound in bytes (2,000,000) for files and byte arrays; it also keeps an existing file's
     * length small enough for readbuf's cast to int.
     */
    private static final long FILE_LIMIT = 2000000L; // 文件大小上限

    /**
     * Provider name passed to CertificateFactory.getInstance; it is read only when the shared
     * factory is first created.
     */
    private static String currentProvider = "BC";

    /**
     * Created lazily by getCrtFactory and then reused by every parse; all access goes through
     * synchronized static methods, so it is guarded by the class lock.
     */
    private static CertificateFactory crtFactory = null;

    private FileToX509() {
    }

    /**
     * Builds the X.509 factory on the first call and returns the cached one afterwards, so a later
     * change to currentProvider does not reach it; an unknown provider surfaces as
     * NoSuchProviderException.
     */
    private static synchronized CertificateFactory getCrtFactory()
            throws CertificateException, NoSuchProviderException {
        if (crtFactory == null) {
            crtFactory = CertificateFactory.getInstance(CERT_STANDARD, currentProvider);
        }
        return crtFactory;
    }

    /**
     * Only an existing file longer than FILE_LIMIT is rejected; a missing path passes here and
     * fails later, when the caller opens it.
     */
    private static void checkFileSize(String fileName) throws AnnotatedException {
        File file = new File(fileName);
        if (file.exists() && file.length() > FILE_LIMIT) {
            throw new AnnotatedException("The file size exceeds the upper limit.");
        }
    }

    /**
     * 从文件中获取PEM数据
     *
     * @param filename 文件路径
     * @return 如果是PEM格式返回对应数据，如果不是返回空
     * @throws AnnotatedException 文件大小超过限制
     */
    public static byte[] readPEM(String filename) throws AnnotatedException {
        // 判断文件大小是否超过限制
        checkFileSize(filename);

        // Try-with-resources closes the PemReader, the decoding reader and the file stream in
        // reverse order; the text is decoded with the platform default charset.
        try (InputStream ins = Files.newInputStream(Paths.get(filename));
             Reader decoded = new InputStreamReader(ins, Charset.defaultCharset());
             PemReader pemReader = new PemReader(decoded);) {
            PemObject obj = pemReader.readPemObject();
            // Only the first PEM object is read; PemReader yields null when it finds no BEGIN
            // header, for example in a DER file, and that case maps to an empty array that callers
            // treat as not PEM.
            return obj == null ? new byte[0] : obj.getContent();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, CLOSE_BYTE_FAILED_STRING, e);
            // Read or close failures are logged and also reported as an empty array, so they look
            // the same to callers as non-PEM input.
            return new byte[0];
        }
    }

    /**
     * 从数据中获取PEM数据
     *
     * @param data 数据内容
     * @return 如果是PEM格式返回对应数据，如果不是返回空
     * @throws AnnotatedException 数据为空或大小超过限制
     */
    public static byte[] readPEM(byte[] data) throws AnnotatedException {
        // 判断文件大小是否超过限制
        if (data == null || data.length > FILE_LIMIT) {
            // Null data is rejected with the same message as oversized data.
            throw new AnnotatedException("The sig data size exceeds the upper limit.");
        }

        try (InputStream ins = new ByteArrayInputStream(data);
             Reader decoded = new InputStreamReader(ins, Charset.defaultCharset());
             PemReader pemReader = new PemReader(decoded);) {
            PemObject obj = pemReader.readPemObject();
            return obj == null ? new byte[0] : obj.getContent();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, CLOSE_BYTE_FAILED_STRING, e);
            return new byte[0];
        }
    }

    /**
     * 读签名文件，可能存在PEM格式
     *
     * @param sigFile 签名文件路径
     * @return 签名数据
     * @throws AnnotatedException
     */
    public static byte[] readSigFile(String sigFile) throws AnnotatedException {
        // An empty PEM result sends the file down the raw path, so a binary signature file is
        // returned byte for byte by readbuf.
        byte[] sigbuf = readPEM(sigFile);
        if (sigbuf.length == 0) {
            sigbuf = readbuf(sigFile);
        }
        return sigbuf;
    }

    /**
     * 读签名数据，可能存在PEM格式
     *
     * @param sigData 签名数据
     * @return 签名数据
     * @throws AnnotatedException
     */
    public static byte[] readSigData(byte[] sigData) throws AnnotatedException {
        byte[] sigbuf = readPEM(sigData);
        if (sigbuf.length == 0) {
            // When the data is not PEM, the caller's own array is returned, not a copy, so later
            // changes to it show in the result.
            sigbuf = sigData;
        }
        return sigbuf;
    }

    /**
     * 从文件读取文件内容
     *
     * @param filename 文件路径
     * @return 文件内容
     * @throws AnnotatedException
     */
    public static byte[] readbuf(String filename) throws AnnotatedException {
        File file = new File(filename);
        // 判断文件大小是否超过限制
        checkFileSize(filename);

        try (InputStream ins = Files.newInputStream(Paths.get(file.getPath()))) {
            long size = file.length();

            // The cast to int stays in range because checkFileSize has capped an existing file at
            // 2,000,000 bytes.
            byte[] buf = new byte[(int) size];
            int readSize = ins.read(buf);
            // The buffer is accepted only when one read call filled it completely; any shorter
            // count raises an error.
            if (readSize != size) {
                throw new AnnotatedException("Read file error.");
            }
            return buf;
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, CLOSE_BYTE_FAILED_STRING, e);
            // An unopenable path, including a missing file that passed checkFileSize, ends here as
            // AnnotatedException after the cause is logged.
            throw new AnnotatedException("Read file error.");
        }
    }

    /**
     * 从文件中读证书包装到cert持有器
     *
     * @param filename 证书文件路径
     * @return 证书持有器
     * @throws CertificateException
     * @throws AnnotatedException
     */
    public static X509CertificateHolder readCertHolder(String filename)
            throws CertificateException, AnnotatedException {
        File file = new File(filename);
        // 判断文件大小是否超过限制
        checkFileSize(filename);

        try (InputStream ins = Files.newInputStream(Paths.get(file.getPath()))) {
            X509Certificate crt = generateCrt(ins);
            // The certificate parsed by the shared factory is re-encoded and wrapped in a
            // BouncyCastle holder.
            return new X509CertificateHolder(crt.getEncoded());
        } catch (IOException | NoSuchProviderException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, CLOSE_BYTE_FAILED_STRING, e);
            // Provider lookup and I/O failures become AnnotatedException, while parse errors leave
            // the method as CertificateException.
            throw new AnnotatedException("read cert file failed.");
        }
    }

    /**
     * 从buffer读X.509证书
     *
     * @param data 证书数据
     * @return X.509证书
     * @throws GeneralSecurityException
     * @throws AnnotatedException
     */
    public static X509Certificate readCertBuf(byte[] data)
            throws GeneralSecurityException, AnnotatedException {
        if (data == null) {
            throw new AnnotatedException("Certificate data is empty.");
        }

        try (InputStream ins = new ByteArrayInputStream(data)) {
            return generateCrt(ins);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, CLOSE_BYTE_FAILED_STRING, e);
        }

        // Reached only after an IOException was logged above; every successful parse has already
        // returned.
        throw new AnnotatedException("Certificate data is empty.");
    }



    /**
     * 获取硬件证书链的CRL列表和证书列表
     *
     * @param hwCrl       吊销文件列表
     * @param crlHolders  CRL列表
     * @param certHolders 证书列表
     * @param <T>         hwCrl的类型参数，可为String（文件路径）或byte数组(数据内容)
     * @throws GeneralSecurityException
     * @throws AnnotatedException
     */
    public static <T> void extractCRLsAndCerts(T hwCrl,
                                               List<X509CRLHolder> crlHolders,
                                               List<X509CertificateHolder> certHolders)
            throws GeneralSecurityException, AnnotatedException {
        // Parsing fills these local lists first, so the caller's holder lists get nothing if
        // parsing the input fails.
        List<X509CRL> crlList = new ArrayList<>();
        List<X509Certificate> certList = new ArrayList<>();

        // 将参数解析到crlList和certList中
        extractByCRLFileOrBytes(hwCrl, crlList, certList);

        // 将crlList和certList分别转化为crlHolders和certHolders
        try {
            // Holders are appended to the caller's lists, keeping what they already held; if an
            // encoding fails part way, items added before it stay.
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

    private static <T> void extractByCRLFileOrBytes(T hwCrl,
                                                    List<X509CRL> crlList,
                                                    List<X509Certificate> certList)
            throws GeneralSecurityException, AnnotatedException {
        // The type parameter is checked at run time: a String is a file path, a byte array is raw
        // content, and anything else, including null, is rejected.
        if (hwCrl instanceof String) {
            String crlFileName = (String) hwCrl;
            readCRLs(crlFileName, crlList, certList);
        } else if (hwCrl instanceof byte[]) {
            byte[] crlBytes = (byte[]) hwCrl;
            readCRLBuf(crlBytes, crlList, certList);
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOG, "The type of Param hwCrl is unsupported.");
            throw new AnnotatedException("The type of Param hwCrl is unsupported.");
        }
    }

    /**
     * 尝试从文件解析CRL，再将不是CRL的解析成证书，分别存到不同列表中
     *
     * @param crlFile CRL文件路径
     * @param crlList 收集后的CRL存放位置
     * @param certList   收集后的证书存放位置
     * @throws GeneralSecurityException
     * @throws AnnotatedException
     */
    public static void readCRLs(String crlFile,
                                List<X509CRL> crlList,
                                List<X509Certificate> certList)
            throws GeneralSecurityException, AnnotatedException {
        // 读取CRL文件内容
        byte[] data = readbuf(crlFile);
        readCRLBuf(data, crlList, certList);
    }

    /**
     * 尝试从Buffer解析CRL，再将不是CRL的解析成证书，分别存到不同列表中
     *
     * @param data CRL数据内容
     * @param crlList 收集后的CRL存放位置
     * @param certList   收集后的证书存放位置
     * @throws GeneralSecurityException
     * @throws AnnotatedException
     */
    public static void readCRLBuf(byte[] data,
                                  List<X509CRL> crlList,
                                  List<X509Certificate> certList)
            throws GeneralSecurityException, AnnotatedException {
        // Null data returns without error and without touching either list.
        if (data == null) {
            return;
        }

        // 数据总长度，用作mark的读取上限
        int size = data.length;

        // The whole buffer length serves as the mark limit, so readCRL can reset to the start of
        // the current item however far a failed CRL parse has read.
        try (InputStream ins = new ByteArrayInputStream(data)) {
            int remain = ins.available();

            // Each pass consumes one CRL or certificate until no bytes remain. Example: a CRL
            // followed by an intermediate certificate takes two passes, the first adding the CRL,
            // the second failing as a CRL, resetting and adding the certificate. Bytes that are
            // neither make generateCrt throw, which ends the loop and keeps items added so far.
            while (remain != 0) {
                // 读取每个crl或者证书
                remain = readCRL(ins, size, crlList, certList);
                // 如果有剩余数据，继续读取
            }
        } catch (IOException e) {
            // Only stream I/O errors are logged and swallowed here; parse errors propagate to the
            // caller.
            CodeCCUtils.INSTANCE.errorLog(LOG, CLOSE_BYTE_FAILED_STRING, e);
        }
    }

    /**
     * 读取第一个crl/certificate.
     *
     * @param ins        the io stream of file。
     * @param size       the size of the certificate or CRL stream contains.
     * @param crlList the list for storing crls that has been read。
     * @param certList the list for storing certificates that has been read。
     * @return the number of bytes remain in stream。
     * @throws CertificateException
     * @throws AnnotatedException
     * @throws IOException
     * @throws NoSuchProviderException
     */
    private static int readCRL(InputStream ins,
                               int size,
                               List<X509CRL> crlList,
                               List<X509Certificate> certList)
            throws CertificateException, AnnotatedException, IOException, NoSuchProviderException {
        int remain;
        try {
            // Marks the start of the current item so that a failed CRL attempt can be undone.
            ins.mark(size);
            X509CRL crl = generateCRL(ins);
            crlList.add(crl);
            remain = ins.available();
        } catch (CRLException e) {
            // Rewinds to the marked start so the same bytes are parsed again as a certificate.
            ins.reset();
            X509Certificate cert = generateCrt(ins);
            // Certificates that CommonUtil.isSelfIssued accepts are logged and dropped, so only
            // the rest reach certList.
            if (!CommonUtil.isSelfIssued(cert)) {
                certList.add(cert);
            } else {
                CodeCCUtils.INSTANCE.errorLog(LOG,
                        "CRL has a selfissued certificate. It don't participate in CRL verification.");
            }

            remain = ins.available();
        }

        return remain;
    }

    /**
     * Synchronized like getCrtFactory, so each parse holds the class lock and the shared factory
     * is used by one thread at a time; a result that is not X.509 becomes AnnotatedException.
     */
    private static synchronized X509Certificate generateCrt(InputStream ins)
            throws CertificateException, NoSuchProviderException, AnnotatedException {
        Certificate crlCert = getCrtFactory().generateCertificate(ins);
        if (!(crlCert instanceof X509Certificate)) {
            throw new AnnotatedException("get X509Certificate failed!");
        }
        return (X509Certificate) crlCert;
    }

    /**
     * Same lock and type check as generateCrt; a parse failure surfaces as CRLException, which
     * readCRL uses to switch to the certificate path.
     */
    private static synchronized X509CRL generateCRL(InputStream ins)
            throws NoSuchProviderException, AnnotatedException, CRLException, CertificateException {
        CRL crl = getCrtFactory().generateCRL(ins);
        if (!(crl instanceof X509CRL)) {
            throw new AnnotatedException("get X509CRL failed!");
        }
        return (X509CRL) crl;
    }

    public static String getCurrentProvider() {
        return currentProvider;
    }

    /**
     * Takes effect only if called before the first parse, because getCrtFactory keeps the factory
     * it has already built.
     */
    public static void setCurrentProvider(String currentProvider) {
        FileToX509.currentProvider = currentProvider;
    }
}
