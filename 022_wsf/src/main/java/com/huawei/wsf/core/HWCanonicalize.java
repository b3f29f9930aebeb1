package com.huawei.wsf.core;

import com.huawei.wsf.util.EmptyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.owasp.esapi.Encoder;
import org.owasp.esapi.reference.DefaultEncoder;

/**
 * 输入规范化
 */
public final class HWCanonicalize {
    private static final Encoder CSSENCODER;
    private static final Encoder JAVASCRIPTENCODER;
    private static final Encoder HTMLENCODER;

    static {
        // Each encoder knows only the codecs named here, so it decodes only those schemes. The
        // HTML one undoes both entities and percent escapes.
        List<String> cssCode = new ArrayList<String>(1);
        cssCode.add("CSSCodec");
        CSSENCODER = new DefaultEncoder(cssCode);

        List<String> javaScriptCode = new ArrayList<String>(1);
        javaScriptCode.add("JavaScriptCodec");
        JAVASCRIPTENCODER = new DefaultEncoder(javaScriptCode);

        List<String> htmlCode = new ArrayList<String>(1);
        htmlCode.add("HTMLEntityCodec");
        htmlCode.add("PercentCodec");
        HTMLENCODER = new DefaultEncoder(htmlCode);
    }

    private HWCanonicalize() {
    }

    /**
     * Canonicalize css string
     * 
     * @param input string to canonicalize
     * @return canonicalized string
     * 
     */
    public static String cssCanonicalize(String input) {
        return gotoCanonicalize(input, CSSENCODER).orElse(null);
    }

    /**
     * Canonicalize javascript string
     * 
     * @param input string to canonicalize
     * @return canonicalized string
     * 
     */
    public static String javaScriptCanonicalize(String input) {
        return gotoCanonicalize(input, JAVASCRIPTENCODER).orElse(null);
    }

    /**
     * Canonicalize html string
     * 
     * @param input string to canonicalize
     * @return canonicalized string
     * 
     */
    public static String htmlCanonicalize(String input) {
        return gotoCanonicalize(input, HTMLENCODER).orElse(null);
    }

    /**
     * Canonicalize string
     * 
     * @param input   string to canonicalize
     * @param encoder used to canonicalize
     * @return canonicalized string
     * 
     */
    private static Optional<String> gotoCanonicalize(String input, Encoder encoder) {
        if (EmptyUtils.isEmpty(input)) {
            return Optional.empty();
        } else {
            // With strict mode off, ESAPI decodes multiple or mixed encodings instead of throwing.
            // Input that EmptyUtils.isEmpty accepts yields null, not the input itself.
            return Optional.ofNullable(encoder.canonicalize(input, false));
        }
    }
}
