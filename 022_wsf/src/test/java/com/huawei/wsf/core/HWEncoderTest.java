package com.huawei.wsf.core;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;
import org.owasp.esapi.errors.EncodingException;

class HWEncoderTest {
    @Test
    void encodesForHtmlAndUrlAndDecodesBack() throws Exception {
        String text = "<a href=\"x\">Tom & 'Jerry'</a>";
        String html = HWEncoder.encodeForHTML(text);
        assertThat(html).doesNotContain("<", ">", "\"", "'").contains("&lt;", "&amp;");
        assertThat(HWDecoder.decodeForHTML(html)).isEqualTo(text);

        String query = "a b&c=d/e";
        String url = HWEncoder.encodeForURL(query);
        assertThat(url).doesNotContain(" ", "&", "=", "/");
        assertThat(HWDecoder.decodeFromURL(url)).isEqualTo(query);

        String name = "文档 a&b.pdf";
        String utf8 = HWEncoder.encodeForURL(name, "UTF-8");
        assertThat(utf8).isEqualTo("%E6%96%87%E6%A1%A3+a%26b.pdf");
        assertThat(HWDecoder.decodeFromURL(utf8, "utf-8")).isEqualTo(name);
    }

    @Test
    void gaussCodecDoublesAndUndoublesQuotes() {
        assertThat(HWEncoder.encodeForSQL(new GaussCodec(), "O'Neil")).isEqualTo("O''Neil");
        assertThat(new GaussCodec().decode("O''Neil's")).isEqualTo("O'Neil's");
    }

    @Test
    void unknownCharsetIsEncodingException() {
        assertThatThrownBy(() -> HWEncoder.encodeForURL("a", "no-such-charset")).isInstanceOf(EncodingException.class);
        assertThatThrownBy(() -> HWDecoder.decodeFromURL("%zz", "UTF-8")).isInstanceOf(EncodingException.class);
    }
}
