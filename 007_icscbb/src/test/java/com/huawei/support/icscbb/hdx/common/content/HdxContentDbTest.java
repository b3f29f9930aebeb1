/*
 * Exercises the HDX content pool singleton against a database started through DerbyFixture. Rows
 * built by one helper are stored with the single-row and batch adds. They are then looked up by
 * doc id, path, verify value, library, and library with version and language. All tests share one
 * table, so each uses its own doc ids and libraries (hdx-1 to hdx-4, LIB-A to LIB-D) to stay apart
 * from the others.
 */
package com.huawei.support.icscbb.hdx.common.content;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * HDX library rows: written by a load or a migration, read back by doc id and by library.
 */
class HdxContentDbTest {
    private static HdxContentPoolServiceHandler pool;

    @BeforeAll
    static void setUp() throws Exception {
        DerbyFixture.start();
        pool = HdxContentPoolServiceHandler.getInstance();
        // The table is created once for the class; the last test calls createTb again and expects
        // its row to survive.
        pool.createTb();
    }

    /**
     * Fills every field the tests read back. The path is derived from the doc id, so hdx-2 gets
     * /lib/hdx-2.hdx, which the lookup by path depends on. With a null doc id the row serves only
     * as a query key by library.
     */
    private static HdxContentDo hdx(String docId, String libId) {
        HdxContentDo hdx = new HdxContentDo();
        hdx.setDocId(docId);
        hdx.setLibId(libId);
        hdx.setLibV("V1");
        hdx.setLang("en");
        hdx.setLibType("1");
        hdx.setBaseLibV("V0");
        hdx.setPath("/lib/" + docId + ".hdx");
        hdx.setLoadTime(42L);
        return hdx;
    }

    @Test
    void rowsWrittenInBatchAreReadBackByDocIdAndByLibrary() {
        assertThat(pool.addBatch(List.of(hdx("hdx-1", "LIB-A"), hdx("hdx-2", "LIB-B")))).isTrue();

        HdxContentDo read = pool.get("hdx-1");
        assertThat(read.getLibId()).isEqualTo("LIB-A");
        assertThat(read.getBaseLibV()).isEqualTo("V0");
        assertThat(read.getLoadTime()).isEqualTo(42L);
        assertThat(pool.getByPath("/lib/hdx-2.hdx").getDocId()).isEqualTo("hdx-2");
        // The key has a null doc id and library LIB-B, and only hdx-2 matches it.
        assertThat(pool.getHdxList(List.of(hdx(null, "LIB-B")))).extracting(HdxContentDo::getDocId)
            .containsExactly("hdx-2");

        pool.updateVerify("hdx-2", "sig");
        assertThat(pool.getByVerify("sig").getDocId()).isEqualTo("hdx-2");
        assertThat(pool.del("hdx-2")).isNotNull();
        // After the delete, the same library query finds nothing.
        assertThat(pool.getHdxList(Collections.singletonList(hdx(null, "LIB-B")))).isEmpty();
    }

    @Test
    void rowsPooledAtAStartAreInUse() {
        // The start's check of the old libraries deletes each pooled row that is not in use.
        assertThat(pool.add(hdx("hdx-4", "LIB-D"))).isTrue();

        pool.initPool();

        // The row must still be there after initPool and be flagged in use.
        assertThat(pool.get("hdx-4").isbUse()).isTrue();
    }

    @Test
    void secondStartKeepsTheTableAndItsRows() {
        assertThat(pool.add(hdx("hdx-3", "LIB-C"))).isTrue();

        // A repeated createTb must not drop or empty the table, or hdx-3 would be gone below.
        pool.createTb();

        assertThat(pool.getByLibIdAndLibVerAndLang(hdx(null, "LIB-C"))).extracting(HdxContentDo::getDocId)
            .containsExactly("hdx-3");
    }
}
