/*
 * Search request for the ICS path that adds docid, metafiters and pid to the inherited query
 * fields, with Lombok getters and setters. The docid must be ICS followed by 1 to 47 word
 * characters, dots, brackets, hyphens or spaces. The blank and length checks apply only in the
 * IcsSearchBusiness group, while the pattern also runs under Default.
 */
package com.huawei.support.icslite.business.search.dto;

import com.huawei.support.icslite.business.search.service.IcsSearchBusiness;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.groups.Default;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

/**
 * ICS搜索调用包装类
 */
@Getter
@Setter
public class IcsSearchQuery extends SearchQuery {

    /**
     * docid. 大小写字母+数字,含下划线+“.+空格”,(等特殊字符均可)
     */

    @NotBlank(message = "docid cannot be blank", groups = IcsSearchBusiness.class)
    @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$", groups = {IcsSearchBusiness.class, Default.class})
    private String docid;

    @Length(max = 1500, message = "The search metafiters max length is 1500", groups = IcsSearchBusiness.class)
    private String metafiters;

    /**
     *  search range by pid
     */
    @Length(max = 200, message = "The search pid Only composed of numbers, letters, and underscores. max length 200.", groups = IcsSearchBusiness.class)
    private String pid;

}
