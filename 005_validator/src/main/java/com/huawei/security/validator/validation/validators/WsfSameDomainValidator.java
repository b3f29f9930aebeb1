/*
 * Accepts a URI only when its host shares its last two dot-separated labels with the configured
 * domain, compared without regard to letter case. Inputs that URI.create rejects fail, and so do
 * inputs without a host, such as a relative path.
 */
package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.validation.annotation.WsfSameDomain;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.net.URI;
import java.util.Locale;

/**
 * 域名校验器
 *
 */
public class WsfSameDomainValidator implements ConstraintValidator<WsfSameDomain, Object> {

    private String domain;

    private boolean required = true;

    @Override
    public void initialize(WsfSameDomain wsfSameDomain) {
        this.domain = wsfSameDomain.domain();
        this.required = wsfSameDomain.required();
    }

    @Override
    public boolean isValid(Object input, ConstraintValidatorContext constraintValidatorContext) {
        if (input == null && !required) {
            return true;
        }
        if (input == null) {
            return false;
        }
        String inputValue = String.valueOf(input);

        // 取得域名，比较是否合法
        URI uri;
        try {
            uri = URI.create(inputValue);
        } catch (IllegalArgumentException e) {
            return false;
        }
        String uriHost = uri.getHost();
        if (uriHost != null) {
            // 正则匹配第二级域名
            uriHost = uriHost.replaceAll(".*\\.(?=.*\\.)", "").toLowerCase(Locale.ENGLISH);
            String serverDomain = this.domain.replaceAll(".*\\.(?=.*\\.)", "").toLowerCase(Locale.ENGLISH);
            return uriHost.equals(serverDomain);
        }
        return false;
    }
}
