/*
 * Covers three parts of the download engine against the HTTPS download host of the support site
 * fixture. The first test signs a generated package with a key made in sign and writes the
 * detached signature beside it. It then fetches the package in two byte ranges and the signature
 * through VerifyFileDownloadThread, and shows that CMS verification rejects the signature. The
 * second test gives FilePointTaskHandler a part file with a cut-off point file and checks that it
 * starts over; the third pauses a DownloadFileThread partway through a file and then wakes it.
 */
package com.huawei.support.icslite.business.download;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.util.http.dto.HttpHeaderDto;
import com.huawei.support.icscbb.verify.service.lmpl.CMSVerifyServiceImpl;
import com.huawei.support.icslite.business.common.SupportSiteFixture;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.enums.DownloadEnum;
import com.huawei.support.icslite.business.download.handler.FilePointTaskHandler;
import com.huawei.support.icslite.business.download.thread.DownloadFileThread;
import com.huawei.support.icslite.business.download.thread.VerifyFileDownloadThread;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A document package is fetched from the stand-in's download service by the download engine in byte ranges,
 * and its CMS signature (partNo=x002) is fetched and checked.
 */
class DocumentDownloadStandInTest {
    @Test
    void documentIsDownloadedInRangesAndItsSignatureChecked(@TempDir Path dir) throws Exception {
        // start returns the fixture, whose port the URLs below use.
        int port = SupportSiteFixture.start().port();
        Path doc = SupportSiteFixture.hdxPackage("guide.hdx", "L300", "Gateway Z", "V1", "en");
        byte[] content = Files.readAllBytes(doc);
        // Written next to the package under a .p7s name; the signature fetched below must match
        // these bytes exactly.
        Path served = doc.resolveSibling("guide.hdx.p7s");
        Files.write(served, sign(content));
        String url = "https://download" + SupportSiteFixture.SUFFIX + ":" + port
                + "/download/library/guide.hdx?partNo=4001";

        // The header request reports the full package size, which sets the end of the second
        // range.
        HttpHeaderDto head = DownloadEnum.getHttpHeadDtoByUrl(url);
        assertThat(head.getSize()).isEqualTo(content.length);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // Range ends are inclusive: 0..99 is 100 bytes and 100..length-1 is the remainder, so the
        // two reads joined equal the file exactly.
        try (InputStream first = DownloadEnum.getSplitInputStreamByUrl(url, 0, 99);
             InputStream rest = DownloadEnum.getSplitInputStreamByUrl(url, 100, content.length - 1)) {
            joined.write(first.readAllBytes());
            joined.write(rest.readAllBytes());
        }
        assertThat(joined.toByteArray()).isEqualTo(content);

        Path file = Files.write(dir.resolve("guide.hdx"), joined.toByteArray());
        Path p7s = dir.resolve("guide.hdx.p7s");
        // Given only the package URL, the thread fetches the signature itself, writes it to p7s
        // and answers "success".
        assertThat(new VerifyFileDownloadThread(url, p7s.toString()).call()).isEqualTo("success");
        assertThat(p7s).hasSameBinaryContentAs(served);
        // signed by a key of this test, not under the root certificate the program trusts: refused
        assertThat(CMSVerifyServiceImpl.getInstance().verify(p7s.toString(), file.toString())).isFalse();
    }

    @Test
    void partFileWithATruncatedPointFileIsSplitAgain(@TempDir Path dir) throws Exception {
        SupportSiteFixture.start();
        // A 100-byte part file sits beside a point file whose JSON stops partway through a record,
        // so the saved points cannot be parsed.
        Path part = Files.write(dir.resolve("guide.hdx"), new byte[100]);
        Files.writeString(dir.resolve("guide.hdx.info"), "[{\"startPoint\":0,\"currentPoint\":");
        DownloadSingleTaskDto task = new DownloadSingleTaskDto();
        task.setDownloadDir(dir.toString());
        task.setFileName("guide.hdx");
        task.setFileSize(1000L);

        // initPoint still succeeds: it deletes the part file and restarts from a single segment
        // {0, 0, 1000} spanning the whole 1000-byte file, which is queued for download.
        assertThat(FilePointTaskHandler.initPoint(task)).isTrue();
        assertThat(part).doesNotExist();
        assertThat(task.getPoints()).isEqualTo(new long[][] {{0L, 0L, 1000L}});
        assertThat(task.getPointQueue()).isNotEmpty();
    }

    @Test
    void pausedPartWaitsUntilItIsAwakened(@TempDir Path dir) throws Exception {
        int port = SupportSiteFixture.start().port();
        // 64 KiB of bytes from a fixed seed, so the served file is identical on every run.
        byte[] content = new byte[64 * 1024];
        new Random(3).nextBytes(content);
        Path served = Files.write(SupportSiteFixture.data().resolve("libraries/part.bin"), content);
        Path file = dir.resolve("part.bin");
        // A single segment running from 0 to the file length, written to file.
        DownloadFileThread part = new DownloadFileThread(new long[] {0L, 0L, content.length}, content.length,
                file.toString(), "https://download" + SupportSiteFixture.SUFFIX + ":" + port
                + "/download/library/part.bin");
        // Put to sleep before it starts; the loop below shows that it still writes some bytes and
        // then holds.
        part.splitterSleep();
        part.start();

        // Polls every 100 ms, up to 300 times, until some bytes have been written.
        for (int i = 0; part.getCurrentPoint() == 0L; i++) {
            assertThat(i).as("waited 30 s").isLessThan(300);
            Thread.sleep(100L);
        }
        // Half a second later the part is still unfinished, so the pause is holding and the file
        // is not simply done.
        Thread.sleep(500L);
        assertThat(part.isDownloadOver()).isFalse();
        // Once woken, the part must finish within 30 s and match the served file byte for byte.
        part.splitterAwake();
        part.join(30_000L);
        assertThat(part.isDownloadOver()).isTrue();
        assertThat(file).hasSameBinaryContentAs(served);
    }

    /**
     * Makes a self-signed RSA-2048 certificate valid from a minute ago to a day ahead, and returns
     * a detached SHA256withRSA CMS signature of content; passing false leaves the content out of
     * the signed data.
     */
    private static byte[] sign(byte[] content) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=test signer");
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(System.currentTimeMillis() - 60_000L),
                new Date(System.currentTimeMillis() + 86_400_000L), name, keyPair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        CMSSignedDataGenerator signer = new CMSSignedDataGenerator();
        signer.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
                .build("SHA256withRSA", keyPair.getPrivate(), cert));
        signer.addCertificates(new JcaCertStore(List.of(cert)));
        return signer.generate(new CMSProcessableByteArray(content), false).getEncoded();
    }
}
