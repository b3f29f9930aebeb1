package com.huawei.support.icscbb.util.xml.sax;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Library XML (navigation, profiles) is read through SAXParserUtils; external entities must stay unread.
 */
class SAXParserUtilsTest {
    @TempDir
    Path dir;

    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Collects element names and text.
     */
    private static class Collector extends DefaultHandler {
        private final StringBuilder events = new StringBuilder();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            events.append('<').append(qName).append(' ').append(attributes.getValue("txt")).append('>');
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            events.append(ch, start, length);
        }
    }

    @Test
    void parsesElementsIntoHandler() throws SAXException {
        Collector collector = new Collector();
        SAXParserUtils.parseXml(xml("<navi><topic txt=\"Intro\">body</topic></navi>"), collector);
        assertThat(collector.events.toString()).isEqualTo("<navi null><topic Intro>body");
    }

    @Test
    void externalEntityIsNotRead() throws Exception {
        Path secret = Files.writeString(dir.resolve("secret.txt"), "TOP-SECRET");
        String text = "<?xml version=\"1.0\"?><!DOCTYPE navi [<!ENTITY x SYSTEM \"" + secret.toUri()
            + "\">]><navi>&x;</navi>";
        Collector collector = new Collector();
        try {
            SAXParserUtils.parseXml(xml(text), collector);
        } catch (SAXException e) {
            // refusing the document is as good as not resolving the entity
        }
        assertThat(collector.events.toString()).doesNotContain("TOP-SECRET");
    }

    @Test
    void malformedXmlThrowsSaxException() {
        assertThatThrownBy(() -> SAXParserUtils.parseXml(xml("<navi><topic></navi>"), new DefaultHandler()))
            .isInstanceOf(SAXException.class);
    }
}
