/*
 * Tests the ICS content pool singleton and the content DAO against a DerbyFixture database. Rows
 * are written in batch or one at a time. They are then found by doc id, by project with language
 * and issue date, by project with product version, by the list query and by verify value. The last
 * test assembles the service by hand: it injects the mapper into a new DAO and that DAO into the
 * service by reflection, with no Spring context started.
 */
package com.huawei.support.icscbb.hwics.common.content;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icscbb.hwics.common.content.dao.IcsContentDao;
import com.huawei.support.icscbb.hwics.common.content.dao.IcsContentDaoHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.mapper.IcsContentMapper;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentServiceImpl;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icscbb.util.libentity.dto.IcsContentQueryDto;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * ICS library rows: written by a load, found again by project, language and issue date (the search
 * and a second load of the same library) and by the library list query.
 */
class IcsContentDbTest {
    private static IcsContentPoolServiceHandler pool;

    @BeforeAll
    static void setUp() throws Exception {
        DerbyFixture.start();
        pool = IcsContentPoolServiceHandler.getInstance();
        pool.createTb();
    }

    /**
     * Builds a row that add accepts, with flag true. With a null doc id the row serves only as a
     * search key by project, language zh and issue date.
     */
    private static IcsContentDo ics(String docId, String projectId, String issueDate) {
        IcsContentDo ics = new IcsContentDo();
        ics.setDocId(docId);
        ics.setProjectid(projectId);
        ics.setLang("zh");
        ics.setIssueDate(issueDate);
        ics.setLibV("V2");
        ics.setProductName("Router");
        ics.setProductV("R1");
        ics.setPath("/lib/" + docId + ".hwics");
        ics.setLastModified(7L);
        ics.setFlag(true);
        return ics;
    }

    @Test
    void rowsOfALoadAreFoundByDocIdProjectAndQuery() {
        assertThat(pool.addBatch(List.of(ics("ics-1", "P-1", "2024-01"), ics("ics-2", "P-2", "2024-02")))).isTrue();

        IcsContentDo read = pool.get("ics-1");
        assertThat(read.getProjectid()).isEqualTo("P-1");
        assertThat(read.getLibV()).isEqualTo("V2");
        assertThat(read.getProductV()).isEqualTo("R1");
        assertThat(read.getLastModified()).isEqualTo(7L);
        assertThat(read.isFlag()).isTrue();
        // The key's doc id is null, yet ics-2 is found through its project, language and issue
        // date.
        assertThat(pool.findIcs(ics(null, "P-2", "2024-02"))).isTrue();
        assertThat(pool.getIcsList(List.of(ics(null, "P-2", "2024-02")))).extracting(IcsContentDo::getDocId)
            .containsExactly("ics-2");
        // P-1 with product version R1 and zh finds only ics-1; ics-2 shares R1 and zh but not the
        // project.
        assertThat(pool.getByProjectidAndVer("P-1", "R1", "zh")).extracting(IcsContentDo::getDocId)
            .containsExactly("ics-1");

        IcsContentQueryDto query = new IcsContentQueryDto();
        query.setProjectId("P-2");
        query.setLang("zh");
        // The list query runs through the DAO handler with a mapper fetched here; P-2 and zh give
        // ics-2 only.
        assertThat(IcsContentDaoHandler.getInstance().getList(DbMapperUtils.getMapper(IcsContentMapper.class), query))
            .extracting(IcsContentDo::getDocId).containsExactly("ics-2");

        assertThat(pool.del("ics-2")).isTrue();
        // After the delete, the same key is no longer found.
        assertThat(pool.findIcs(ics(null, "P-2", "2024-02"))).isFalse();
    }

    @Test
    void addThatStoresNoRowReportsFailure() {
        // A library whose content check failed is not inserted, and the load rolls back on false.
        IcsContentDo invalid = ics("ics-3", "P-3", "2024-03");
        invalid.setFlag(false);

        // Setting flag to false is the only change from a valid row, so it alone turns the result
        // false.
        assertThat(pool.add(invalid)).isFalse();
    }

    @Test
    void updateAllVerifyReplacesTheOldVerifyValue() {
        assertThat(pool.addBatch(List.of(ics("ics-4", "P-4", "2024-04")))).isTrue();
        // Gives ics-4, which only this test writes, the old verify value, so the rename below has
        // a known row to change.
        pool.updateVerify("ics-4", "Unverified");
        IcsContentDao dao = new IcsContentDao();
        // setField throws if the DAO or service has no field of that name, so these strings must
        // follow the private field names.
        ReflectionTestUtils.setField(dao, "icsContentMapper", DbMapperUtils.getMapper(IcsContentMapper.class));
        IcsContentServiceImpl service = new IcsContentServiceImpl();
        ReflectionTestUtils.setField(service, "icsContentDao", dao);

        service.updateAllVerify("Unverified", "Verified");

        // Lookup by the new value returns ics-4, so the old value was replaced on that row.
        assertThat(pool.getByVerify("Verified")).extracting(IcsContentDo::getDocId).isEqualTo("ics-4");
    }
}
