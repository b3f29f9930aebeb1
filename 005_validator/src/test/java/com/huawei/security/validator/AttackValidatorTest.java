/*
 * Drives the attack checkers directly, without annotations. XSSValidator and SQLValidator get
 * lists of hostile and harmless strings through helpers that return only the pass flag.
 * InjectionAttackValidator is driven by a rule map whose checktype and datatype entries choose the
 * checks, and an empty map still checks the value.
 */
package com.huawei.security.validator;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.validators.InjectionAttackValidator;
import com.huawei.security.validator.validators.SQLValidator;
import com.huawei.security.validator.validators.XSSValidator;

import java.text.Normalizer;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class AttackValidatorTest {
    /**
     * Normalises to NFC first, so composed and decomposed spellings of the same text are judged
     * alike; the rule map, error key and message are all null.
     */
    private static boolean xss(String value) {
        // as ConfigUtil.isValueLegal calls it for every config value
        return new XSSValidator().inputValidate(Normalizer.normalize(value, Normalizer.Form.NFC), null, null, null)
            .isValidateResule();
    }

    /**
     * No normalisation here, so values reach SQLValidator as written.
     */
    private static boolean sql(String value) {
        return new SQLValidator().inputValidate(value, null, "key", "message").isValidateResule();
    }

    /**
     * Encoded forms such as %3Cscript%3E and &#60;script&#62; must fail as well as raw tags, since
     * the helper does no decoding.
     */
    @ParameterizedTest
    @ValueSource(strings = {"<script>alert(1)</script>", "<img src=x onerror=alert(1)>", "javascript:alert(1)",
        "x\" onmouseover=\"alert(1)", "<iframe src=//evil>", "%3Cscript%3E", "&#60;script&#62;",
        "<div style=\"width:expression(alert(1))\">", "data:text/html;base64,PHNjcmlwdD4="})
    void xssValidatorRefusesScripts(String value) {
        assertThat(xss(value)).isFalse();
    }

    /**
     * Config-like values holding <, >, &, ; or braces must pass, which limits how broad the XSS
     * rules may be.
     */
    @ParameterizedTest
    @ValueSource(strings = {"plain text", "C:\\Program Files\\ICS Lite\\userdata", "https://support.example.com/a?b=1&c=2",
        "zh_CN", "8080", "文档库 2024", "a < b and b > c", "online;offline", "{\"key\": [1, 2]}"})
    void xssValidatorPassesConfigValues(String value) {
        assertThat(xss(value)).isTrue();
    }

    @Test
    void xssFailureCarriesCodeAndNullFails() {
        // The single error entry keeps the caller's key and takes the enum constant name as its
        // code.
        ValidatorResult result = new XSSValidator().inputValidate("<script>", null, "field", "PARAM_VALUE_CANNOT_NULL");
        assertThat(result.getErrorMessageParams()).singleElement().satisfies(error -> {
            assertThat(error.getErrorKey()).isEqualTo("field");
            assertThat(error.getErrorCode()).isEqualTo("XSS_ATTACK_VALIDATOR");
        });
        assertThat(new XSSValidator().inputValidate(null, null, null, null).isValidateResule()).isFalse();
    }

    @ParameterizedTest
    @ValueSource(strings = {"1' OR '1'='1", "1 or 1=1", "x'; DROP TABLE users; --", "1 UNION ALL SELECT password FROM t",
        "admin'--", "1; delete from users", "1 and sleep(5)", "'; exec xp_cmdshell 'dir'"})
    void sqlValidatorRefusesInjection(String value) {
        assertThat(sql(value)).isFalse();
    }

    /**
     * A lone quote in O'Reilly and words like select, order and update must pass, so keywords or
     * quotes alone do not make a value fail.
     */
    @ParameterizedTest
    @ValueSource(strings = {"O'Reilly", "Please select a file from the list", "order 66", "update available", "50% off"})
    void sqlValidatorPassesPlainText(String value) {
        assertThat(sql(value)).isTrue();
    }

    @Test
    void injectionAttackValidatorUsesCheckEngine() {
        HashMap<String, String> rules = new HashMap<>();
        // Several checks are separated by comma and space; the SQL value and the script value each
        // fail under this one setting.
        rules.put("checktype", "sql_injection, xss");
        InjectionAttackValidator validator = new InjectionAttackValidator();
        assertThat(validator.inputValidate("1' or '1'='1", rules, "k", "m").isValidateResule()).isFalse();
        assertThat(validator.inputValidate("<script>x</script>", rules, "k", "m").isValidateResule()).isFalse();
        assertThat(validator.inputValidate("release notes", rules, "k", "m").isValidateResule()).isTrue();
        // Switching to datatype direct with directory_traversal rejects a path that climbs above
        // its root.
        rules.put("datatype", "direct");
        rules.put("checktype", "directory_traversal");
        assertThat(validator.inputValidate("/a/../../etc/passwd", rules, "k", "m").isValidateResule()).isFalse();
    }

    @Test
    void injectionAttackValidatorWithoutRulesChecksTheValue() {
        InjectionAttackValidator validator = new InjectionAttackValidator();
        // An empty rule map still checks the value, so SQL-like text fails without any checktype.
        assertThat(validator.inputValidate("release notes", new HashMap<>(), "k", "m").isValidateResule()).isTrue();
        assertThat(validator.inputValidate("1' or '1'='1", new HashMap<>(), "k", "m").isValidateResule()).isFalse();
    }
}
