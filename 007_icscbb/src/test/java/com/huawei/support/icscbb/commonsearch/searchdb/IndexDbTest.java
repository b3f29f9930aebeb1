/*
 * Starts the shared database once with DerbyFixture, then takes the HDX and ICS index handler
 * singletons and creates their tables, in that order. The tests add index rows, change state and
 * progress, read them back, page through them and resolve doc ids to index folders through
 * GlobalIndexServiceHandler. The doc ids use an idx- prefix so that these rows can be told apart
 * from rows other test classes write to the same database.
 */
package com.huawei.support.icscbb.commonsearch.searchdb;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.IcsIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.GlobalIndexServiceHandler;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.HdxIndexServiceHandler;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.IcsIndexServiceHandler;
import com.huawei.support.icscbb.dbtest.DerbyFixture;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Index state rows: a library's index task is added, its state and progress updated, listed by
 * page, and its index folders handed to the search.
 */
class IndexDbTest {
    private static HdxIndexServiceHandler hdxIndex;

    private static IcsIndexServiceHandler icsIndex;

    @BeforeAll
    static void setUp() throws Exception {
        DerbyFixture.start();
        hdxIndex = HdxIndexServiceHandler.getInstance();
        icsIndex = IcsIndexServiceHandler.getInstance();
        hdxIndex.createIndexTb();
        icsIndex.createIndexTb();
    }

    /**
     * Builds an HDX row whose index folder is /hdx/ followed by the doc id and whose state starts
     * at "10003"; the test then changes these rows.
     */
    private static HdxIndexDo hdx(String docId) {
        HdxIndexDo hdx = new HdxIndexDo();
        hdx.setDocId(docId);
        hdx.setLibId("LIB");
        hdx.setIndexDir("/hdx/" + docId);
        hdx.setState("10003");
        return hdx;
    }

    @Test
    void hdxIndexTaskIsAddedUpdatedAndPaged() {
        assertThat(hdxIndex.addIndex(hdx("idx-h1"))).isEqualTo(1);
        assertThat(hdxIndex.addIndex(hdx("idx-h2"))).isEqualTo(1);

        // Moves idx-h1 to state "10000" while idx-h2 keeps "10003"; selectDocIds below is expected
        // to return only idx-h1.
        assertThat(hdxIndex.updateIndex("idx-h1", "10000", "")).isEqualTo(1);
        assertThat(hdxIndex.updateProcessrate("idx-h2", "50")).isEqualTo(1);

        HdxIndexDo done = hdxIndex.selectIndex("idx-h1");
        assertThat(done.getState()).isEqualTo("10000");
        // createTime was never set by hdx(), so a non-blank value must be filled in when the row
        // is written.
        assertThat(done.getCreateTime()).isNotBlank();
        assertThat(hdxIndex.selectIndex("idx-h2").getRate()).isEqualTo("50");
        assertThat(hdxIndex.selectDocIds(List.of("idx-h1", "idx-h2"))).containsExactly("idx-h1");
        int total = hdxIndex.queryTotalNums();
        // One row is expected when starting at total - 1, so the first argument acts as a row
        // offset: with 2 rows, offset 1 and size 10 yield only the second row.
        assertThat(hdxIndex.selectByPage(total - 1, 10)).hasSize(1);
        // Resolves idx-h2 to the folder hdx() gave it.
        assertThat(GlobalIndexServiceHandler.getInstance().selectIndexDirs(List.of("idx-h2")))
            .containsExactly("/hdx/idx-h2");
    }

    @Test
    void icsIndexKeepsOneRowPerReferencedLibrary() {
        IcsIndexDo main = new IcsIndexDo();
        main.setDocId("idx-i1");
        main.setLanguage("zh");
        main.setIndexDir("/ics/idx-i1");
        assertThat(icsIndex.addIndex(main)).isEqualTo(1);
        // The set holds the main doc id and ref-1, but only one row is expected to be added, so
        // the main id adds no second row.
        assertThat(icsIndex.addIndexRef(main, Set.of("idx-i1", "ref-1"))).isEqualTo(1);
        // ref-1 already has a row, so adding it again inserts nothing.
        assertThat(icsIndex.addIndexRef(main, Set.of("ref-1"))).isZero();

        // The main row plus the ref-1 row.
        assertThat(icsIndex.selectIndex("idx-i1")).hasSize(2);
        // The ref row is expected to carry the language of the main row it was added for.
        assertThat(icsIndex.selectRef("idx-i1", "ref-1").getLanguage()).isEqualTo("zh");
        // Two rows updated: the state change reaches the ref row as well as the main one.
        assertThat(icsIndex.updateIndex("idx-i1", "10000", "")).isEqualTo(2);
        assertThat(icsIndex.deleteRefIndex("idx-i1", "ref-1")).isEqualTo(1);
        // After the ref row is deleted, only the main row is left, with the new state.
        assertThat(icsIndex.selectByDodIds(List.of("idx-i1"))).extracting(IcsIndexDo::getState)
            .containsExactly("10000");
        assertThat(GlobalIndexServiceHandler.getInstance().selectNumOfFinished()).isPositive();
    }
}
