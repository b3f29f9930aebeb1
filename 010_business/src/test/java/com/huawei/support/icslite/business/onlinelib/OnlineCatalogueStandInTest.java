/*
 * Checks the online catalogue handler against the local support site fixture, which serves library
 * packages and office files. One-time setup does four things: it starts the site and Derby,
 * creates both content pool tables, publishes three Router X packages and one Switch Y package,
 * and records L100 as loaded locally. That row gives the existence and offline checks a known
 * local state. The tests query product names and versions, the document list, office documents by
 * name and the offline flag, and one test follows a download URL to the unzipped package. The site
 * and the content pool are shared by all tests, so rows one test adds stay visible to the others.
 */
package com.huawei.support.icslite.business.onlinelib;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;
import com.huawei.support.icslite.business.common.SupportSiteFixture;
import com.huawei.support.icslite.business.download.enums.DownloadEnum;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.onlinelib.dto.DocOfflineInfoDto;
import com.huawei.support.icslite.business.onlinelib.dto.LibInfoDto;
import com.huawei.support.icslite.business.onlinelib.dto.OfficeDocInfoDto;
import com.huawei.support.icslite.business.onlinelib.dto.OfficeOnlineQueryDto;
import com.huawei.support.icslite.business.onlinelib.dto.ProdInfoDto;
import com.huawei.support.icslite.business.onlinelib.serviceimpl.OnlineQueryBusinessHandler;
import com.huawei.support.icslite.common.resources.utils.LiteCommonUtils;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The online catalogue against the support site stand-in: products, versions and documents come from its
 * folder of library packages, office documents from its other files, the offline flag from what it offers.
 */
class OnlineCatalogueStandInTest {
    /**
     * Kept so the document test can compare the reported size and the unzipped bytes with the
     * published file.
     */
    private static Path routerV1;

    private final OnlineQueryBusinessHandler handler = OnlineQueryBusinessHandler.getInstance();

    @BeforeAll
    static void startSite() throws Exception {
        SupportSiteFixture.start();
        DerbyFixture.start();
        // The tables must exist before loaded() inserts its row and before the handler looks up
        // what is present locally.
        HdxContentPoolServiceHandler.getInstance().createTb();
        IcsContentPoolServiceHandler.getInstance().createTb();
        // The library id, product, version and language given here are the values the catalogue
        // assertions read back later.
        routerV1 = SupportSiteFixture.hdxPackage("routerx-v1.hdx", "L100", "Router X", "V100R001", "en");
        SupportSiteFixture.hdxPackage("routerx-v2.hdx", "L101", "Router X", "V200R001", "en");
        // The only hwics package; the document list reports it with type "hwics" and library
        // version "02".
        SupportSiteFixture.hwicsPackage("routerx.hwics", "P100", "Router X", "V300R001", "en");
        // Published under another product so the name query can be shown to leave it out.
        SupportSiteFixture.hdxPackage("switchy.hdx", "L200", "Switch Y", "V1", "en");
        // L100 is both published and loaded, so it should be reported as present and as not
        // offline.
        loaded("HDXL100_01_en", "L100");
    }

    @Test
    void catalogueListsProductsAndVersionsOfTheSiteFolder() {
        // "Rout" matches Router X but not Switch Y.
        assertThat(handler.getProdNames("Rout")).contains("Router X").doesNotContain("Switch Y");
        // Of the three Router X versions, only V200R001 is expected for the fragment "V2".
        assertThat(handler.getProdVersions("Router X", "V2")).containsExactly("V200R001");
    }

