/*
 * Carries an online-library query made of a key, a product name and version, a language and a
 * domain type. Most constraints run only under the OnlineQueryBusiness group, while productname is
 * also checked under HdxNaviBusiness with different rules. Every field is a plain string passed
 * through the getters and setters unchanged.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.hdx.navi.service.HdxNaviBusiness;
import com.huawei.support.icslite.business.onlinelib.service.OnlineQueryBusiness;

import jakarta.validation.constraints.NotBlank;

import org.hibernate.validator.constraints.Length;

public class RequestOnlineDto {
    
    /**
     * 搜索关键字
     */
    @Length(max = 100, groups = OnlineQueryBusiness.class, message = "The querykey length is super long.")
    private String querykey;
    
    /**
     * 产品的目录名
     */
    @NotBlank(groups = HdxNaviBusiness.class, message = "The productName is blank.")
    @Length.List(value = {
            @Length(max = 100, groups = OnlineQueryBusiness.class, message = "The productname length is super long"),
            @Length(min = 2, groups = HdxNaviBusiness.class, message = "The productname length is too short.")
    })
    private String productname;
    
    /**
     * 产品的版本
     */
    @Length(max = 100, groups = OnlineQueryBusiness.class, message = "The productver length is super long.")
    private String productver;

    /**
     * en:  国际
     * zh:  中国
     * all：所有
     */
    @Length(max = 5, groups = OnlineQueryBusiness.class, message = "lang length is not standard.")
    private String lang;

    /**
     * support, supporte
     */
    @Length(max = 10, groups = OnlineQueryBusiness.class, message = "domaintype length is not standard.")
    private String domaintype;
    
    /**
     * querykey may be null or empty; only a 100-character cap applies.
     */
    public String getQuerykey() {
        return querykey;
    }
    
    public void setQuerykey(String querykey) {
        this.querykey = querykey;
    }
    
    public String getProductname() {
        return productname;
    }
    
    /**
     * Under HdxNaviBusiness the value must be non-blank and at least 2 characters ("ab" passes,
     * "a" fails). Under OnlineQueryBusiness it may be null or empty but at most 100 characters.
     */
    public void setProductname(String productname) {
        this.productname = productname;
    }
    
    public String getProductver() {
        return productver;
    }
    
    public void setProductver(String productver) {
        this.productver = productver;
    }
    
    public String getLang() {
        return lang;
    }
    
    /**
     * lang and domaintype are limited only by length (5 and 10), so any text within that passes.
     */
    public void setLang(String lang) {
        this.lang = lang;
    }
    
    public String getDomaintype() {
        return domaintype;
    }
    
    public void setDomaintype(String domaintype) {
        this.domaintype = domaintype;
    }
}
