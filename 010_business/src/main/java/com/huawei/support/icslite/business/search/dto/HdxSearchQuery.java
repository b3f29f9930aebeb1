/*
 * Search request for the HDX path that adds a document id and a navigation id string to the
 * inherited query fields. The blank check and the 100000-character naviids limit run only when the
 * HdxSearchBusiness group is validated. The docid pattern also runs under the Default group, so a
 * null docid passes default validation, since pattern checks accept null.
 */
package com.huawei.support.icslite.business.search.dto;

import com.huawei.support.icslite.business.search.service.HdxSearchBusiness;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.groups.Default;

import org.hibernate.validator.constraints.Length;

/**
 * HDX搜索起包装类
 *
 */
public class HdxSearchQuery extends SearchQuery {

    @NotBlank(message = "docid cannot be blank", groups = HdxSearchBusiness.class)
    @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97}|VF[\\d]{13})$", message = "The search docid length is not standrad.", groups = {HdxSearchBusiness.class, Default.class})
    private String docid;


    @Length(max = 100000, message = "The search naviids max length is 100000", groups = HdxSearchBusiness.class)
    private String naviids;

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getNaviids() {
        return naviids;
    }

    public void setNaviids(String naviids) {
        this.naviids = naviids;
    }
}
