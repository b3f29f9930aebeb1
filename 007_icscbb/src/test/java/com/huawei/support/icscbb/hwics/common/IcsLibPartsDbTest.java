/*
 * Checks the DAO handlers that store the parts of an ICS library against a database started by
 * DerbyFixture. Each handler is a singleton that takes its mapper as an argument, so the six
 * mappers are fetched once through DbMapperUtils and kept in static fields. All tables are created
 * in setUp before any test writes. Every part is stamped by one helper with the same doc id,
 * project, language and library version. Tests then query by that doc id, by meta name or value
 * id, by offset and by related project and version.
 */
package com.huawei.support.icscbb.hwics.common;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icscbb.hwics.common.docnav.dao.IcsDocnavDaoHandler;
import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.mapper.IcsDocnavMapper;
import com.huawei.support.icscbb.hwics.common.icspid.dao.IcsPidDaoHandler;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.mapper.IcsPidMapper;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dao.IcsVersionRelationGroupDaoHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dao.IcsVersionRelationProductDaoHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationProductDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationGroupMapper;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationProductMapper;
import com.huawei.support.icscbb.hwics.common.meta.dao.IcsMetaNameDaoHandler;
import com.huawei.support.icscbb.hwics.common.meta.dao.IcsMetaValueDaoHandler;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaNameDo;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueDo;
import com.huawei.support.icscbb.hwics.common.meta.mapper.IcsMetaNameMapper;
import com.huawei.support.icscbb.hwics.common.meta.mapper.IcsMetaValueMapper;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The parts of an ICS library a load stores beside its content row: document navigations, PIDs,
 * meta names and values, and version relations, each written for one library and read back.
 */
class IcsLibPartsDbTest {
    /**
     * The doc id every part is stored under and queried by.
     */
    private static final String DOC = "parts-doc";

    private static IcsDocnavMapper docnavMapper;

    private static IcsPidMapper pidMapper;

    private static IcsMetaNameMapper metaNameMapper;

    private static IcsMetaValueMapper metaValueMapper;

    private static IcsVersionRelationGroupMapper groupMapper;

    private static IcsVersionRelationProductMapper productMapper;

    @BeforeAll
    static void setUp() throws Exception {
        DerbyFixture.start();
        docnavMapper = DbMapperUtils.getMapper(IcsDocnavMapper.class);
        pidMapper = DbMapperUtils.getMapper(IcsPidMapper.class);
        metaNameMapper = DbMapperUtils.getMapper(IcsMetaNameMapper.class);
        metaValueMapper = DbMapperUtils.getMapper(IcsMetaValueMapper.class);
        groupMapper = DbMapperUtils.getMapper(IcsVersionRelationGroupMapper.class);
        productMapper = DbMapperUtils.getMapper(IcsVersionRelationProductMapper.class);
        // Each createTb call is given the mapper of its own table; the adds in the tests need
        // these tables to exist.
        IcsDocnavDaoHandler.getInstance().createTb(docnavMapper);
        IcsPidDaoHandler.getInstance().createTb(pidMapper);
        IcsMetaNameDaoHandler.getInstance().createTb(metaNameMapper);
        IcsMetaValueDaoHandler.getInstance().createTb(metaValueMapper);
        IcsVersionRelationGroupDaoHandler.getInstance().createTb(groupMapper);
        IcsVersionRelationProductDaoHandler.getInstance().createTb(productMapper);
    }

    /**
     * Sets the shared IcsBaseDo columns and returns the same object, so a part is built and
     * stamped in one expression. Project P-9 and version V3 are what the docnav read-back and the
     * group lookup by project expect.
     */
    private static <T extends IcsBaseDo> T lib(T part) {
        part.setDocId(DOC);
        part.setProjectid("P-9");
        part.setLang("en");
        part.setLibV("V3");
        return part;
    }

