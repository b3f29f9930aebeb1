/*
 * Runs the Wsf constraint annotations through the standard Jakarta Validation bootstrap. Form
 * carries one annotated field per constraint, and invalidFields validates an instance and turns
 * the violations into a set of property names. Each test compares that set with the fields
 * expected to fail.
 */
package com.huawei.security.validator;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.security.validator.validation.annotation.WsfInjectionAttack;
import com.huawei.security.validator.validation.annotation.WsfMaxLength;
import com.huawei.security.validator.validation.annotation.WsfRange;
import com.huawei.security.validator.validation.annotation.WsfSql;
import com.huawei.security.validator.validation.annotation.WsfXss;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class AnnotationValidationTest {
    static class Form {
        @WsfXss
        String title;

        /**
         * required false lets a null filter through, which both tests rely on.
         */
        @WsfSql(required = false)
        String filter;

        @WsfMaxLength(maxLength = 4, mark = "extend")
        String code;

        @WsfRange(min = "1", max = "10")
        String page;

        @WsfInjectionAttack(checktype = "ldap_injection")
        String user;

        Form(String title, String filter, String code, String page, String user) {
            this.title = title;
            this.filter = filter;
            this.code = code;
            this.page = page;
            this.user = user;
        }
    }

    private static Set<String> invalidFields(Form form) {
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        Set<ConstraintViolation<Form>> violations = validator.validate(form);
        // For a field constraint the property path prints as the bare field name, such as title.
        return violations.stream().map(v -> v.getPropertyPath().toString()).collect(Collectors.toSet());
    }

    @Test
    void annotatedFieldsAreCheckedByTheirValidators() {
        assertThat(invalidFields(new Form("Guide", null, "ab", "3", "john"))).isEmpty();
        // Each field breaks its own rule: 中文 is 6 UTF-8 bytes, over the limit of 4, and 11 exceeds
        // max 10.
        assertThat(invalidFields(new Form("<script>x</script>", "1' or '1'='1", "中文", "11", "*)(uid=*))(|(uid=*")))
            .containsExactlyInAnyOrder("title", "filter", "code", "page", "user");
    }

    @Test
    void requiredFieldRefusesNull() {
        // A null title fails because required defaults to true.
        assertThat(invalidFields(new Form(null, null, "ab", "3", "john"))).containsExactly("title");
    }
}
