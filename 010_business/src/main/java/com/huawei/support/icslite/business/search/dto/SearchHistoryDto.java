/*
 * Search history entry made of a key and a value, checked only when the GlobalSearchBusiness group
 * is validated. The key must be non-blank and match its pattern. The value must be non-blank and 2
 * to 256 characters long, so a one-character entry is rejected.
 */
package com.huawei.support.icslite.business.search.dto;

import com.huawei.support.icslite.business.search.service.GlobalSearchBusiness;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
public class SearchHistoryDto {

    /*
    * 检索历史Key
    * */
    @NotBlank(message = "hisSearchKey cannot be blank", groups = GlobalSearchBusiness.class)
    @Pattern(regexp = "^online.query.history|search.history$", message = "The hisSearchKey length is not standrad.", groups = GlobalSearchBusiness.class)
    private String hisSearchKey;

    /*
    * 检索历史内容
    * */
    @NotBlank(message = "hisSearchValue cannot be blank", groups = GlobalSearchBusiness.class)
    @Length(min = 2, max = 256, message = "The hisSearchValue length is not standrad.", groups = GlobalSearchBusiness.class)
    private String hisSearchValue;

}
