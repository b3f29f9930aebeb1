/*
 * Checks how HdxTopicBusinessHandler serves entries of an HDX package whose content record is
 * added straight to the Derby content pool, without a library load. The class setup writes a zip
 * with two Office files and one HTML file and registers it under HDX_ID. The tests then either
 * place a converted page at the preview cache path or leave it absent. They compare what
 * getTopicSourceView returns and the status getConvertStatus reports.
 */
package com.huawei.support.icslite.business.officepreview;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icslite.business.common.SupportSiteFixture;
import com.huawei.support.icslite.business.hdx.topic.service.impl.HdxTopicBusinessHandler;
import com.huawei.support.icslite.business.officepreview.util.PreviewUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The preview of Office attachments inside an HDX document, as HdxTopicViewController asks for it
 * through HdxTopicBusinessHandler and PreviewHandler: a converted page is served from the cache,
 * an unconverted Office file needs the licence, other entries are served as they are.
 */
class OfficePreviewJobTest {
    /**
     * Key of the content record, also passed as both first arguments of getTopicSourceView.
     */
    private static final String HDX_ID = "HDXP1_V1_en";

    private final HdxTopicBusinessHandler handler = HdxTopicBusinessHandler.getInstance();

    @BeforeAll
    static void loadLibrary() throws Exception {
        // The site fixture starts first because the package path comes from its root; Derby and
        // the content table must exist before the add.
        SupportSiteFixture.start();
        DerbyFixture.start();
        HdxContentPoolServiceHandler.getInstance().createTb();
        Path pkg = SupportSiteFixture.root().resolve("p1.hdx");
        // Each entry's body is "content of " plus its name, which the plain-entry test reads back.
        try (OutputStream out = Files.newOutputStream(pkg); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : new String[] {"resources/en/guide.docx", "resources/en/intro.html",
                "resources/en/cached.xlsx"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("content of " + name).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        HdxContentDo hdx = new HdxContentDo();
        hdx.setDocId(HDX_ID);
        hdx.setLibId("P1");
        hdx.setLibV("V1");
        hdx.setLang("en");
        hdx.setLibType("1");
        // The handler finds the entries through this path to the zip just written.
        hdx.setPath(pkg.toString());
        assertThat(HdxContentPoolServiceHandler.getInstance().add(hdx)).isTrue();
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void convertedPagesAreServedAndUnconvertedOfficeFilesNeedTheLicence() throws Exception {
        // The cache path is derived from this resource path, the doc id and the entry name, both
        // for the file written here and for the one checked later.
        String resourcePath = IcsCommonServiceHandler.getInstance().getDefaultResPath() + File.separator + "hdx";
        Path cached = Path.of(PreviewUtils.getAsposeFinalDestPath(resourcePath, HDX_ID, "resources/en/cached.xlsx"));
        Files.createDirectories(cached.getParent());
        // With a page already at the cache path, cached.xlsx is answered from the cache instead of
        // the zip's "content of" text.
        Files.writeString(cached, "<table>cached</table>");

        assertThat(read(handler.getTopicSourceView(HDX_ID, HDX_ID, "resources/en/cached.xlsx")))
            .isEqualTo("<table>cached</table>");
        // guide.docx has no cached page, so the answer is the localized licence tip; the status is
        // "2" and no cached file appears.
        assertThat(read(handler.getTopicSourceView(HDX_ID, HDX_ID, "resources/en/guide.docx")))
            .isEqualTo(I18nResources.INSTANCE.getValueByKey("doc.preview.license.error.msg.tip"));
        assertThat(handler.getConvertStatus(HDX_ID, "resources/en/guide.docx")).isEqualTo("2");
        assertThat(Path.of(PreviewUtils.getAsposeFinalDestPath(resourcePath, HDX_ID, "resources/en/guide.docx")))
            .doesNotExist();
    }

    @Test
    void plainAndMissingEntriesNeedNoConversion() throws Exception {
        assertThat(read(handler.getTopicSourceView(HDX_ID, HDX_ID, "resources/en/intro.html")))
            .isEqualTo("content of resources/en/intro.html");
        // none.pptx is not in the zip, so the stream is null, yet its status is "2". The equally
        // absent other.docx reports "0".
        assertThat(handler.getTopicSourceView(HDX_ID, HDX_ID, "resources/en/none.pptx")).isNull();
        assertThat(handler.getConvertStatus(HDX_ID, "resources/en/none.pptx")).isEqualTo("2");
        assertThat(handler.getConvertStatus(HDX_ID, "resources/en/other.docx")).isEqualTo("0");
    }
}
