// Stand-in for the company's cbb URL utility: form-encodes a value, UTF-8 when no charset is given.
package com.huawei.support.cbb.util.http;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class URLEncodedUtils {
    private URLEncodedUtils() {
    }

    public static String encode(String value, String charset) {
        if (value == null) {
            return "";
        }
        Charset cs = charset == null || charset.isBlank() ? StandardCharsets.UTF_8 : Charset.forName(charset);
        return URLEncoder.encode(value, cs);
    }
}
