package com.huawei.support.icslite.business.common.serviceimpl;

import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.TypeReference;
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
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.dto.CertificateDto;
import com.huawei.support.icslite.business.common.dto.CertificateRequestDto;
import com.huawei.support.icslite.business.common.dto.CertificateStatus;
import com.huawei.support.icslite.business.common.dto.GenerateCsrDto;
import com.huawei.support.icslite.business.common.mapper.CertificateConverter;
import com.huawei.support.icslite.business.common.service.CertificateBusiness;
import com.huawei.support.icslite.business.common.util.CertificateUtils;
import com.huawei.support.icslite.business.common.util.HoupHttpsUtils;
import com.huawei.support.icslite.business.download.service.impl.DownloadVerifyReportServiceHandler;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.certificate.service.impl.CertificateServiceHandler;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Generated;

public class CertificateBusinessHandler implements CertificateBusiness {
    @Generated
    private static final CommonLogger log =
        CommonLoggerFactory.getLogger(CertificateBusinessHandler.class);

    private static final AtomicBoolean NOT_NEED_ISSUE_CERTIFICATE = new AtomicBoolean(false);
    private static final AtomicReference<CertificateStatus> ATOMIC_REFERENCE =
        new AtomicReference<>(CertificateStatus.INIT_CERTIFICATE);

    private static final TypeReference<Map<String, Object>> MAP_TYPE_REFERENCE =
        new TypeReference<Map<String, Object>>() {
        };

    private CertificateBusinessHandler() {
    }

    /**
     * 获取CertificateBusinessHandler实例
     *
     * @return CertificateBusinessHandler
     */
    public static CertificateBusinessHandler getInstance() {
        return CertificateBusinessHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        CertificateServiceHandler.getInstance().createTb();
    }

    @Override
    public synchronized boolean issueCertificate() {
        if (checkJumpCertificate()) {
            return true;
        }
        if (StringUtils.equals(ATOMIC_REFERENCE.get()
                .getCode(), CertificateStatus.ISSUING_CERTIFICATE.getCode())) {
            return true;
        }

        CertificateDto certificateDto = getCertificateDto();
        // 本地证书可用，或者远程申请证书并保存成功
        if (!Objects.isNull(certificateDto) && checkPrivateKey(certificateDto)
            && checkDeviceId(certificateDto.getCertificate()) || !isNotSaveHoupClient()) {
            DownloadSingleUtils.executeAddSoftManage(() ->
                DownloadVerifyReportServiceHandler.getInstance().addTaskIds("0"));
            ATOMIC_REFERENCE.getAndSet(CertificateStatus.ISSUED_CERTIFICATE);
            return true;
        }
        return false;
    }

