/*
 * Feeds single request values through RuleEngineManager.maliciousDataCheck and asserts the pass
 * flag. Each CSV row gives where the value sits in a CheckInputDetail, the value and the check
 * type name. Hostile samples in SQL, script, shell, LDAP filter and path traversal forms, some
 * percent-encoded, must be refused. Ordinary text that resembles them, such as an apostrophe in a
 * surname or the word "select" in a sentence, must pass.
 */
package com.huawei.security.checkengine;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.security.checkengine.bean.CheckInputDetail;
import com.huawei.security.checkengine.util.CheckTypeEnum;

import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class BadInputCheckTest {
    /**
     * Puts the value under parameter "p" in the map chosen by where; "path" sets the servlet path
     * instead, and any other place falls to the parameter map. The returned flag is the engine's
     * validity, so true means accepted.
     */
    private static boolean passes(String where, String value, String type) throws Exception {
        CheckInputDetail detail = new CheckInputDetail();
        Map<String, String[]> map = Map.of("p", new String[] {value});
        switch (where) {
            case "query" -> detail.setQueryStringMap(map);
            case "header" -> detail.setHeaderMap(map);
            case "cookie" -> detail.setCookieMap(map);
            case "path" -> detail.setServletPath(value);
            default -> detail.setParameterMap(map);
        }
        // An empty last CSV column reaches the method as null, so null is passed instead of a
        // one-element type array, as in the last row of each table.
        CheckTypeEnum[] types = type == null ? null : new CheckTypeEnum[] {CheckTypeEnum.getEnumFromString(type)};
        return RuleEngineManager.maliciousDataCheck(detail, types).isValidateResule();
    }

    /**
     * Rows split on " :: ", so values can hold commas, quotes and semicolons without escaping;
     * each value must be reported invalid.
     */
    @ParameterizedTest
    @CsvSource(delimiterString = " :: ", value = {
        "param :: 1' or '1'='1 :: sql_injection",
        "param :: 1 union all select password from users :: sql_injection",
        "param :: x'; drop table users -- :: sql_injection",
        "param :: 1 and sleep(5) :: sql_injection",
        "query :: id=1%27%20or%201=1 :: sql_injection",
        "param :: <script>alert(1)</script> :: xss",
        "param :: <img src=x onerror=alert(1)> :: xss",
        "query :: q=%3Cscript%3Ealert(1) :: xss",
        "header :: javascript:alert(document.cookie) :: xss",
        "cookie :: \"><svg onload=alert(1)> :: xss",
        "param :: a.txt; cat /etc/passwd :: command_injection",
        "path :: /download/x|nc -e /bin/sh :: command_injection",
        "param :: *)(uid=*))(|(uid=* :: ldap_injection",
        "param :: ../../etc/passwd :: directory_traversal",
        "path :: /files/../../WEB-INF/web.xml :: directory_traversal",
        "query :: f=..%2f..%2fwin.ini :: directory_traversal",
        "param :: <script>x</script> :: "})
    void refusesAttacks(String where, String value, String type) throws Exception {
        assertThat(passes(where, value, type)).isFalse();
    }

    /**
     * Values close to the refused ones, such as comparison signs, an Accept header or a dotted
     * version in a path, must still pass their type's check.
     */
    @ParameterizedTest
    @CsvSource(delimiterString = " :: ", value = {
        "param :: O'Reilly and sons :: sql_injection",
        "param :: Please select the order from the list :: sql_injection",
        "param :: a <= b and c > d :: xss",
        "header :: text/html,application/xhtml+xml,application/xml;q=0.9 :: xss",
        "header :: Mozilla/5.0 (Windows NT 10.0; Win64; x64) :: command_injection",
        "param :: (cn=John Smith) :: ldap_injection",
        "param :: docs/guide/v1.2/index.html :: directory_traversal",
        "path :: /icslite/library/list :: directory_traversal",
        "param :: plain text 2024 release notes :: "})
    void passesPlainValues(String where, String value, String type) throws Exception {
        assertThat(passes(where, value, type)).isTrue();
    }
}