    @Test
    void documentsAreListedWithSizeAndLinkAndTheDownloadHoldsThePackageAtItsPlace(@TempDir Path dir)
            throws Exception {
        // Each product carries its own list of libraries, so they are flattened into one list
        // before the assertions.
        List<LibInfoDto> libs = new ArrayList<>();
        ((List<ProdInfoDto>) handler.getDocuments("Router X", "", "en", "support").get("prodInfoDtos"))
                .forEach(prod -> libs.addAll(prod.getLibInfos()));

        // The file path is the package's place in the site folder with a leading slash, and the
        // unzip step below uses it as the entry name.
        assertThat(libs).extracting(LibInfoDto::getType, LibInfoDto::getLibVersion, LibInfoDto::getFilePath)
                .containsExactlyInAnyOrder(tuple("HDX", "01", "/routerx-v1.hdx"), tuple("HDX", "01", "/routerx-v2.hdx"),
                        tuple("hwics", "02", "/routerx.hwics"));
        // the loaded library is marked as present and not as newer than itself
        assertThat(libs).extracting(LibInfoDto::getLibId, LibInfoDto::getExistence, LibInfoDto::getHigherVerThanLocalVer)
                .contains(tuple("L100", "1", null), tuple("L101", "0", "high"));
        // orElseThrow fails the test here if L100 is missing, instead of failing later with a
        // null.
        LibInfoDto v1 = libs.stream().filter(lib -> "L100".equals(lib.getLibId())).findFirst().orElseThrow();
        // Both sides go through fileUnitExchange, so the check compares the formatted size string
        // and not raw bytes.
        assertThat(v1.getSize()).isEqualTo(LiteCommonUtils.fileUnitExchange(Files.size(routerV1)));
        // fetched as the download manager does: a document package, loaded from the zip at the library's place
        String url = v1.getDownloadUrl();
        assertThat(DownloadSingleUtils.getSourceType(url, null)).isEqualTo("doc");
        Path zip = dir.resolve("download.zip");
        // The inclusive byte range runs from 0 to size - 1, which is the whole file: for 1000
        // bytes it asks for bytes 0 to 999.
        try (InputStream in = DownloadEnum.getSplitInputStreamByUrl(url, 0,
                DownloadEnum.getHttpHeadDtoByUrl(url).getSize() - 1)) {
            Files.copy(in, zip);
        }
        // The SHA-256 the site reports for the URL must equal the digest of the bytes actually
        // fetched.
        assertThat(DownloadSingleUtils.retryGetSha256(url)).isEqualTo(DigestUtils.sha256Hex(Files.readAllBytes(zip)));
        // Only the entry named by the library's file path, "/routerx-v1.hdx", is extracted into
        // dir/lib.
        assertThat(ZipFileUtils.unZipForExpectFile(zip.toString(), dir.resolve("lib").toString(), v1.getFilePath()))
                .isTrue();
        assertThat(dir.resolve("lib/routerx-v1.hdx")).hasSameBinaryContentAs(routerV1);
    }

    @Test
    void officeDocumentsAreFoundByName() throws Exception {
        // Written at test time into the libraries folder; the content is only a PDF header,
        // because the query matches on the file name.
        SupportSiteFixture.write(SupportSiteFixture.data().resolve("libraries/routerx-install.pdf"), "%PDF-1.4");
        OfficeOnlineQueryDto query = new OfficeOnlineQueryDto();
        query.setDocName("install");
        query.setLang("en");
        query.setDomainType("support");
        query.setDocType("all");
        // "0" for sort order and a page size of 10 leave room for the single expected row.
        query.setSortAsc("0");
        query.setPageSize(10);

        // The expected link is built from the fixture's host suffix and the port returned by
        // SupportSiteFixture.start().
        assertThat(handler.getOfficeDocuments(query).getRows())
                .extracting(OfficeDocInfoDto::getDocName, OfficeDocInfoDto::getFileType,
                        OfficeDocInfoDto::getDownloadUrl)
                .containsExactly(tuple("routerx-install.pdf", "pdf", "https://download" + SupportSiteFixture.SUFFIX
                        + ":" + SupportSiteFixture.start().port() + "/download/library/routerx-install.pdf"));
    }

    @Test
    void offlineFlagFollowsWhatTheSiteOffers() {
        // L999 is loaded locally but never published on the site, which makes it the offline case;
        // L100 is published, so it is not offline.
        loaded("HDXL999_01_en", "L999");

        // containsExactly also checks that the results keep the order of the ids passed in.
        assertThat(handler.getDocOfflineInfos(new ArrayList<>(List.of("HDXL100_01_en", "HDXL999_01_en"))))
                .extracting(DocOfflineInfoDto::getDocId, DocOfflineInfoDto::isOffline)
                .containsExactly(tuple("HDXL100_01_en", false), tuple("HDXL999_01_en", true));
    }

    /**
     * Inserts a content pool row with library version "01", language "en" and a path under /lib;
     * asserting on add() stops the test at once if the insert fails.
     */
    private static void loaded(String docId, String libId) {
        HdxContentDo hdx = new HdxContentDo();
        hdx.setDocId(docId);
        hdx.setLibId(libId);
        hdx.setLibV("01");
        hdx.setLang("en");
        hdx.setPath("/lib/" + docId + ".hdx");
        assertThat(HdxContentPoolServiceHandler.getInstance().add(hdx)).isTrue();
    }
}
