/*
 * Keeps this device's client certificate and private key usable. It checks the stored pair,
 * requests a new certificate from a remote issue endpoint when the pair is missing or does not
 * match, and renews through a separate endpoint when expiry is within a month. Both paths make a
 * fresh key and CSR with CertificateUtils, send the CSR under certReqFile, save the returned
 * certificate with the new key through CertificateServiceHandler, then rebuild the HOUP HTTP
 * client. A single static AtomicReference holds the status: issueCertificate and updateCertificate
 * set it to keep runs from overlapping, and getIssueCertificateStatus reports it.
 */
package com.huawei.support.icslite.business.authorization.serviceimpl;

import static com.huawei.support.icslite.business.authorization.constant.CertificateConstants.CSR_KEY;
import static com.huawei.support.icslite.business.authorization.constant.CertificateConstants.HOUP_CERTIFICATE_ISSUE_URL_KEY;
import static com.huawei.support.icslite.business.authorization.constant.CertificateConstants.HOUP_CERTIFICATE_RENEW_URL_KEY;
import static com.huawei.support.icslite.business.authorization.constant.CertificateConstants.HOUP_CERT_RESULT_KEY;
import static com.huawei.support.icslite.business.authorization.constant.CertificateConstants.HOUP_RESULT_KEY;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.exception.CustomSslException;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.http.exception.NetWorkSwitchException;
import com.huawei.support.icslite.business.authorization.dto.CertificateDto;
import com.huawei.support.icslite.business.authorization.dto.CertificateRequestDto;
import com.huawei.support.icslite.business.common.dto.CertificateStatus;
import com.huawei.support.icslite.business.authorization.dto.GenerateCsrDto;
import com.huawei.support.icslite.business.authorization.mapper.CertificateConverter;
import com.huawei.support.icslite.business.authorization.service.CertificateBusiness;
import com.huawei.support.icslite.business.authorization.util.CertificateUtils;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.common.util.HoupHttpsUtils;
import com.huawei.support.icslite.certificate.service.impl.CertificateServiceHandler;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

/**
 * 证书和密钥的实现类
 *
 */
public class CertificateBusinessHandler implements CertificateBusiness {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(CertificateBusinessHandler.class);

    /**
     * Status shared by every caller in the process. It starts as INIT_CERTIFICATE and moves
     * between ISSUING, UPDATING, ISSUED and ISSUE_CERTIFICATE_ERROR as the two flows run.
     */
    private static final AtomicReference<CertificateStatus> ATOMIC_REFERENCE = new AtomicReference<>(CertificateStatus.INIT_CERTIFICATE);


    /**
     * The anonymous subclass keeps the generic type, so fastjson parses the response into
     * Map<String, Object>.
     */
    private static final TypeReference<Map<String, Object>> MAP_TYPE_REFERENCE = new TypeReference<Map<String, Object>>() {};

    /**
     * Private so the only instance comes from the holder class.
     */
    private CertificateBusinessHandler() {
    }

    /**
     * 获取该类的唯一一个实例
     *
     * @return CertificateBusinessHandler单例
     */
    public static CertificateBusinessHandler getInstance() {
        // Holder idiom: the JVM creates INSTANCE thread-safely the first time the nested class is
        // used, with no explicit locking.
        return CertificateBusinessHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        CertificateServiceHandler.getInstance().createTb();
    }

    @Override
    public boolean issueCertificate() {
        // A request already in progress counts as success, so callers do not start a second one.
        if (StringUtils.equals(ATOMIC_REFERENCE.get().getCode(), CertificateStatus.ISSUING_CERTIFICATE.getCode())) {
            return true;
        }

        // Null here means either no stored row or no certificate text in it.
        CertificateDto certificateDto = getCertificateDto();

        // Any of three failures triggers a new request: nothing stored, a private key that does
        // not match the certificate's public key, or a certificate subject that differs from this
        // device's expected subject.
        if (Objects.isNull(certificateDto) || !checkPrivateKey(certificateDto)
            || !checkDeviceId(certificateDto.getCertificate())) {
            // getAndSet claims the issuing state atomically. If another thread set it after the
            // first check, that thread owns the request and this one returns.
            if (ATOMIC_REFERENCE.getAndSet(CertificateStatus.ISSUING_CERTIFICATE)
                == CertificateStatus.ISSUING_CERTIFICATE) {
                return true;
            }
            Optional<CertificateDto> certificateDtoOptional = getRemoteCertificate();
            if (!certificateDtoOptional.isPresent()) {
                // Recording the error lets getIssueCertificateStatus report it, and since the
                // status is no longer ISSUING, a later call can try again.
                ATOMIC_REFERENCE.getAndSet(CertificateStatus.ISSUE_CERTIFICATE_ERROR);
                return false;
            }
            // 成功申请到证书，将证书存储到数据库中
            CertificateServiceHandler.getInstance().addCertificate(CertificateConverter.INSTANCE.convertDtoToDo(
                certificateDtoOptional.get()));
            // The HOUP client is rebuilt only after the new pair has been saved.
            NetworkServiceHandler.getInstance().initHoupHttpClient();
        }
        // Reached both when the stored pair was already valid and after a successful request.
        ATOMIC_REFERENCE.getAndSet(CertificateStatus.ISSUED_CERTIFICATE);
        return true;
    }

