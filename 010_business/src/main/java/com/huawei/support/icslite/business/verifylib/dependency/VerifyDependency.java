/*
 * Gathers the outside services the verification worker needs behind one lazily created singleton:
 * the repository service taken from the Spring context, the CMS verifier and the CRL handler. The
 * worker asks it for the next pending document as a VerifyDto, passes a prepared LibVerifyDto to
 * verify, and writes the outcome back through setVerifyResult. The constructor looks up the bean,
 * so the first getInstance call must come after the Spring context is available.
 */
package com.huawei.support.icslite.business.verifylib.dependency;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.util.libentity.constant.LibEntityConstants;
import com.huawei.support.icscbb.util.libentity.dto.LibVerifyDto;
import com.huawei.support.icscbb.verify.service.lmpl.CMSVerifyServiceImpl;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;
import com.huawei.support.icslite.business.preferences.serviceimpl.CrlUpdateServiceHandler;
import com.huawei.support.icslite.business.verifylib.dto.VerifyDto;
import com.huawei.support.icslite.business.verifylib.mapper.CmsVerifyConverter;

import java.util.Optional;

/**
 * 依赖管理
 */
public class VerifyDependency implements LibEntityConstants {
    /** 仓库服务 */
    private LibManageService libManageService;

    /**
     * 单例
     */
    private VerifyDependency() {
        // Looked up once by bean name and cast; every later call reuses this reference.
        this.libManageService = (LibManageService) SpringContextUtil.getBean("libManageService");
    }

    private static class VerifyDependencyHolder {
        /**
         * Created on first access to the holder class, which the JVM initializes once even under
         * concurrent calls.
         */
        private static final VerifyDependency INSTANCE = new VerifyDependency();
    }

    /**
     * getInstance
     *
     * @return VerifyDependency
     */
    public static VerifyDependency getInstance() {
        return VerifyDependencyHolder.INSTANCE;
    }

    /**
     * getOneTaskData
     *
     * @return Optional<VerifyDto>
     */
    public Optional<VerifyDto> getOneTaskData() {
        // 查询一个待验证签名的文档
        IcsContentDo icsContentDo = libManageService.getIcsByVerify();
        // Ics content is checked first, so Hdx content is only returned when no Ics content is
        // waiting.
        if (icsContentDo != null) {
            return Optional.ofNullable(CmsVerifyConverter.INSTANCE.domainDto(icsContentDo));
        }
        // 查询一个待验证签名的文档
        HdxContentDo hdxContentDo = libManageService.getHdxByVerify();
        if (hdxContentDo != null) {
            return Optional.ofNullable(CmsVerifyConverter.INSTANCE.domainDto(hdxContentDo));
        }
        // Empty means nothing of either kind is pending; the worker then resets stored states and
        // goes to sleep.
        return Optional.empty();
    }

    /**
     * setVerifyResult
     *
     * @param taskDocId taskDocId
     * @param result    result
     */
    public void setVerifyResult(String taskDocId, String result) {
        libManageService.updateVerify(taskDocId, result);
    }

    /**
     * verify
     *
     * @param dto dto
     * @return String
     */
    public String verify(LibVerifyDto dto) {
        return CMSVerifyServiceImpl.getInstance().verify(dto);
    }

    /**
     * updateStateIoExceptionToInit
     */
    public void updateStateIoExceptionToInit() {
        libManageService.updateAllVerify("IOException", "Undefined");
    }

    /**
     * getCrlAbsolutePath
     *
     * @return String
     */
    public String getCrlAbsolutePath() {
        return CrlUpdateServiceHandler.getInstance().getCrlAbsolutePath();
    }
}
