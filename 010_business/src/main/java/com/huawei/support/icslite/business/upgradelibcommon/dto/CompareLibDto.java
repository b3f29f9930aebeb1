package com.huawei.support.icslite.business.upgradelibcommon.dto;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.dto.NetworkInfoDto;
import com.huawei.support.icslite.business.upgradelibcommon.constant.CommonCompareConstants;

import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

/**
 * 提供在线搜索，补丁检测，补丁升级，日志分析，
 * 的升级包的统一结构存储，原有的HdxLib、ICSLib重用此结构便于后期统一处理
 *
 */

@Setter
@Getter
public class CompareLibDto {
    /**
     * product version
     */
    private String productVersion;

    /**
     * product name
     */
    private String productName;

    /**
     * issue date
     */
    private String issueDate;

    /**
     * libId
     */
    private String libId;

    /**
     * lib version
     * Hdx的libversion
     */
    private String libVersion;

    /**
     * lib plat form type hdx ics
     */
    private String libPlatFormType;

    /**
     * language
     */
    private String lang;

    /**
     * hdxLib sp 或者 补丁 1 或者 2
     */
    private String hdxLibType;

    /**
     * HDX SP包整网包时，是否连接过版本
     */
    private String autoUpdateFromMe;

    /**
     * next版本号
     */
    private String autoUpdateToMe;

    /**
     * hdxLib 包特有的
     * HDX ICS(project id)
     */
    private String customerName;

    /**
     * ics 包的升级包类型
     * icslib 专属字段，0.独占 1.公共 2.final版本 3.最初版本
     */
    private String upgradeType;

    /**
     * hdx lib name
     */
    private String libName;

    /**
     * HDX ICS(doc id)
     */
    private String projectId;

    /**
     * 文档大小
     */
    private String size = "";

    /**
     * download url
     */
    private String downloadUrl;

    /**
     * 压缩包内文件路径
     */
    private String fileInZipPath;

    /**
     * BrowseUrl 仓库原始的下载地址
     */
    private String browseUrl;

    /**
     * ics 收藏需要用到这个字段
     */
    private String favoritesId;

    /**
     * ics 通过这个字段来设置具体的关联拆解包
     */
    private String docId;

    /**
     * 网元信息列表
     */
    private List<NetworkInfoDto> networkInfoList;

    /**
     * 判断CompareLibDto是否相同
     *
     * @param object 传入的对象
     * @return 返回比较结果
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        CompareLibDto that = (CompareLibDto) object;

        // All fields use null-tolerant StringUtils checks.
        if (!StringUtils.equals(productName, that.productName)) {
            return false;
        }

        if (!StringUtils.equals(productVersion, that.productVersion)) {
            return false;
        }

        if (!StringUtils.equals(lang, that.lang)) {
            return false;
        }

        if (!StringUtils.equals(issueDate, that.issueDate)) {
            return false;
        }

        if (!StringUtils.equals(hdxLibType, that.hdxLibType)) {
            return false;
        }

        if (!StringUtils.equals(customerName, that.customerName)) {
            return false;
        }

        if (!StringUtils.equals(libVersion, that.libVersion)) {
            return false;
        }

        // Platform type is compared ignoring case, matching the case-insensitive platform checks
        // in hashCode.
        return StringUtils.equalsIgnoreCase(libPlatFormType, that.libPlatFormType);
    }

    /**
     * 获取对象的hash码
     *
     * @return 返回对象的hash码
     */
    @Override
    public int hashCode() {
        // A blank libVersion hashes as "Draft A", so a blank version and "Draft A" give the same
        // hash input, while equals still compares the raw libVersion.
        String libVersionStr = StringUtils.defaultIfBlank(this.libVersion, CommonCompareConstants.LIB_VERSION_DRAFT_A);
        // Which fields are hashed depends on the platform: HDX includes hdxLibType,
        // customerName and issueDate, HWICS includes customerName and issueDate.
        if (StringUtils.equalsIgnoreCase(libPlatFormType, "HDX")) {
            return Objects.hash("HDX", lang, libVersionStr, issueDate, hdxLibType, customerName,
                productName, productVersion);
        }

        if (StringUtils.equalsIgnoreCase(libPlatFormType, "HWICS")) {
            return Objects.hash("HWICS", lang, libVersionStr, customerName, issueDate,
                productName, productVersion);
        }

        // Any other platform hashes to 0, so all such objects share one bucket and only equals
        // tells them apart.
        return 0;
    }
}