    @Override
    public CertificateDto getCertificateDto() {
        // Reads and decrypts the stored row; the converter returns null when there is no row.
        CertificateDto certificateDto = CertificateConverter.INSTANCE.convertDoToDto(
            CertificateServiceHandler.getInstance().getCertificate());
        // Only a null certificate is rejected; a blank stored value decodes to an empty string and
        // passes this check.
        if (Objects.isNull(certificateDto) || Objects.isNull(certificateDto.getCertificate())) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get Certificate has error, database save is null");
            return null;
        }
        return certificateDto;
    }

    @Override
    public String getIssueCertificateStatus() {
        // Returns the code of the shared status, for example the ISSUING_CERTIFICATE code while a
        // request is running.
        return ATOMIC_REFERENCE.get().getCode();
    }

    @Override
    public void updateCertificate() {
        // Returns early while either flow is running, so no renewal starts during an issue or
        // another renewal.
        if (StringUtils.equalsAny(ATOMIC_REFERENCE.get().getCode(),
            CertificateStatus.ISSUING_CERTIFICATE.getCode(), CertificateStatus.UPDATING_CERTIFICATE.getCode())) {
            return;
        }
        CertificateDto certificateDto = getCertificateDto();
        // Nothing is done when no certificate is stored or when checkValidTime finds it valid for
        // at least another month.
        if (Objects.isNull(certificateDto) || checkValidTime(certificateDto.getCertificate())) {
            return;
        }
        // Renewal starts only from ISSUED_CERTIFICATE. From INIT or ERROR, or when another thread
        // won the race, the swap fails and is logged, so issueCertificate must have succeeded
        // first.
        boolean compareResult = ATOMIC_REFERENCE.compareAndSet(CertificateStatus.ISSUED_CERTIFICATE,
            CertificateStatus.UPDATING_CERTIFICATE);
        if (!compareResult) {
            CodeCCUtils.INSTANCE.errorLog(log, "Update certificate has exception, change reference error");
            return;
        }
        updateLocalCertificate(certificateDto);
    }

    private void updateLocalCertificate(CertificateDto certificateDto) {
        // Each renewal makes a new key pair and CSR, so the old private key is replaced, not
        // reused.
        Optional<CertificateRequestDto> certificateRequestDtoOptional = CertificateUtils.generateCsr(
            new GenerateCsrDto(getDeviceId()));
        // 获取CSR字符串
        if (!certificateRequestDtoOptional.isPresent()) {
            // The error status also releases UPDATING, so later calls are not blocked.
            ATOMIC_REFERENCE.set(CertificateStatus.ISSUE_CERTIFICATE_ERROR);
            return;
        }
        // 调用续费证书接口
        String renewCertificateUrl = UrlDataServiceHandler.getInstance()
            .getUrlFromSceneAndKey("HOUP.NGINX", HOUP_CERTIFICATE_RENEW_URL_KEY);
        // The CSR is the only parameter, under CSR_KEY, and the third argument is an empty map.
        String resultJsonString = HoupHttpsUtils.doPostByCert(renewCertificateUrl,
            Collections.singletonMap(CSR_KEY, certificateRequestDtoOptional.get().getCsr()), new HashMap<>());
        // 解析续费证书接口返回结果
        Optional<String> resultValueOpt = HoupHttpsUtils.getResultValue(resultJsonString,
            true, HOUP_CERT_RESULT_KEY);
        // An empty result sets the error status and leaves the stored pair untouched.
        if (!resultValueOpt.isPresent()) {
            ATOMIC_REFERENCE.set(CertificateStatus.ISSUE_CERTIFICATE_ERROR);
            return;
        }
        // 更新私钥和证书到数据库
        certificateDto.setCertificate(resultValueOpt.get());
        // The certificate and key must be saved together, because the new certificate belongs to
        // the new CSR's private key.
        certificateDto.setPrivateKey(certificateRequestDtoOptional.get().getPrivateKey());
        CertificateServiceHandler.getInstance().updateCertificate(CertificateConverter.INSTANCE.convertDtoToDo(
            certificateDto));
        // 初始化houp的httpclient
        NetworkServiceHandler.getInstance().initHoupHttpClient();
        CodeCCUtils.INSTANCE.infoLog(log, "Update certificate is successful");
        // Going back to ISSUED lets the next renewal check claim the state again.
        ATOMIC_REFERENCE.set(CertificateStatus.ISSUED_CERTIFICATE);
    }

    private Optional<CertificateDto> getRemoteCertificate() {
        CodeCCUtils.INSTANCE.infoLog(log, "start get remote certificate");
        // 获取证书申请请求
        Optional<CertificateRequestDto> certificateRequestDtoOptional = CertificateUtils.generateCsr(
            new GenerateCsrDto(getDeviceId()));
        if (!certificateRequestDtoOptional.isPresent()) {
            return Optional.empty();
        }
        CertificateRequestDto certificateRequestDto = certificateRequestDtoOptional.get();
        String issueCertificateUrl = UrlDataServiceHandler.getInstance()
            .getUrlFromSceneAndKey("HOUP.ISSUE.NGINX", HOUP_CERTIFICATE_ISSUE_URL_KEY);
        try {
            // Starts a new builder from the shared client and adds only the URL and the CSR
            // parameter.
            HttpClientDto.Builder clientDtoBuilder = NetworkServiceHandler.getInstance().getHttpClientForHuawei()
                .newBuilder().url(issueCertificateUrl);
            clientDtoBuilder.params(Collections.singletonMap(CSR_KEY, certificateRequestDto.getCsr()));
            HttpClientDto httpClientDto = clientDtoBuilder.build();
            CertificateDto certificateDto = new CertificateDto();
            certificateDto.setPrivateKey(certificateRequestDto.getPrivateKey());
            // parseResult pulls the certificate text that sits under the result key.
            Optional<String> resultOpt = parseResult(NetWorkUtil.post(httpClientDto));
            if (!resultOpt.isPresent()) {
                return Optional.empty();
            }
            certificateDto.setCertificate(resultOpt.get());
            CodeCCUtils.INSTANCE.infoLog(log, "Get remote certificate has successful");
            return Optional.of(certificateDto);
        } catch (NetWorkSwitchException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "network switch is not open", e);
        } catch (DownloadException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "get response error", e);
        } catch (CustomSslException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Local certificate not available", e);
        }
        return Optional.empty();
    }

    /**
     * Parses the response as JSON into a map, then takes the certificate text from the value under
     * result. A JSONException or a null parse result gives an empty Optional.
     */
    private Optional<String> parseResult(String responseStr) {
        Map<String, Object> responseMap;
        try {
            responseMap = JSONObject.parseObject(responseStr, MAP_TYPE_REFERENCE);
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "parse certificate response error", e);
            return Optional.empty();
        }
        if (Objects.isNull(responseMap)) {
            return Optional.empty();
        }
        // Here the value under result is passed already parsed, with false as the second argument;
        // the renewal path passes the raw response string with true.
        return HoupHttpsUtils.getResultValue(responseMap.get(HOUP_RESULT_KEY), false, HOUP_CERT_RESULT_KEY);
    }

    private boolean checkDeviceId(String certificate) {
        // A certificate that cannot be parsed gives an empty Optional, so the check fails and
        // issueCertificate requests a new certificate.
        Optional<X509Certificate> x509ByCertOpt = CertificateUtils.getX509ByCert(certificate);
        // 对比当前设备Id与证书中设备Id是否一致
        return x509ByCertOpt.filter(
            x509Certificate -> StringUtils.equals(x509Certificate.getSubjectDN().toString(),
                new GenerateCsrDto(getDeviceId()).toString())).isPresent();
    }

    private boolean checkPrivateKey(CertificateDto certificateDto) {
        // CertificateUtils.checkPrivateKey compares the stored certificate's public key with the
        // stored private key; a false result triggers a reissue.
        PublicKey publicValByCert = CertificateUtils.getPublicKeyByCert(certificateDto.getCertificate());
        PrivateKey privateKey = CertificateUtils.getPrivateKeyByStr(certificateDto.getPrivateKey());
        boolean verifyPrivateKey = CertificateUtils.checkPrivateKey(publicValByCert, privateKey);
        if (verifyPrivateKey) {
            CodeCCUtils.INSTANCE.infoLog(log, "Check private Key success!");
        }
        return verifyPrivateKey;
    }

    private String getDeviceId() {
        // The path joins the program data path, the system.lang config value and CLIENT_MARK with
        // no separators.
        String clientIdFilePath = IcsCommonServiceHandler.getInstance().getSysProgramDataPath()
            + ConfigServiceHandler.getInstance().get("system.lang") + CommonConstants.CLIENT_MARK;
        // The file content becomes the CN in both the CSR and the expected subject.
        return IcsFileUtils.readFileContent(clientIdFilePath, null);
    }

    private boolean checkValidTime(String cert) {
        Optional<X509Certificate> x509ByCertOpt = CertificateUtils.getX509ByCert(cert);
        if (x509ByCertOpt.isPresent()) {
            Date expireTime = x509ByCertOpt.get().getNotAfter();
            Date date = DateUtils.plusNumMonths(new Date(), 1);
            // True when expiry is not before now plus one month. With expiry 40 days away, now
            // plus a month is earlier, so the result is true and no renewal runs; with 20 days
            // left it is false. An unparseable certificate also returns false, so
            // updateCertificate goes on to renew.
            return !date.after(expireTime);
        }
        return false;
    }

    private static class CertificateBusinessHandlerHolder {
        private static final CertificateBusinessHandler INSTANCE = new CertificateBusinessHandler();
    }
}
