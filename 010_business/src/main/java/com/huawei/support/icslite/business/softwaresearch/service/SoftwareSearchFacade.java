/*
 * Picks one search backend when the singleton is first built and then forwards every
 * SoftwareSearchBusiness call to it unchanged. The app name from CustomizeConfigServiceHandler
 * decides the backend: "XLite" selects SoftwareHedsSearchBusinessHandler, and "ICS Lite" or any
 * other name selects SoftwareSearchBusinessHandler. The choice is made once per class loading, so
 * changing the configured app name later does not switch backends. The lazy holder class makes
 * construction happen on the first getInstance call.
 */
package com.huawei.support.icslite.business.softwaresearch.service;

import com.huawei.support.icslite.business.softwaresearch.dto.ProductInfoVo;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareApplyDto;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareBaseSearchDto;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareDocumentSearchDto;
import com.huawei.support.icslite.business.softwaresearch.service.impl.SoftwareHedsSearchBusinessHandler;
import com.huawei.support.icslite.business.softwaresearch.service.impl.SoftwareSearchBusinessHandler;
import com.huawei.support.icslite.business.softwaresearch.vo.DocumentFileTypeVo;
import com.huawei.support.icslite.business.softwaresearch.vo.DocumentInfoVo;
import com.huawei.support.icslite.business.softwaresearch.vo.FileInfoVo;
import com.huawei.support.icslite.business.softwaresearch.vo.ProductLineVo;
import com.huawei.support.icslite.business.softwaresearch.vo.ProductSuggestVo;
import com.huawei.support.icslite.business.softwaresearch.vo.SelectVersionVo;
import com.huawei.support.icslite.business.softwaresearch.vo.SupportVersionPropertiesVo;
import com.huawei.support.icslite.business.softwaresearch.vo.VersionInfoVo;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;

import java.util.List;
import java.util.Optional;

/**
 * 软件查询外观
 *
 */
public class SoftwareSearchFacade implements SoftwareSearchBusiness {

    /**
     * Set only in the constructor, so every delegating method below uses the same backend for the
     * lifetime of the singleton.
     */
    private SoftwareSearchBusiness softwareSearchBusiness;

    /**
     * Private so that the holder's single instance is the only one; it runs once, the first time
     * the holder class is initialised.
     */
    private SoftwareSearchFacade() {
        String businessName = CustomizeConfigServiceHandler.getInstance().getAppName();
        // A string switch on a null app name throws NullPointerException; because it runs inside
        // the holder's static initialiser, that failure reaches callers of getInstance as
        // ExceptionInInitializerError.
        switch (businessName) {
            case "ICS Lite":
                this.softwareSearchBusiness = SoftwareSearchBusinessHandler.getInstance();
                break;
            case "XLite":
                this.softwareSearchBusiness = SoftwareHedsSearchBusinessHandler.getInstance();
                break;
            default:
                this.softwareSearchBusiness = SoftwareSearchBusinessHandler.getInstance();
                break;
        }
    }

    /**
     * 单例
     *
     * @return 单例
     */
    public static SoftwareSearchFacade getInstance() {
        // The first call loads SoftwareSearchFacadeHolder, and the JVM's class initialisation runs
        // the constructor exactly once without explicit locking.
        return SoftwareSearchFacade.SoftwareSearchFacadeHolder.INSTANCE;
    }

    /**
     * Each override is a plain pass-through, so results, nulls and empty values come straight from
     * the chosen backend.
     */
    @Override
    public List<ProductLineVo> getProductLine(String domain) {
        return softwareSearchBusiness.getProductLine(domain);
    }

    @Override
    public Optional<ProductInfoVo> getProduct(String domain, String productLineInfo) {
        return softwareSearchBusiness.getProduct(domain, productLineInfo);
    }

    @Override
    public VersionInfoVo getVersion(String productLineName, String productName) {
        return softwareSearchBusiness.getVersion(productLineName, productName);
    }

    @Override
    public FileInfoVo getSoftware(SoftwareBaseSearchDto softwareSearchDto) {
        return softwareSearchBusiness.getSoftware(softwareSearchDto);
    }

    @Override
    public String getSoftwareApply(SoftwareApplyDto softwareApplyDto) {
        return softwareSearchBusiness.getSoftwareApply(softwareApplyDto);
    }

    @Override
    public List<ProductSuggestVo> getSuggestProduct(String keyword, Integer size, String domain) {
        return softwareSearchBusiness.getSuggestProduct(keyword, size, domain);
    }

    @Override
    public List<DocumentFileTypeVo> getDocumentType(SoftwareBaseSearchDto softwareSearchDto) {
        return softwareSearchBusiness.getDocumentType(softwareSearchDto);
    }

    @Override
    public DocumentInfoVo getDocumentFiles(SoftwareDocumentSearchDto softwareDocumentSearchDto) {
        return softwareSearchBusiness.getDocumentFiles(softwareDocumentSearchDto);
    }

    @Override
    public SupportVersionPropertiesVo getSupportVersionProperties(String domain, String versionId) {
        return softwareSearchBusiness.getSupportVersionProperties(domain, versionId);
    }

    @Override
    public List<SelectVersionVo> getSelectVersions(String productId, String domain) {
        return softwareSearchBusiness.getSelectVersions(productId, domain);
    }

    /**
     * SoftwareSearchFacadeHolder
     */
    private static class SoftwareSearchFacadeHolder {
        /**
         * Built during static initialisation of this nested class, which the JVM defers until
         * getInstance first touches it.
         */
        private static final SoftwareSearchFacade INSTANCE = new SoftwareSearchFacade();

        private SoftwareSearchFacadeHolder() {
        }
    }
}
