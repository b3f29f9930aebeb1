package com.huawei.support.icslite.business.search.dto;

import com.huawei.support.icslite.business.search.service.GlobalSearchBusiness;
import com.huawei.support.icslite.business.search.service.HdxSearchBusiness;
import com.huawei.support.icslite.business.search.service.IcsSearchBusiness;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

/**
 * 检索过滤器实体类
 *
 */
@Getter
@Setter
public class SearchFilterQuery {

    /**
     * docid. 大小写字母+数字,含下划线+“.+空格”,(等特殊字符均可)
     */
    @NotBlank(message = "docid cannot be blank", groups = {IcsSearchBusiness.class, HdxSearchBusiness.class})
    @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$", message = "The search docid length is not standrad.", groups = {HdxSearchBusiness.class, IcsSearchBusiness.class})
    private String docid;

    /**
     * 检索关键字，长度2到256
     */
    @NotBlank(message = "keyword cannot be blank", groups = {GlobalSearchBusiness.class, IcsSearchBusiness.class, HdxSearchBusiness.class})
    @Length(min = 2, max = 256, message = "The search keyword length is not standrad.", groups = {GlobalSearchBusiness.class, IcsSearchBusiness.class, HdxSearchBusiness.class})
    private String keyword;

    /**
     * 过滤器信息
     */
    @Length(max = 1000, message = "The search filter length is not standrad.", groups = {GlobalSearchBusiness.class, HdxSearchBusiness.class, IcsSearchBusiness.class})
    private String filter;

    /**
     * 过滤搜索节点ID，长度上限100000
     */
    @Length(max = 100000, message = "The search naviids max length is 100000", groups = HdxSearchBusiness.class)
    private String naviids;

    /**
     * search range by big type id
     */
    @Length(max = 100, message = "The search bigTypeId length is not standrad.", groups = GlobalSearchBusiness.class)
    private String bigTypeId;

    /**
     * search range by docIds
     */
    private List<@Pattern(regexp = "^[\\w\\.\\(\\)\\-\\, ]{1,100}$", message = "The search docRangeList range is not standrad.", groups = GlobalSearchBusiness.class) String> docRangeList;
    /**
     * search range by type
     */
    @Length(max = 20, message = "The search type length is not standard.", groups = GlobalSearchBusiness.class)
    private String type;
}