    @Test
    void docnavsAndPidsAreStoredAndFound() {
        IcsDocnavDo docnav = lib(new IcsDocnavDo());
        docnav.setDocnavId("nav-1");
        docnav.setFilterJson("{}");
        assertThat(IcsDocnavDaoHandler.getInstance().add(List.of(docnav), docnavMapper)).isTrue();
        // Replaces the filter JSON of nav-1 within DOC, so the read below sees the new value
        // instead of the {} written on add.
        IcsDocnavDaoHandler.getInstance().updateFilterJson(DOC, "nav-1", "{\"f\":2}", docnavMapper);
        List<IcsDocnavDo> docnavs = IcsDocnavDaoHandler.getInstance().get(DOC, docnavMapper);
        assertThat(docnavs).extracting(IcsDocnavDo::getFilterJson).containsExactly("{\"f\":2}");
        // Project and library version from lib come back as well, so the shared columns are stored
        // with the docnav row.
        assertThat(docnavs.get(0).getProjectid()).isEqualTo("P-9");
        assertThat(docnavs.get(0).getLibV()).isEqualTo("V3");

        IcsPidDo first = lib(new IcsPidDo());
        first.setPidId("pid-1");
        // Tags are stored as JSON array strings. The searches below match single ids inside them,
        // so mv-2, the second entry, still finds pid-1.
        first.setTagsMetanameid("[\"mn-1\"]");
        first.setTagsValueid("[\"mv-1\",\"mv-2\"]");
        // pid-2 has no tags and must match neither tag search.
        IcsPidDo second = lib(new IcsPidDo());
        second.setPidId("pid-2");
        assertThat(IcsPidDaoHandler.getInstance().add(pidMapper, List.of(first, second))).isTrue();
        assertThat(IcsPidDaoHandler.getInstance().getbyMetaName(pidMapper, DOC, "mn-1"))
            .extracting(IcsPidDo::getPidId).containsExactly("pid-1");
        assertThat(IcsPidDaoHandler.getInstance().getbyMetaValue(pidMapper, DOC, "mv-2"))
            .extracting(IcsPidDo::getPidId).containsExactly("pid-1");
        // With arguments 1 and 5 only pid-2 comes back, so the first of the two rows is skipped.
        assertThat(IcsPidDaoHandler.getInstance().getAll(pidMapper, DOC, 1, 5)).extracting(IcsPidDo::getPidId)
            .containsExactly("pid-2");
    }

    @Test
    void metasAndVersionRelationsAreStoredAndFound() {
        IcsMetaNameDo name = lib(new IcsMetaNameDo());
        name.setMetaNameId("mn-1");
        name.setMetaName("Product");
        assertThat(IcsMetaNameDaoHandler.getInstance().add(List.of(name), metaNameMapper)).isTrue();
        IcsMetaValueDo value = lib(new IcsMetaValueDo());
        value.setMetaValueId("mv-1");
        // The value refers to meta name mn-1, the id that getByMetaNameId looks up below.
        value.setMetaNameId("mn-1");
        assertThat(IcsMetaValueDaoHandler.getInstance().add(List.of(value), metaValueMapper)).isTrue();
        assertThat(IcsMetaNameDaoHandler.getInstance().get(DOC, metaNameMapper)).extracting(IcsMetaNameDo::getMetaName)
            .containsExactly("Product");
        assertThat(IcsMetaValueDaoHandler.getInstance().getByMetaNameId(DOC, "mn-1", metaValueMapper))
            .extracting(IcsMetaValueDo::getMetaValueId).containsExactly("mv-1");

        // The group ties this library, project P-9, to project P-1 at version R1.
        IcsVersionRelationGroupDo group = lib(new IcsVersionRelationGroupDo());
        group.setRelationProjectid("P-1");
        group.setVersion("R1");
        assertThat(IcsVersionRelationGroupDaoHandler.getInstance().add(groupMapper, List.of(group))).isTrue();
        IcsVersionRelationProductDo product = lib(new IcsVersionRelationProductDo());
        product.setCategory("main");
        assertThat(IcsVersionRelationProductDaoHandler.getInstance().add(productMapper, List.of(product))).isTrue();

        // Looking up by the related project P-1, version R1 and language en gives the doc ids of
        // the libraries holding such a relation, here only DOC.
        assertThat(IcsVersionRelationGroupDaoHandler.getInstance()
            .getByDocIdProjectidAndVer(groupMapper, "P-1", "R1", "en")).containsExactly(DOC);
        // Lookup by the library's own project P-9 finds the same single group.
        assertThat(IcsVersionRelationGroupDaoHandler.getInstance().getListByProjectIdAndLang(groupMapper, "P-9", "en"))
            .hasSize(1);
        // Product relations are read back by doc id alone.
        assertThat(IcsVersionRelationProductDaoHandler.getInstance().get(productMapper, DOC))
            .extracting(IcsVersionRelationProductDo::getCategory).containsExactly("main");
    }
}
