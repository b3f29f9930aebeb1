/*
 * Carries one HDX content library entry: its identity fields, its link to a base library, load
 * status and display settings, on top of the fields inherited from LibBaseDo. The dao handlers
 * file these objects by key and remove them by equals, so equals and hashCode decide which stored
 * entry a delete hits. Only a subset of fields takes part in equality. Load state, timing,
 * homepage, base links, priority and availability are left out, so changing them does not alter a
 * record's equality or hash.
 */
package com.huawei.support.icscbb.hdx.common.content.dto;

import com.huawei.support.icscbb.util.libentity.dto.LibBaseDo;

import java.util.Objects;

public class HdxContentDo extends LibBaseDo {
    /**
     * Load status text, starting as Task init and changed through setState.
     */
    protected String state;

    protected String errMessage;

    /**
     * Zero until a load time is set.
     */
    protected long loadTime;

    protected long lastModified;

    private String libId;

    private String libType;

    private String baseLibId;

    /**
     * Defaults to an empty string, and the extend index puts it in its key. An unset version
     * therefore files the record under the empty-version key that getListByBase also reads.
     */
    private String baseLibV;

    private String baseTopicId;

    private String position;

    private String priority;

    private String versionAvailability;

    private String customerName;

    private String homepage;

    /**
     * Fixed for every instance, with no setter.
     */
    private final String type = "HDX";

    /**
     * Both auto-update flags start as 1 and, unlike the other settings, take part in equals and
     * hashCode.
     */
    private String autoUpdateToMe = "1";

    private String autoUpdateFromMe = "1";

    /**
     * Also sets the inherited docId, path and bUse, so those start as empty strings and false
     * instead of null.
     */
    public HdxContentDo() {
        this.baseLibV = "";
        this.homepage = "";
        this.docId = "";
        this.state = "Task init";
        this.errMessage = "";
        this.loadTime = 0;
        this.path = "";
        this.lastModified = 0;
        this.bUse = false;
    }

    public String getAutoUpdateToMe() {
        return autoUpdateToMe;
    }

    public void setAutoUpdateToMe(String autoUpdateToMe) {
        this.autoUpdateToMe = autoUpdateToMe;
    }

    public String getAutoUpdateFromMe() {
        return autoUpdateFromMe;
    }

    public void setAutoUpdateFromMe(String autoUpdateFromMe) {
        this.autoUpdateFromMe = autoUpdateFromMe;
    }

    public String getLibId() {
        return libId;
    }

    public void setLibId(String libId) {
        this.libId = libId;
    }

    public String getLibType() {
        return libType;
    }

    public void setLibType(String libType) {
        this.libType = libType;
    }

    public String getBaseLibId() {
        return baseLibId;
    }

    public void setBaseLibId(String baseLibId) {
        this.baseLibId = baseLibId;
    }

    public String getBaseLibV() {
        return baseLibV;
    }

    public void setBaseLibV(String baseLibV) {
        this.baseLibV = baseLibV;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public String getBaseTopicId() {
        return baseTopicId;
    }

    public void setBaseTopicId(String baseTopicId) {
        this.baseTopicId = baseTopicId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getVersionAvailability() {
        return versionAvailability;
    }

    public void setVersionAvailability(String versionAvailability) {
        this.versionAvailability = versionAvailability;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Compares exact classes, so a subclass instance such as HdxOldContentDo never equals a
        // plain HdxContentDo.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        HdxContentDo that = (HdxContentDo) obj;

        if (!Objects.equals(libId, that.libId)) {
            return false;
        }

        if (!Objects.equals(libType, that.libType)) {
            return false;
        }

        // Product name, product version, language, library version and issue date come from the
        // inherited getters.
        if (!Objects.equals(getProductName(), that.getProductName())) {
            return false;
        }

        if (!Objects.equals(getProductV(), that.getProductV())) {
            return false;
        }

        if (!Objects.equals(getLang(), that.getLang())) {
            return false;
        }

        if (!Objects.equals(getLibV(), that.getLibV())) {
            return false;
        }

        if (!Objects.equals(getIssueDate(), that.getIssueDate())) {
            return false;
        }

        if (!Objects.equals(customerName, that.customerName)) {
            return false;
        }
        if (!Objects.equals(autoUpdateToMe, that.autoUpdateToMe)) {
            return false;
        }
        return Objects.equals(autoUpdateFromMe, that.autoUpdateFromMe);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten values that equals compares, which keeps the two consistent.
        return Objects.hash(libId, libType, getProductName(), getProductV(), getLang(), getLibV(), getIssueDate(), customerName, autoUpdateToMe, autoUpdateFromMe);
    }
}
