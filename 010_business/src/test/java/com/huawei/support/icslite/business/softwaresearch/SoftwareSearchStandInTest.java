/*
 * Builds a software tree in the support-site fixture's data folder: product line Routers, product
 * RouterX and version V100R001, holding a firmware zip, its .p7s signature and a manual. It then
 * has a client certificate issued and walks the search from product line down to files. The
 * certificate step reads the client id from clientMark.txt under the program data path, and it
 * starts Derby and creates the certificate table first. The checks cover the product line list,
 * the version lookup through the controller, the single software file with its links, and the
 * version's document list.
 */
package com.huawei.support.icslite.business.softwaresearch;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icslite.business.common.SupportSiteFixture;
import com.huawei.support.icslite.business.common.serviceimpl.CertificateBusinessHandler;
import com.huawei.support.icslite.business.common.util.CertificateUtils;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareBaseSearchDto;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareDocumentSearchDto;
import com.huawei.support.icslite.business.softwaresearch.service.impl.SoftwareSearchBusinessHandler;
import com.huawei.support.icslite.business.softwaresearch.vo.FileInfoVo;
import com.huawei.support.icslite.business.softwaresearch.vo.FileVo;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.controller.softwaresearch.SoftwareSearchController;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * After the stand-in issues this client's certificate, the software search walks its software tree: product
 * line, product, version, software files with their signatures and download links, and its documents.
 */
class SoftwareSearchStandInTest {
    @Test
    void softwareOfAVersionIsListedWithItsSignatures() throws Exception {
        SupportSiteFixture.start();
        // The folders below software/ supply the product line, product and version ids that the
        // searches below use.
        Path version = SupportSiteFixture.data().resolve("software/Routers/RouterX/V100R001");
        SupportSiteFixture.write(version.resolve("routerx-fw.zip"), "firmware");
        SupportSiteFixture.write(version.resolve("routerx-fw.zip.p7s"), "signature");
        SupportSiteFixture.write(version.resolve("docs/Manuals/routerx-guide.pdf"), "%PDF-1.4");
        // sign-in's certificate step: a client certificate for this client's id (the installer's clientMark.txt)
        DerbyFixture.start();
        CertificateBusinessHandler.getInstance().createTb();
        // The id written here, client-7, is the one the certificate subject is checked for below.
        SupportSiteFixture.write(Paths.get(IcsCommonServiceHandler.getInstance().getSysProgramDataPath(), "en",
                "clientMark.txt"), "client-7");
        assertThat(CertificateBusinessHandler.getInstance().issueCertificate()).isTrue();
        assertThat(CertificateBusinessHandler.getInstance().getIssueCertificateStatus()).isEqualTo("00");
        // getX509ByCert yields an Optional, so get() unwraps it and the subject name is matched as
        // text.
        assertThat(CertificateUtils.getX509ByCert(CertificateBusinessHandler.getInstance().getCertificateDto()
                .getCertificate())).get().extracting(c -> c.getSubjectX500Principal().getName()).asString()
                .contains("CN=client-7");
        SoftwareSearchBusinessHandler handler = SoftwareSearchBusinessHandler.getInstance();

        assertThat(handler.getProductLine("1")).extracting("productLineId").containsExactly("Routers");
        // with the shipped granulation name the page's lookup goes by product line name and product name
        assertThat(new SoftwareSearchController().getVersion("PBI1-RouterX", "RouterX", "Routers").getData().getData())
                .extracting("versionName").containsExactly("V100R001");
        SoftwareBaseSearchDto search = new SoftwareBaseSearchDto();
        search.setDomain("1");
        search.setProductLineId("Routers");
        search.setProductId("RouterX");
        search.setVersionId("V100R001");
        FileInfoVo software = handler.getSoftware(search);

        // A single element means the .p7s was folded into the zip's entry rather than listed
        // beside it.
        assertThat(software.getData()).singleElement().satisfies((FileVo file) -> {
            assertThat(file.getFileName()).isEqualTo("routerx-fw.zip");
            // a software download, whose verify-error report names its mid and nid
            assertThat(DownloadSingleUtils.getSourceType(file.getDownloadUrl(), "5")).isEqualTo("sw");
            assertThat(DownloadSingleUtils.NID_PATTERN.matcher(file.getDownloadUrl()).find()).isTrue();
            // The signature's link is the zip's own path with a partNo query, not the path of the
            // .p7s file.
            assertThat(file.getP7s().getDownloadUrl()).endsWith("/download/software/Routers/RouterX/V100R001/"
                    + "routerx-fw.zip?partNo=x002");
            // No .asc file was written, so there is no asc entry.
            assertThat(file.getAsc()).isNull();
        });
        // a document of the version takes the software documents' chain when downloaded from this search
        SoftwareDocumentSearchDto documents = new SoftwareDocumentSearchDto();
        documents.setProductLineId("Routers");
        documents.setProductId("RouterX");
        documents.setVersionId("V100R001");
        // "Manuals" matches the docs/Manuals folder written above, which holds the one pdf.
        documents.setDocumentTypeKey("Manuals");
        assertThat(handler.getDocumentFiles(documents).getData()).singleElement().extracting(doc ->
                DownloadSingleUtils.getSourceType(doc.getDownloadUrl(), "5")).isEqualTo("sw_doc");
    }
}
