/*
 * Carries two URLs capped at 1024 characters and a set of click records.
 */
package com.huawei.support.icslite.dto;

import jakarta.validation.Valid;

import java.util.Set;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
public class RequestPpReportDTO {
    
    @Length(max = 1024)
    private String preUrl = null;
    
    @Length(max = 1024)
    private String url = null;
    
    @Valid
    private Set<RequestAppClickDTO> clickDataSet;
}
