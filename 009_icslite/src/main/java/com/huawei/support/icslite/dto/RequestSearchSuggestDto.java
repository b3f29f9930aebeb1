package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.search.service.IcsSearchSuggestBusiness;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.groups.Default;

import org.hibernate.validator.constraints.Length;

/**
 * 名  称：RequestSearchSuggestDto.java<br>
 * 描  述：搜索框联想类<br>
 */
public class RequestSearchSuggestDto {

    /**
     * 文档docid
     */
    @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$", groups = {IcsSearchSuggestBusiness.class, Default.class}) // 以ICS开头,总长度4-50
    @NotBlank(groups = IcsSearchSuggestBusiness.class, message = "docid cannot be blank")
    private String docid;

    /**
     * 文档pid
     */
    @Length(max = 200, groups = IcsSearchSuggestBusiness.class,
        message = "The search pid Only composed of numbers, letters, and underscores. max length 200.")
    private String pid;

    /**
     * 前端重定向的docid
     */
    @Pattern(regexp = "^[\\w\\.\\(\\)\\- ]{0,50}$", groups = IcsSearchSuggestBusiness.class)
    private String redocid;

    /**
     * Get the docid
     *
     * @return
     */
    public String getDocid() {
        return docid;
    }

    /**
     * Set the docid
     *
     * @param docid
     */
    public void setDocid(String docid) {
        // The setter stores any value. The ICS prefix rule runs under both the default and
        // IcsSearchSuggestBusiness groups, but blank is rejected only under
        // IcsSearchSuggestBusiness, so default validation lets a null docid through.
        this.docid = docid;
    }

    /**
     * Get the pid
     *
     * @return
     */
    public String getPid() {
        return pid;
    }

    /**
     * Set the pid
     *
     * @param pid
     */
    public void setPid(String pid) {
        // Only the length of pid is checked, at most 200, and only under IcsSearchSuggestBusiness.
        this.pid = pid;
    }

    /**
     * Get the redocid
     *
     * @return
     */
    public String getRedocid() {
        return redocid;
    }

    /**
     * Set the redocid
     *
     * @param redocid
     */
    public void setRedocid(String redocid) {
        // An empty redocid matches its pattern.
        this.redocid = redocid;
    }
}
