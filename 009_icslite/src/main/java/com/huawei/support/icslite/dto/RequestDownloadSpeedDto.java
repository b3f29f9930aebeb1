/*
 * Holds a download speed limit and its type, both checked in the Default group when the request is
 * validated.
 */
package com.huawei.support.icslite.dto;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.validator.constraints.Range;

@Getter
@Setter
@NoArgsConstructor
public class RequestDownloadSpeedDto {

    /**
     * An unset int stays 0, which fails the minimum of 1; 100000 passes and 100001 fails.
     */
    @Range(min = 1, max = 100000, message = "speed range is 1~100000.")
    private int speed;

    /**
     * The blank check rejects null or empty values, and the pattern then allows exactly "0" or
     * "1".
     */
    @NotBlank(message = "download type cannot be blank")
    @Pattern(regexp = "^[01]$", message = "Only 0 or 1 is allowed.")
    private String speedType;
}
