/*
 * Checks the three XML factory wrappers. DocumentBuilderFactorySecurity and
 * SAXParserFactorySecurity must parse a plain document and throw SAXParseException on one whose
 * DOCTYPE declares an external entity. StAXSecurity's reader must never put that entity's file
 * content into text events. xxe() writes a temporary file holding a known marker and builds a
 * document whose entity x refers to it by file URI.
 */
package com.huawei.secure.xml;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class XmlFactorySecurityTest {
    private static final String PLAIN = "<lib><doc id=\"1\">text</doc></lib>";

    private static String xxe() throws Exception {
        File secret = File.createTempFile("secret", ".txt");
        // Removes the file when the JVM exits.
        secret.deleteOnExit();
        Files.writeString(secret.toPath(), "SECRET");
        // toURI gives a file: URI; &x; inside lib would expand to SECRET if the parser resolved
        // external entities.
        return "<?xml version=\"1.0\"?><!DOCTYPE lib [<!ENTITY x SYSTEM \"" + secret.toURI()
            + "\">]><lib>&x;</lib>";
    }

    private static ByteArrayInputStream in(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void domParsesPlainXmlAndRefusesDoctype() throws Exception {
        assertThat(DocumentBuilderFactorySecurity.getInstance().newDocumentBuilder().parse(in(PLAIN))
            .getDocumentElement().getTextContent()).isEqualTo("text");
        // Built before the lambda, so a failure writing the file cannot be mistaken for the
        // expected parse exception.
        String xxe = xxe();
        assertThatThrownBy(() -> DocumentBuilderFactorySecurity.getInstance().newDocumentBuilder().parse(in(xxe)))
            .isInstanceOf(SAXParseException.class);
    }

    @Test
    void saxParsesPlainXmlAndRefusesDoctype() throws Exception {
        SAXParserFactorySecurity.getInstance().newSAXParser().parse(in(PLAIN), new DefaultHandler());
        String xxe = xxe();
        assertThatThrownBy(() -> SAXParserFactorySecurity.getInstance().newSAXParser().parse(in(xxe),
            new DefaultHandler())).isInstanceOf(SAXParseException.class);
    }

    @Test
    void staxNeverReadsExternalEntity() throws Exception {
        // Only text events are checked, so the test passes whether the reader leaves the reference
        // unresolved or drops it; any exception fails the test.
        XMLStreamReader reader = StAXSecurity.getInstance().createXMLStreamReader(new StringReader(xxe()));
        StringBuilder text = new StringBuilder();
        while (reader.hasNext()) {
            if (reader.next() == XMLStreamConstants.CHARACTERS) {
                text.append(reader.getText());
            }
        }
        assertThat(text.toString()).doesNotContain("SECRET");
    }
}
