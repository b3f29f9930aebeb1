/*
 * Carries ICS portal navigation, topic, index and search parameters, each constraint applying only
 * to the validation groups named on it.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.ics.navi.service.IcsNaviBusiness;
import com.huawei.support.icslite.business.ics.topic.service.IcsTopicBusiness;
import com.huawei.support.icslite.business.index.service.IcsIndexBusiness;
import com.huawei.support.icslite.business.search.service.IcsSearchBusiness;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

/**
 * ics portal request
 */
@Getter
@Setter
public class RequestPortalDto {

    /**
     * Only ICS ids pass: "ICS" plus 1 to 47 word characters, dots, parentheses, hyphens or spaces.
     */
    @NotBlank(groups = {IcsNaviBusiness.class, IcsSearchBusiness.class}, message = "The docid is blank.")
    @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$", groups = {IcsNaviBusiness.class, IcsSearchBusiness.class}) 
    private String docid;
    
    /**
     * metanameid and tabid are required and capped at 200 characters, each under its own group.
     */
    @NotBlank(groups = IcsTopicBusiness.class, message = "The metanameid is blank.")
    @Length(max = 200, groups = IcsTopicBusiness.class, message = "The metanameid length is not standrad.")
    private String metanameid;
    
    @NotBlank(groups = IcsNaviBusiness.class, message = "The tabid is blank.")
    @Length(max = 200, groups = IcsNaviBusiness.class, message = "The tabid length is not standrad.")
    private String tabid;
    
    /**
     * As a primitive int it defaults to 0 when not set, which fails the 1 to 10000 range under
     * IcsIndexBusiness.
     */
    @Range(min = 1, max = 10000, groups = IcsIndexBusiness.class, message = "The pageindex length is not standrad.")
    private int pageindex;
    
    /**
     * The same default-to-0 rule applies here; 1 to 30 items per page pass.
     */
    @Range(min = 1, max = 30, groups = IcsIndexBusiness.class, message = "The pageindex length is not standrad.")
    private int pagesize;
    
    @Length(max = 1000, groups = IcsNaviBusiness.class, message = "The filters length is not standrad.")
    private String filters;
    
    /**
     * Digits and dots such as "2.1.4"; the empty string passes, and the length is capped at 200.
     */
    @Length(max = 200, groups = IcsNaviBusiness.class, message = "The navitempath length is not standrad.")
    @Pattern(regexp = "^[0-9.]*$", groups = IcsNaviBusiness.class)
    private String navitempath;
}
