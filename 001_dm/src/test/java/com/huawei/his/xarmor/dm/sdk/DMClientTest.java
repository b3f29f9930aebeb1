/*
 * Runs the masking jobs end to end through DMClient against DmServerStub. The server serves the
 * strategies in dm-strategies.json on a loopback port chosen at start. One server and one client,
 * built once before all tests, are shared by every test. The tests cover masking free text, JSON
 * fields and log lines, finding sensitive text and keyword-value pairs, applying the custom regex
 * when server rules are ignored, and rejecting unknown strategies, blank text, invalid JSON and
 * oversized input.
 */
package com.huawei.his.xarmor.dm.sdk;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.huawei.his.xarmor.dm.sdk.common.IDataMask;
import com.huawei.his.xarmor.dm.sdk.common.mask.DataMaskFactory;
import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;
import com.huawei.his.xarmor.dm.sdk.entity.TextIdentify;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;

import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.dmserver.DmServerStub;

/**
 * The masking jobs through DMClient, with strategies served by the stand-in server on a free loopback port.
 */
class DMClientTest {
    private static DmServerStub server;

    private static DMClient client;

    @BeforeAll
    static void startServerAndInit() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl reports the port actually bound.
        server = DmServerStub.start(Paths.get(DMClientTest.class.getResource("/dm-strategies.json").toURI()), 0);
        DMClientConfig config = new DMClientConfig();
        config.setDmBaseUrl(server.baseUrl());
        // Both the masking service and the IAM login are pointed at the same server.
        config.setIamMasterUrl(server.baseUrl());
        config.setProjectId("demo-project");
        config.setIamAccount("demo");
        config.setIamSecret("demo-secret");
        config.setEnv("dev");
        // Matches exactly six digits with no digit directly before or after. The local-only test
        // uses it on "123456".
        config.setCustomRegularRule("(?<!\\d)\\d{6}(?!\\d)");
        // init must run before creatDMClient, so the client is built with this configuration.
        DMClientUtil.init(config);
        client = DMClientUtil.creatDMClient();
    }

    @AfterAll
    static void stopServer() {
        server.close();
    }

    @Test
    void masksPhoneNumberAndIdNumberInText() {
        String masked = client.dataMask("s-text", "call 13812345678, id 110101199003071234.");

        // The phone number keeps 3 leading and 4 trailing digits. The 18-character ID keeps its
        // first 6 and last 4, so 8 characters are masked.
        assertThat(masked).isEqualTo("call 138****5678, id 110101********1234.");
    }

    @Test
    void textInstanceMasksWithEveryRuleAfterIdentifyText() {
        IDataMask<TextIdentify, String> mask = DataMaskFactory.getTextInstance("s-text", 100);
        // identifyText is called before doMask. The expected output masks the ID number as well as
        // the phone, so doMask applies every rule of s-text, not only the rule that matched here.
        mask.identifyText("tel:13812345678", "phone", 0, new DataIdentifyEntity());

        assertThat(mask.doMask("call 13812345678, id 110101199003071234."))
                .isEqualTo("call 138****5678, id 110101********1234.");
    }

    @Test
    void identifiesPhoneNumberInText() {
        List<TextIdentify> found = client.identify("s-text", "tel:13812345678");

        assertThat(found).singleElement().satisfies(identify -> {
            assertThat(identify.getOriginalText()).isEqualTo("13812345678");
            // Index 4 is the first character after "tel:", counted from 0.
            assertThat(identify.getTextBeginIndex()).isEqualTo(4);
            assertThat(identify.getField()).isEqualTo("phone");
        });
    }

    @Test
    void masksJsonFieldsByKeyAndValuesByRegex() {
        String masked = client.jsonDataMask("s-fields",
                "{\"user\":\"tom\",\"Password\":\"abc123\",\"contact\":{\"phone\":\"13812345678\"}}");

        // Password is masked by its key, with six stars for a six-character value. The nested
        // phone is masked by its value. The user field is left unchanged.
        assertThat(masked).isEqualTo(
                "{\"user\":\"tom\",\"Password\":\"******\",\"contact\":{\"phone\":\"138****5678\"}}");
    }

    @Test
    void sanitizesLogLine() {
        String masked = client.dataMaskLog("s-fields", "login user=tom password=abc123 phone=13812345678");

        assertThat(masked).isEqualTo("login user=tom password=****** phone=138****5678");
    }

    @Test
    void masksEveryValueOfAListFieldInLogLine() {
        String masked = client.dataMaskLog("s-fields", "token=[ab12, cd34] done");

        // Each element of a bracketed list is masked on its own, and the brackets and separators
        // are kept.
        assertThat(masked).isEqualTo("token=[****, ****] done");
    }

    @Test
    void masksFieldAfterAListWhoseValuesGotShorter() {
        String masked = client.dataMaskLog("s-short", "token=[abcdefghij, klmnopqrst] password=abc123");

        // The s-short rules replace values with four characters. password must still be found and
        // masked after the list ahead of it has shrunk, so later offsets must follow the new
        // length.
        assertThat(masked).matches("token=\\[\\w{4}, \\w{4}\\] password=\\w{4}");
    }

    @Test
    void findsValueAfterSecretKeywordInText() throws Exception {
        IdentifyMaskEntity<DataIdentifyEntity, String> result = client.sensitiveDataIdentify("s-keywords",
                "s-precise", "db password: Abc12345\nuser: tom, pwd=Xy9$kk77");

        // Positions are 0-based and inclusive: "Abc12345" starts after "db password: " at 13 and
        // ends at 20. "Xy9$kk77" starts at 37, counting the newline at 21.
        assertThat(result.getIdentifyList()).extracting(found -> found.getKeyInfo().getValue(),
                found -> found.getValueInfo().getValue(), found -> found.getValueInfo().getPosition())
                .containsExactly(tuple("password", "Abc12345", "13,20"), tuple("pwd", "Xy9$kk77", "37,44"));
    }

    @Test
    void findsKeywordAfterALetterThatGrowsWhenUpperCased() throws Exception {
        IdentifyMaskEntity<DataIdentifyEntity, String> result = client.sensitiveDataIdentify("s-keywords",
                "s-precise", "straße password: Abc12345");

        // Upper-casing "ß" gives "SS", one character longer. The position 7,14 shows that offsets
        // refer to the original text, where "straße " takes 7 characters.
        assertThat(result.getIdentifyList()).extracting(found -> found.getKeyInfo().getValue(),
                found -> found.getKeyInfo().getPosition(), found -> found.getValueInfo().getValue())
                .containsExactly(tuple("password", "7,14", "Abc12345"));
    }

    @Test
    void defaultStrategyAppliesCustomRegexWhenServerRulesAreIgnored() {
        // The property is set only for this call. The finally block clears it so later tests use
        // the server's rules again.
        System.setProperty("dm.sdk.ignore.default.rule", "true");
        try {
            // The six digits are matched by the custom regex and masked down to their first and
            // last digit.
            assertThat(client.dataMask("local-only", "pin 123456 sent")).isEqualTo("pin 1----6 sent");
        } finally {
            System.clearProperty("dm.sdk.ignore.default.rule");
        }
    }

    @Test
    void unknownStrategyIsRejected() {
        // The exception message must name the missing strategy ID.
        assertThatThrownBy(() -> client.dataMask("no-such-strategy", "13812345678"))
                .isInstanceOf(DmSdkRuntimeException.class)
                .hasMessageContaining("no-such-strategy");
    }

    @Test
    void blankTextAndInvalidJsonAreRejected() {
        assertThatThrownBy(() -> client.dataMask("s-text", "  "))
                .isInstanceOf(DmSdkRuntimeException.class);
        assertThatThrownBy(() -> client.jsonDataMask("s-fields", "{\"password\":"))
                .isInstanceOf(DmSdkRuntimeException.class);
        // The third argument caps the input length. This 42-character JSON exceeds 20, and the
        // message reports the limit.
        assertThatThrownBy(() -> client.jsonDataMask("s-fields", "{\"user\":\"tom\",\"phone\":\"13812345678\"}", 20))
                .isInstanceOf(DmSdkRuntimeException.class).hasMessageContaining("max length 20");
    }
}