    /**
     * CheckJumpCertificate
     *
     * @return boolean ：true 不做证书操作 false 需要去远程申请证书
     */
    public boolean checkJumpCertificate() {
        boolean isGranulation =
            StringUtils.isNotBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName());
        boolean needRemoteCertificate =
            StringUtils.equals(ConfigServiceHandler.getInstance()
                .get("remote.control.certificate"), "1");
        if (isGranulation && needRemoteCertificate) {
            setCertificateSwitch();
            if (NOT_NEED_ISSUE_CERTIFICATE.get()) {
                // 设置为已经发放证书
                ATOMIC_REFERENCE.getAndSet(CertificateStatus.ISSUED_CERTIFICATE);
            }
            return NOT_NEED_ISSUE_CERTIFICATE.get();
        }
        return false;
    }

    private void setCertificateSwitch() {
        try {
            HttpClientDto defaultOkHttp = NetworkServiceHandler.getInstance()
                .getHttpClientDefault()
                .newBuilder()
                .url(UrlDataServiceHandler.getInstance()
                    .getUrlFromSceneAndKey(UrlDataConstants.SUPPORT_DOMAIN_KEY,
                        "icslite.houp.certificate.switch"))
                .build();
            boolean needIssue = StringUtils.equals(NetWorkUtil.get(defaultOkHttp), "true");
            NOT_NEED_ISSUE_CERTIFICATE.set(!needIssue);
            if (!needIssue) {
                NetworkServiceHandler.getInstance().changeHoupHttpClient();
            }
        } catch (DownloadException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetCertificateSwitch response is failed.", e);
            NOT_NEED_ISSUE_CERTIFICATE.set(true);
        }
    }

    @Override
    public void setLoginCertificate() {
        ATOMIC_REFERENCE.compareAndSet(CertificateStatus.INIT_CERTIFICATE,
            CertificateStatus.LOGIN_INIT_CERTIFICATE);
    }

    // 如果为false，说明保存成功
    private boolean isNotSaveHoupClient() {
        ATOMIC_REFERENCE.getAndSet(CertificateStatus.ISSUING_CERTIFICATE);
        Optional<CertificateDto> certificateDtoOptional = getRemoteCertificate();
        if (!certificateDtoOptional.isPresent()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Issue certificate has error!");
            ATOMIC_REFERENCE.getAndSet(CertificateStatus.ISSUE_CERTIFICATE_ERROR);
            return true;
        }
        CertificateServiceHandler.getInstance()
            .addCertificate(
                CertificateConverter.INSTANCE.convertDtoToDo(certificateDtoOptional.get()));
        NetworkServiceHandler.getInstance().initHoupHttpClient();
        DownloadSingleUtils.executeAddSoftManage(() ->
            DownloadVerifyReportServiceHandler.getInstance().addTaskIds("0"));

        return false;
    }

    @Override
    public CertificateDto getCertificateDto() {
        CertificateDto certificateDto = CertificateConverter.INSTANCE.convertDoToDto(
            CertificateServiceHandler.getInstance().getCertificate());
        if (Objects.isNull(certificateDto) || Objects.isNull(certificateDto.getCertificate())) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get Certificate has error, database save is null");
            return null;
        }

        return certificateDto;
    }

    @Override
    public String getIssueCertificateStatus() {
        return ATOMIC_REFERENCE.get().getCode();
    }

    @Override
    public void updateCertificate(String url) {
        if (checkJumpCertificate()) {
            return;
        }
        // 如果正在发放或者正在更新证书，直接返回
        if (StringUtils.equalsAny(ATOMIC_REFERENCE.get().getCode(),
            CertificateStatus.ISSUING_CERTIFICATE.getCode(),
            CertificateStatus.UPDATING_CERTIFICATE.getCode())) {
            return;
        }

        CertificateDto certificateDto = getCertificateDto();
        if (Objects.isNull(certificateDto) || StringUtils.isBlank(certificateDto.getCertificate())) {
            CodeCCUtils.INSTANCE.errorLog(log, "Request url not have cert, check url {0}", url);
            return;
        }

        if (checkValidTime(certificateDto.getCertificate())) {
            return;
        }

        boolean isCompare = ATOMIC_REFERENCE.compareAndSet(CertificateStatus.ISSUED_CERTIFICATE,
            CertificateStatus.UPDATING_CERTIFICATE);
        if (!isCompare) {
            CodeCCUtils.INSTANCE.errorLog(log,
                "Update certificate has exception, change reference error");
            return;
        }
        updateLocalCertificate(certificateDto);
    }

    @Override
    public boolean forceIssueCertificate() {
        if (checkJumpCertificate()) {
            return true;
        }
        CodeCCUtils.INSTANCE.infoLog(log, "User has force issue certificate!!!");
        if (StringUtils.equals(ATOMIC_REFERENCE.get().getCode(),
            CertificateStatus.ISSUING_CERTIFICATE.getCode())) {
            return true;
        }

        if (isNotSaveHoupClient()) {
            return false;
        }
        ATOMIC_REFERENCE.getAndSet(CertificateStatus.ISSUED_CERTIFICATE);
        return true;
    }

    private void updateLocalCertificate(CertificateDto certificateDto) {
        Optional<CertificateRequestDto> certificateRequestDtoOptional =
            CertificateUtils.generateCsr(new GenerateCsrDto(getDeviceId()));
        if (!certificateRequestDtoOptional.isPresent()) {
            ATOMIC_REFERENCE.set(CertificateStatus.ISSUE_CERTIFICATE_ERROR);
            return;
        }
        String renewCertificateUrl = UrlDataServiceHandler.getInstance()
            .getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY,
                "icslite.houp.renew.certificate.url");
        String resultJsonString = NetworkServiceHandler.getInstance()
            .doPostByCert(renewCertificateUrl,
                Collections.singletonMap("certReqFile", certificateRequestDtoOptional.get()
                    .getCsr()),
                new HashMap<>());
        Optional<String> resultValueOpt = HoupHttpsUtils.getResultValue(resultJsonString, true,
            "certContent");
        if (!resultValueOpt.isPresent()) {
            ATOMIC_REFERENCE.set(CertificateStatus.ISSUE_CERTIFICATE_ERROR);
            return;
        }
        certificateDto.setCertificate(resultValueOpt.get());
        certificateDto.setPrivateKey(certificateRequestDtoOptional.get().getPrivateKey());
        CertificateServiceHandler.getInstance()
            .updateCertificate(CertificateConverter.INSTANCE.convertDtoToDo(certificateDto));
        NetworkServiceHandler.getInstance().initHoupHttpClient(); // 更新HttpClient
        DownloadSingleUtils.executeAddSoftManage(() ->
            DownloadVerifyReportServiceHandler.getInstance().addTaskIds("0"));
        CodeCCUtils.INSTANCE.infoLog(log, "Update certificate is successful");
        ATOMIC_REFERENCE.set(CertificateStatus.ISSUED_CERTIFICATE);
    }

    private Optional<CertificateDto> getRemoteCertificate() {
        CodeCCUtils.INSTANCE.infoLog(log, "Start get remote certificate");
        Optional<CertificateRequestDto> certificateRequestDtoOptional =
            CertificateUtils.generateCsr(new GenerateCsrDto(getDeviceId()));
        if (!certificateRequestDtoOptional.isPresent()) {
            return Optional.empty();
        }
        CertificateRequestDto certificateRequestDto = certificateRequestDtoOptional.get();
        String issueCertificateUrl = UrlDataServiceHandler.getInstance()
            .getUrlFromSceneAndKey("HOUP.ISSUE.NGINX",
                "icslite.houp.issue.certificate.url");
        try {
            HttpClientDto.Builder clientDtoBuilder =
                NetworkServiceHandler.getInstance().getHttpClientForHuawei().newBuilder().url(
                    issueCertificateUrl);
            clientDtoBuilder.params(
                Collections.singletonMap("certReqFile", certificateRequestDto.getCsr()));
            HttpClientDto clientDto = clientDtoBuilder.build();
            CertificateDto certificateDto = new CertificateDto();
            certificateDto.setPrivateKey(certificateRequestDto.getPrivateKey());
            Optional<String> resultOpt = parseResult(NetWorkUtil.post(clientDto));
            if (!resultOpt.isPresent()) {
                return Optional.empty();
            }
            certificateDto.setCertificate(resultOpt.get());
            CodeCCUtils.INSTANCE.infoLog(log, "Get remote certificate has successful");
            return Optional.of(certificateDto);
        } catch (NetWorkSwitchException e) {
            // 网络开关未开启，不申请CA证书
            CodeCCUtils.INSTANCE.errorLog(log, "Network switch is not open", e);
        } catch (DownloadException e) {
            // 发放CA证书时http请求异常
            CodeCCUtils.INSTANCE.errorLog(log, "Get response error", e);
        } catch (CustomSslException e) {
            // 本地证书不可用
            CodeCCUtils.INSTANCE.errorLog(log, "Local certificate not available", e);
        }
        return Optional.empty();
    }

    private Optional<String> parseResult(String responseStr) {
        Map<String, Object> responseMap;
        try {
            responseMap =
                JSONObject.parseObject(responseStr, MAP_TYPE_REFERENCE, new JSONReader.Feature[0]);
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Parse issue certificate response failed", e);
            return Optional.empty();
        }
        if (Objects.isNull(responseMap)) {
            return Optional.empty();
        }
        return HoupHttpsUtils.getResultValue(responseMap.get("result"), false,
            "certContent");
    }

    // 检查DeviceId是否一致
    private boolean checkDeviceId(String certificate) {
        Optional<X509Certificate> x509ByCertOpt = CertificateUtils.getX509ByCert(certificate);
        return x509ByCertOpt.filter(
                x509Certificate -> StringUtils.equals(
                    x509Certificate.getSubjectX500Principal().toString(),
                    new GenerateCsrDto(getDeviceId()).toString()))
            .isPresent();
    }

    // 验证公/私钥是否匹配
    private boolean checkPrivateKey(CertificateDto certificateDto) {
        PublicKey publicValByCert = CertificateUtils.getPublicKeyByCert(certificateDto.getCertificate());
        PrivateKey privateKey = CertificateUtils.getPrivateKeyByStr(certificateDto.getPrivateKey());
        boolean isVerifyPk = CertificateUtils.checkPrivateKey(publicValByCert, privateKey);
        if (isVerifyPk) {
            CodeCCUtils.INSTANCE.infoLog(log, "Check private Key success!");
        }
        return isVerifyPk;
    }

    private String getDeviceId() {
        String clientIdFilePath = IcsCommonServiceHandler.getInstance().getSysProgramDataPath()
            + ConfigServiceHandler.getInstance().get("system.lang")
            + CommonConstants.CLIENT_MARK;
        return IcsFileUtils.readFileContent(clientIdFilePath, null);
    }

    // 证书一个月内过期 更新证书
    private boolean checkValidTime(String cert) {
        Optional<X509Certificate> x509ByCertOpt = CertificateUtils.getX509ByCert(cert);
        if (x509ByCertOpt.isPresent()) {
            Date expireTime = x509ByCertOpt.get().getNotAfter();
            Date date = DateUtils.plusNumMonths(new Date(), 1);
            return !date.after(expireTime);
        }
        return false;
    }

    private static class CertificateBusinessHandlerHolder {
        private static final CertificateBusinessHandler INSTANCE = new CertificateBusinessHandler();
    }
}
