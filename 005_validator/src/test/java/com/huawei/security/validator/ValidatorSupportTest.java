/*
 * Covers the helpers around the validators: ValidatorFactory building validators from class names,
 * bundle-based failure messages, the exception helper, the JSON parsers that collect required
 * keys, and the SAX XML reader. The traverse helper registers required keys with JsonUtil before
 * walking the parsed JSON, so each JSON test depends on that order of calls.
 */
package com.huawei.security.validator;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.util.InternalMessage;
import com.huawei.security.validator.util.JacksonJsonProcess;
import com.huawei.security.validator.util.JacksonPerformanceProcess;
import com.huawei.security.validator.util.JsonParseFactory;
import com.huawei.security.validator.util.JsonParseInterface;
import com.huawei.security.validator.util.JsonUtil;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.util.WSFSaxRead;
import com.huawei.security.validator.validators.MinValidator;
import com.huawei.security.validator.validators.ValidatorFactory;
import com.huawei.security.validator.validators.XSSValidator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.junit.jupiter.api.Test;

class ValidatorSupportTest {
    @Test
    void factoryBuildsValidatorsByEnumName() throws Exception {
        // Builds from the class name the enum supplies; an unknown name fails with
        // ClassNotFoundException as the cause.
        assertThat(ValidatorFactory.getValidator(ValidatorEnum.XSS_ATTACK_VALIDATOR.getClassName()))
            .isInstanceOf(XSSValidator.class);
        assertThatThrownBy(() -> ValidatorFactory.getValidator("no.such.Validator"))
            .isInstanceOf(ValidateException.class).hasCauseInstanceOf(ClassNotFoundException.class);
        assertThatThrownBy(() -> ValidatorFactory.getValidator("java.lang.Object"))
            .isInstanceOf(ValidateException.class);
    }

    @Test
    void failedResultTakesMessageFromBundleWithConfiguredValue() {
        // Runs before the validator, since the failed result's text is expected to come from the
        // message bundle.
        InternalMessage.init();
        HashMap<String, String> rules = new HashMap<>();
        rules.put("minValue", "5");
        // 3 is below minValue 5, so it fails, and the text carries the configured 5 from the
        // bundle rather than the message argument passed in; 7 passes.
        ValidatorResult result = new MinValidator().inputValidate("3", rules, "age", "MIN_VALIDATOR");
        assertThat(result.isValidateResule()).isFalse();
        assertThat(result.getErrorMessageParams().get(0).getErrorMessage()).isEqualTo("The value must be at least 5.");
        assertThat(result.getErrorMessageParams().get(0).getErrorCode()).isEqualTo("MIN_VALIDATOR");
        assertThat(new MinValidator().inputValidate("7", rules, "age", "m").isValidateResule()).isTrue();
    }

    @Test
    void failureUtilThrowsWithResultMap() {
        // The result map is keyed by the given name and holds a single failed result.
        assertThatThrownBy(() -> ValidateFailErrorUtil.throwParamConfigValidateFailException("extra"))
            .isInstanceOfSatisfying(ParamValueValidateFailException.class, ex -> {
                Map<String, ValidatorResult> map = ex.getResultMap();
                assertThat(map).containsOnlyKeys("extra");
                assertThat(map.get("extra").isValidateResule()).isFalse();
            });
    }

    @Test
    void defaultJsonParserRefusesBrokenJson() throws Exception {
        JsonParseInterface parser = JsonParseFactory.getJsonParser();
        // An empty object counts as empty JSON, while truncated text raises
        // ParseRequestDataException rather than a parser-specific error.
        assertThat(parser.isEmptyJson(parser.getJsonObject("{}"))).isTrue();
        assertThatThrownBy(() -> parser.getJsonObject("{\"a\":")).isInstanceOf(ParseRequestDataException.class);
    }

    private static Map<String, List<String>> traverse(JsonParseInterface parser, String json, String... required)
        throws Exception {
        Map<String, List<String>> dataMap = new HashMap<>();
        // Required keys go in as name#@#number strings before traversal, and dataMap collects
        // values per dotted path.
        JsonUtil.initCheckParamList(new ArrayList<>(List.of(required)), new ArrayList<>(), dataMap);
        parser.traverseJsonData(parser.getJsonObject(json), dataMap, "");
        return dataMap;
    }

    @Test
    void requiredKeyThatPrefixesItsSiblingIsNotTakenAsMissing() throws Exception {
        // The required key ab shares the prefix a with a nested object and must not be reported
        // missing.
        String json = "{\"a\":{\"x\":1},\"ab\":2}";
        assertThat(traverse(new JacksonPerformanceProcess(), json, "a.x#@#2", "ab#@#1"))
            .containsEntry("a.x", List.of("1")).containsEntry("ab", List.of("2"));
        // With the order of required keys reversed, JacksonJsonProcess leaves 0 under
        // checkResult#@#.
        assertThat(traverse(new JacksonJsonProcess(), json, "ab#@#1", "a.x#@#2").get("checkResult#@#"))
            .containsExactly("0");
    }

    @Test
    void requiredKeysSeenBeforeANestedContainerCloseAreNotTakenAsMissing() throws Exception {
        // A required top-level key seen before a nested object closes still counts as present.
        assertThat(traverse(new JacksonPerformanceProcess(), "{\"a\":{\"b\":1},\"x\":1}", "x#@#1", "a.b#@#2"))
            .containsEntry("a.b", List.of("1")).containsEntry("x", List.of("1"));
        // Values of a.b from each array element are gathered in order, here 1 then 2.
        assertThat(traverse(new JacksonPerformanceProcess(), "{\"x\":1,\"a\":[{\"b\":1},{\"b\":2}]}", "x#@#1",
            "a.b#@#3")).containsEntry("a.b", List.of("1", "2"));
        // When one array element lacks b, the walk throws ParseRequestDataException.
        assertThatThrownBy(() -> traverse(new JacksonPerformanceProcess(), "{\"x\":1,\"a\":[{\"b\":1},{\"c\":2}]}",
            "x#@#1", "a.b#@#3")).isInstanceOf(ParseRequestDataException.class);
    }

    @Test
    void xmlReaderRefusesDoctype() throws Exception {
        // A DOCTYPE declaring an external entity makes the reader throw DocumentException, while
        // plain markup parses and its root is named a.
        String xxe = "<?xml version=\"1.0\"?><!DOCTYPE a [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><a>&x;</a>";
        assertThatThrownBy(() -> new WSFSaxRead().read(new StringReader(xxe))).isInstanceOf(DocumentException.class);
        assertThat(new WSFSaxRead().read(new StringReader("<a><b>1</b></a>")).getRootElement().getName())
            .isEqualTo("a");
    }
}
