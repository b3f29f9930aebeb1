package com.huawei.support.icslite.business.softwaresearch.service;

import com.huawei.support.icslite.business.softwaresearch.dto.ProductInfoVo;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareApplyDto;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareBaseSearchDto;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareDocumentSearchDto;
import com.huawei.support.icslite.business.softwaresearch.vo.DocumentFileTypeVo;
import com.huawei.support.icslite.business.softwaresearch.vo.DocumentInfoVo;
import com.huawei.support.icslite.business.softwaresearch.vo.FileInfoVo;
import com.huawei.support.icslite.business.softwaresearch.vo.ProductLineVo;
import com.huawei.support.icslite.business.softwaresearch.vo.ProductSuggestVo;
import com.huawei.support.icslite.business.softwaresearch.vo.SelectVersionVo;
import com.huawei.support.icslite.business.softwaresearch.vo.SupportVersionPropertiesVo;
import com.huawei.support.icslite.business.softwaresearch.vo.VersionInfoVo;

import java.util.List;
import java.util.Optional;

/**
 * SoftwareSearch Business
 *
 */
public interface SoftwareSearchBusiness {

    /**
     * 获取产品线
     *
     * @return 产品线
     */
    List<ProductLineVo> getProductLine(String domain);

    /**
     * 获取产品
     *
     * @param domain          域名
     * @param productLineName 产品线
     * @return 产品
     */
    Optional<ProductInfoVo> getProduct(String domain, String productLineName);

    /**
     * 获取版本号
     *
     * @param productLineName 产品线
     * @param productName     产品
     * @return 版本号
     */
    VersionInfoVo getVersion(String productLineName, String productName);

    /**
     * 获取文件
     *
     * @param softwareSearchDto 查询条件
     * @return 文件
     */
    FileInfoVo getSoftware(SoftwareBaseSearchDto softwareSearchDto);

    /**
     * 申请软件
     *
     * @param softwareApplyDto 申请软件实体类
     * @return JSON字符串
     */
    String getSoftwareApply(SoftwareApplyDto softwareApplyDto);

    /**
     * 获取产品推荐
     *
     * @param keyword 关键字
     * @param size    个数
     * @return 产品推荐
     */
    List<ProductSuggestVo> getSuggestProduct(String keyword, Integer size, String domain);

    /**
     * 获取资料类型
     *
     * @param softwareSearchDto 软件基本查询实体类
     * @return 资料类型
     */
    List<DocumentFileTypeVo> getDocumentType(SoftwareBaseSearchDto softwareSearchDto);

    /**
     * 获取资料文件
     *
     * @param softwareDocumentSearchDto 软件资料查询实体类
     * @return 文件
     */
    DocumentInfoVo getDocumentFiles(SoftwareDocumentSearchDto softwareDocumentSearchDto);

    /**
     * 获取支持的版本属性
     *
     * @param domain    域名
     * @param versionId 版本
     * @return 版本属性
     */
    SupportVersionPropertiesVo getSupportVersionProperties(String domain, String versionId);

    /***
     * 获取可以选择的版本
     * @param productId 产品
     * @param domain 域名
     * @return 可以选择的版本
     */
    List<SelectVersionVo> getSelectVersions(String productId, String domain);
}
