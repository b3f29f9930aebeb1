/*
 * Drives the HDX navigation status handler singleton over a database started by DerbyFixture. In
 * one test, states are added, read back by doc id, updated, listed while unfinished and deleted.
 */
package com.huawei.support.icscbb.hdx.common.navi;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icscbb.hdx.common.navi.dto.HdxNaviStatusDo;
import com.huawei.support.icscbb.hdx.common.navi.service.impl.NaviStatusServiceHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Navigation build state of HDX libraries: a library is registered, its state moves on, the
 * unfinished ones are listed for the next start.
 */
class HdxNaviStatusDbTest {
    private static NaviStatusServiceHandler handler;

    @BeforeAll
    static void setUp() throws Exception {
        DerbyFixture.start();
        handler = NaviStatusServiceHandler.getInstance();
        handler.createTb();
    }

    /**
     * Builds a status row whose library id is derived from the doc id, so navi-1 gets LIB-navi-1.
     */
    private static HdxNaviStatusDo status(String docId, String status) {
        HdxNaviStatusDo statusDo = new HdxNaviStatusDo();
        statusDo.setDocId(docId);
        statusDo.setLibId("LIB-" + docId);
        statusDo.setLang("en");
        statusDo.setStatus(status);
        statusDo.setExpandList("[\"a\"]");
        return statusDo;
    }

    @Test
    void stateIsAddedUpdatedAndListedWhileUnfinished() {
        handler.add(status("navi-1", "101"));
        handler.add(status("navi-2", "102"));

        assertThat(handler.getByDocId("navi-1").getExpandList()).isEqualTo("[\"a\"]");
        // contains, not containsExactly, lets other unfinished rows sit in the table.
        assertThat(handler.getUnfinishedDoc()).extracting(HdxNaviStatusDo::getDocId)
            .contains("navi-1", "navi-2");

        handler.updateStatus(status("navi-1", "200"));
        assertThat(handler.getByDocId("navi-1").getStatus()).isEqualTo("200");
        // At 200 navi-1 leaves the unfinished list while navi-2 at 102 stays in it.
        assertThat(handler.getUnfinishedDoc()).extracting(HdxNaviStatusDo::getDocId)
            .contains("navi-2").doesNotContain("navi-1");

        handler.delete("navi-2");
        // A deleted doc id reads back as null.
        assertThat(handler.getByDocId("navi-2")).isNull();
    }
}
