/*
 * Runs the export and print services against one library row registered in an embedded Derby
 * table, with the support site fixture started first so the licence fetch has a host to reach.
 * loadLibrary registers the row, whose package path points at a small file under the fixture root;
 * each test builds an ExportDocDto through doc and calls the singleton handlers. Because the
 * handlers are shared singletons, state such as a cancelled print carries over between tests.
 */
package com.huawei.support.icslite.business.docexport;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.convert.dto.HtmlDocumentDto;
import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icslite.business.common.SupportSiteFixture;
import com.huawei.support.icslite.business.docexport.dto.ExportDocDto;
import com.huawei.support.icslite.business.docexport.dto.ExportNodeDto;
import com.huawei.support.icslite.business.docexport.dto.ExportResultDto;
import com.huawei.support.icslite.business.docexport.helper.ExportConvertHelper;
import com.huawei.support.icslite.business.docexport.serviceimpl.ExportServiceHandler;
import com.huawei.support.icslite.business.print.dto.PrintResultDto;
import com.huawei.support.icslite.business.print.serviceimpl.PrintServiceHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Saving a document to Word/PDF and printing it, through ExportServiceHandler and PrintServiceHandler
 * as ExportController and PrintController call them: the licence is pulled from the support site
 * (stand-in, which has none to give) and checked before any task starts; without one both jobs stop.
 */
class ExportAndPrintJobTest {
    /**
     * Document id of the only library row added in loadLibrary; the refusal test passes an id that
     * is absent from the table.
     */
    private static final String HDX_ID = "HDXE1_V1_en";

    private static Path root;

    /**
     * The fixture must start before root is read, and the content table must exist before add,
     * which returns true only when the row is stored.
     */
    @BeforeAll
    static void loadLibrary() throws Exception {
        SupportSiteFixture.start();
        root = SupportSiteFixture.root();
        DerbyFixture.start();
        HdxContentPoolServiceHandler.getInstance().createTb();
        // The package file holds a single word and is not a real archive; these tests stop before
        // any content is read from it.
        Path pkg = Files.writeString(root.resolve("e1.hdx"), "package");
        HdxContentDo hdx = new HdxContentDo();
        hdx.setDocId(HDX_ID);
        hdx.setLibId("E1");
        hdx.setLibV("V1");
        hdx.setLang("en");
        hdx.setLibType("1");
        hdx.setPath(pkg.toString());
        assertThat(HdxContentPoolServiceHandler.getInstance().add(hdx)).isTrue();
    }

    /**
     * Builds the request that both handlers take; the print path is given a null save file name.
     */
    private static ExportDocDto doc(String docId, String saveFileName) {
        ExportDocDto dto = new ExportDocDto();
        dto.setDocId(docId);
        dto.setNaviIds("1@1.1001");
        dto.setSaveFileName(saveFileName);
        return dto;
    }

    @Test
    void exportAndPrintStopWithoutALicence() {
        ExportResultDto saved = ExportServiceHandler.getInstance().savePage(doc(HDX_ID,
            root.resolve("out.pdf").toString()), "HDX", null);

        // The licence flag is false and no licence file is written under userdata, so the check
        // failed before any save task was queued.
        assertThat(saved.isLicenseEnabled()).isFalse();
        assertThat(root.resolve("userdata/AsposeLicense.json")).doesNotExist();
        assertThat(ExportServiceHandler.getInstance().hasSaveTask()).isFalse();
        PrintResultDto printed = PrintServiceHandler.getInstance().printPage(doc(HDX_ID, null), "HDX");
        assertThat(printed.isLicenseEnabled()).isFalse();
        assertThat(root.resolve("out.pdf")).doesNotExist();
    }

    /**
     * Positions "1", "12" and "1.5" come back as "1", "2" and "1.1": the two top-level entries are
     * renumbered in order, and the child that follows them becomes the first child of "1".
     */
    @Test
    void childAfterATopLevelSiblingIsNumberedAsTheFirstChild() {
        List<ExportNodeDto> nodes = new ArrayList<>();
        for (String position : List.of("1", "12", "1.5")) {
            nodes.add(new ExportNodeDto(HDX_ID, "t" + position + ".html", "Topic " + position, position, null));
        }

        assertThat(ExportConvertHelper.exportParamsToConvertDto(root.toString(), HDX_ID, "HDX", nodes,
            root.resolve("n.pdf").toString()).getDocumentDtoList()).extracting(HtmlDocumentDto::getNaviPosition)
            .containsExactly("1", "2", "1.1");
    }

    @Test
    void progressPollAfterAPrintCancelReportsTheCancel() {
        // The cancel flag is read back through the same progress map that a caller polls.
        PrintServiceHandler.getInstance().cancelPrint();

        assertThat(PrintServiceHandler.getInstance().getPrintProgress()).containsEntry("cancelPrint", true);
    }

    @Test
    void unknownDocumentsAreRefusedBeforeTheLicence() {
        // An id with no library row gives normalExport false while licenseEnabled stays true, so
        // the document lookup fails before the licence is consulted.
        ExportResultDto saved = ExportServiceHandler.getInstance().savePage(doc("HDXnone_V1_en",
            root.resolve("none.docx").toString()), "HDX", null);
        assertThat(saved.isNormalExport()).isFalse();
        assertThat(saved.isLicenseEnabled()).isTrue();

        // Printing refuses the "PDF" type the same way, before the licence check.
        PrintResultDto printed = PrintServiceHandler.getInstance().printPage(doc(HDX_ID, null), "PDF");
        assertThat(printed.isNormalPrint()).isFalse();
        assertThat(printed.isLicenseEnabled()).isTrue();
        // With no save task queued, openFile answers "-2".
        assertThat(ExportServiceHandler.getInstance().openFile("0")).isEqualTo("-2");
    }
}
