/*
 * Holds one upgrade-library document as a mutable bean with Lombok getters and setters, extending
 * CompareLibDto. setUniqueId derives an identifier from the platform type and a few key fields.
 * equals and hashCode define document identity by product, version, language, issue date, library
 * type, customer and platform, leaving ids and libVersion out. As a result, two documents that
 * differ only in libVersion, docId or libId compare equal and collapse in hash-based sets. The
 * platform type string selects the HDX or HWICS branch in both setUniqueId and hashCode.
 */
package com.huawei.support.icslite.business.upgradelib.entity.dto;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.dto.NetworkInfoDto;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;

import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

/**
 * 升级库文档Dto对象类
 */
@Getter
@Setter
public class UpgradeDocInfoDto extends CompareLibDto {
    /** 基本标识符：HDX 由 HDX + libId + libVersion + lang 组成；HWICS 由 projectId + libVersion + lang + issueDate 组成 */
    private String uniqueId;
    /** 该库ics项目的id */
    private String projectId;
    /** ics项目的每个版本的docId */
    private String docId;
    /** 该库hdx项目的id */
    private String libId;
    /** 产品名称 */
    private String productName;
    /** 产品版本 */
    private String productVersion;
    /** 当前库的版本id */
    private String libVersion;
    /** 本地库的版本号 */
    private String localVersion;
    /** 在线库的版本号 */
    private String onlineVersion;
    /** 语言 */
    private String lang;
    /** 发布日期 */
    private String issueDate;
    /** Hdx库的类型 */
    private String hdxLibType;
    /** 客户名称 */
    private String customerName;
    /** hdx库-AutoUpdateFromMe */
    private String autoUpdateFromMe;
    /** hdx库-AutoUpdateToMe */
    private String autoUpdateToMe;
    /** 库名称 */
    private String libName;
    /** 库文档文件大小 */
    private String size = "";
    /** 库文档下载链接 */
    private String downloadUrl;
    /** 库文档在ZIP包中的路径 */
    private String fileInZipPath;
    /** 库文档在线预览链接 */
    private String browseUrl;
    /** 库类型  Ics/Hdx */
    private String libPlatFormType;
    /** ics库-升级类型 */
    private String upgradeType;
    /** 库文档是否存在 */
    private boolean existence;
    /** 库文档是否选中 */
    private boolean selected;
    /** 库文档对应的网络文件信息 */
    private List<NetworkInfoDto> networkInfoList;

    /**
     * 升级库文档Dto对象类——按库平台类型生成基本标识符，已有值时不覆盖
     */
    public void setUniqueId() {
        // 如果当前基本标识符已经有值，直接终止
        if (StringUtils.isNotBlank(this.uniqueId)) {
            // A non-blank id is never recomputed, so this must run after the platform type and key
            // fields are set; an empty id written by an earlier attempt is blank and lets a later
            // call try again.
            return;
        }

        // 库的版本
        String tempLibVersion = libVersion;
        if (StringUtils.isBlank(tempLibVersion)) {
            // The fallback version applies only to the id being built; the libVersion field itself
            // stays blank.
            tempLibVersion = "Draft A";
        }

        // HDX
        if (StringUtils.equalsIgnoreCase(this.libPlatFormType, "HDX")) {
            // Missing libId or lang gives an empty id; otherwise, for example, libId "L1", blank
            // libVersion and lang "en" give "HDX_L1_Draft A_en".
            if (StringUtils.isAnyBlank(this.libId, this.lang)) {
                this.uniqueId = "";
            } else {
                this.uniqueId = String.join("_",
                    "HDX", this.libId, tempLibVersion, this.lang);
            }
        }
        // ICS
        if (StringUtils.equalsIgnoreCase(this.libPlatFormType, "HWICS")) {
            // For example, projectId "P9", libVersion "V2", lang "zh" and issueDate "D1" give
            // "P9_V2_zh_D1"; a platform type matching neither branch leaves uniqueId as it was.
            if (StringUtils.isAnyBlank(this.projectId, this.lang, this.issueDate)) {
                this.uniqueId = "";
            } else {
                this.uniqueId = String.join("_",
                    this.projectId, tempLibVersion, this.lang, this.issueDate);
            }
        }
    }

    /**
     * 升级库文档Dto对象类——重载对比方法<br>
     * 如果当前对象与对象a的 [产品名称, 产品版本, 语言, 发布日期, 库类型, 客户名称和库平台类型] 相同，则调用此函数对比时，返回true
     */
    @Override
    public boolean equals(Object object) {
        // productName, productVersion, lang, issueDate, hdxLibType and customerName may be
        // null, and the platform type is compared ignoring
        // case.
        if (this == object) {
            return true;
        }
        // Using getClass rather than instanceof means a subclass instance never equals an
        // UpgradeDocInfoDto, which keeps equals symmetric.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        UpgradeDocInfoDto that = (UpgradeDocInfoDto) object;
        // 产品名称
        if (!Objects.equals(this.productName, that.productName)) {
            return false;
        }
        // 产品版本
        if (!Objects.equals(this.productVersion, that.productVersion)) {
            return false;
        }
        // 语言
        if (!Objects.equals(this.lang, that.lang)) {
            return false;
        }
        // 发布日期
        if (!Objects.equals(this.issueDate, that.issueDate)) {
            return false;
        }
        // 库类型
        if (!Objects.equals(this.hdxLibType, that.hdxLibType)) {
            return false;
        }
        // 客户名称
        if (!Objects.equals(this.customerName, that.customerName)) {
            return false;
        }
        // 库平台类型
        return StringUtils.equalsIgnoreCase(this.libPlatFormType, that.libPlatFormType);
    }

    /**
     * 升级库文档Dto对象类——重载hash方法<br>
     * 按库平台类型计算相关字段的哈希值，其他平台类型返回0
     */
    @Override
    public int hashCode() {
        // HDX
        if (StringUtils.equalsIgnoreCase(this.libPlatFormType, "HDX")) {
            // The HDX hash covers hdxLibType and customerName.
            return Objects.hash(lang, hdxLibType, customerName,
                    productName, productVersion);
        }

        // HWICS
        if (StringUtils.equalsIgnoreCase(this.libPlatFormType, "HWICS")) {
            // Each branch hashes only fields that equals also compares, and equal objects share
            // the platform type ignoring case, so they take the same branch and get equal hashes;
            // adding a field here that equals ignores would break that.
            return Objects.hash(lang, issueDate,
                    productName, productVersion);
        }

        // Any other platform type, including null, hashes to 0, so all such documents share one
        // bucket but are still told apart by equals.
        return 0;
    }
}
