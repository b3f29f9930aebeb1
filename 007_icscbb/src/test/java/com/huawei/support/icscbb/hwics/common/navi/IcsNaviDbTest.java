/*
 * Covers the ICS navigation tables and their SAX parsers over a DerbyFixture database whose
 * navigation tables are created once by NaviInitServiceHandler. Two tests write PID states, tree
 * topics, topic metas and relations through the service handlers. They read the data back through
 * those handlers and through static DAO methods that take a mapper. Three tests feed inline XML
 * through SAXParserUtils to a parser. One writes a PID tree file from a zipped library, one stores
 * topic metas and reads their tags, and one filters a navigation tree by meta values and checks
 * the JSON it builds.
 */
package com.huawei.support.icscbb.hwics.common.navi;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.huawei.support.icscbb.commonsearch.TestPackages;
import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicMetaDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicBaseDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicMetaDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicPageDto;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicRelationDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.NaviXmlQueryDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.QueryMetaAndFilterDto;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicMapper;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicMetaMapper;
import com.huawei.support.icscbb.hwics.common.navi.parse.SAXParserTopicMeta;
import com.huawei.support.icscbb.hwics.common.navi.parse.SaxParserIcsNavi;
import com.huawei.support.icscbb.hwics.common.navi.parse.SaxParserPid;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviStatusServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicMetaServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicRelationServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.NaviInitServiceHandler;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ICS navigation in the database: PID build states, the navigation tree topics, the topic metas
 * and the topic relations a library load writes, read back the way the navigation pages ask.
 */
class IcsNaviDbTest {
    /**
     * The doc id under which the database tests write and read.
     */
    private static final String DOC = "navi-doc";

    @BeforeAll
    static void setUp() throws Exception {
        DerbyFixture.start();
        NaviInitServiceHandler.getInstance().createNaviTb();
    }

    /**
     * Stamps the shared topic fields on a meta, or on IcsTopicDo, which the bound shows is a
     * subtype, and returns the same object. The name is derived from the id, so t-1 gets Topic
     * t-1, and each topic gets the tags JSON {"t":1}.
     */
    private static <T extends IcsTopicMetaDo> T topic(T topic, String topicId, String url) {
        topic.setDocId(DOC);
        topic.setTopicId(topicId);
        topic.setName("Topic " + topicId);
        topic.setTopicUrl(url);
        topic.setTagsJson("{\"t\":1}");
        topic.setCtime(new Date());
        return topic;
    }

    @Test
    void pidStatesAreAddedUpdatedAndListed() {
        IcsNaviStatusServiceHandler handler = IcsNaviStatusServiceHandler.getInstance();
        IcsNaviStatusDo first = new IcsNaviStatusDo();
        first.setDocId(DOC);
        first.setPidId("pid-1");
        first.setStatus("101");
        IcsNaviStatusDo second = new IcsNaviStatusDo();
        second.setDocId(DOC);
        second.setPidId("pid-2");
        second.setStatus("201");
        handler.addList(List.of(first, second));

        // The same object goes back with a new status, and the read below sees 300 for pid-1.
        first.setStatus("300");
        handler.updateStatus(first);

        assertThat(handler.getPidByDocId(DOC, "pid-1").getStatus()).isEqualTo("300");
        // pid-1 at 300 is no longer unfinished, while pid-2 at 201 still is.
        assertThat(handler.getUnfinishedDoc()).extracting(IcsNaviStatusDo::getPidId).contains("pid-2")
            .doesNotContain("pid-1");
        // Filtering by a list of states returns doc ids, so DOC is found through pid-1.
        assertThat(handler.getDocIdsByStatus(List.of("300"))).contains(DOC);
        // Both PID rows of DOC are listed for it.
        assertThat(handler.getDocStatusByDocId(DOC)).hasSize(2);
    }

    @Test
    void treeMetasAndRelationsOfALoadAreReadBack() {
        IcsTopicDo child = topic(new IcsTopicDo(), "t-1", "a/t1.html");
        child.setPidId("pid-1");
        child.setPosition("0.1");
        IcsTopicDo pidNode = topic(new IcsTopicDo(), "t-2", "a/t2.html");
        pidNode.setPidId("pid-1");
        // Only t-2 has a topic PID, so getTopicPids below returns pid-9 alone.
        pidNode.setTopicPidId("pid-9");
        IcsNaviTopicServiceHandler.getInstance().init(List.of(child, pidNode));
        IcsNaviTopicMetaServiceHandler metas = IcsNaviTopicMetaServiceHandler.getInstance();
        // Three metas are written while the tree holds only t-1 and t-2; t-3 exists only as a meta
        // and as a relation target.
        metas.init(List.of(topic(new IcsTopicMetaDo(), "t-1", "a/t1.html"),
            topic(new IcsTopicMetaDo(), "t-2", "a/t2.html"), topic(new IcsTopicMetaDo(), "t-3", "a/t3.html")));
        IcsTopicRelationDo relation = new IcsTopicRelationDo();
        relation.setDocId(DOC);
        relation.setTopicId("t-1");
        relation.setRelationTopicId("t-3");
        IcsNaviTopicRelationServiceHandler.getInstance().init(List.of(relation));

        IcsNaviTopicMapper topics = DbMapperUtils.getMapper(IcsNaviTopicMapper.class);
        // The tree topics of pid-1 come back in the order t-1, t-2.
        assertThat(IcsNaviTopicDaoHandler.getTopicIds(topics, DOC, "pid-1")).containsExactly("t-1", "t-2");
        assertThat(IcsNaviTopicServiceHandler.getInstance().getTopicPids(DOC, "pid-1"))
            .extracting(IcsTopicDo::getTopicPidId).containsExactly("pid-9");
        assertThat(IcsNaviTopicDaoHandler.getOneTopicInNaviByTopicId(topics, DOC, "pid-1", "t-1").getPosition())
            .isEqualTo("0.1");

        // With 2 and 2 over three metas only t-3 comes back, the one left after a first page of
        // two.
        IcsTopicPageDto page = metas.getTopicMetasByPage(DOC, 2, 2);
        assertThat(page.getDatas()).extracting(IcsTopicMetaDo::getTopicId).containsExactly("t-3");
        assertThat(metas.getTopicByTopicUrl(DOC, "a/t3.html").getTagsJson()).isEqualTo("{\"t\":1}");
        IcsNaviTopicMetaMapper metaMapper = DbMapperUtils.getMapper(IcsNaviTopicMetaMapper.class);
        // The meta of t-1 was written without a PID, so the pid-1 returned here comes from the
        // tree topic rows.
        assertThat(IcsNaviTopicMetaDaoHandler.getTopicDoByTopicUrl(metaMapper, DOC, "a/t1.html").getPidId())
            .isEqualTo("pid-1");
        // Given the relation from t-1 to t-3, the lookup returns its source, t-1.
        assertThat(IcsNaviTopicMetaDaoHandler.getTopicByReTopic(metaMapper, DOC, "t-1", "t-3").getTopicId())
            .isEqualTo("t-1");
        assertThat(IcsNaviTopicRelationServiceHandler.getInstance().getRelationsByTopicId(DOC, "t-1"))
            .extracting(IcsTopicRelationDo::getRelationTopicId).containsExactly("t-3");
    }

    @Test
    void pidTreeWithAReferenceToAMapWithoutTopicsIsWrittenWhole(@TempDir Path dir) throws Exception {
        // The zipped library holds a map for pid-0 that has no topics; the topic inside t-1 refers
        // to that map.
        Path lib = TestPackages.zip(dir.resolve("lib.hwics"),
            Map.of("resources/infocenter_service/map/pid-0.xml", "<?xml version=\"1.0\"?><topics/>"));
        Path out = dir.resolve("pid-1.xml");
        String map = "<topics><topic id=\"t-1\" name=\"Guide\"><topic pid_id=\"pid-0\"/></topic>"
            + "<topic id=\"t-2\" name=\"Next\"/></topics>";

        // The parser reads the map and writes the PID tree for pid-1 to out, which the next lines
        // parse with dom4j.
        SAXParserUtils.parseXml(new ByteArrayInputStream(map.getBytes(StandardCharsets.UTF_8)),
            new SaxParserPid(out.toString(), 0).setRootDocId(DOC).setPidId("pid-1").setLibPath(lib.toString()));

        List<Element> topics = DocumentHelper.parseText(Files.readString(out)).getRootElement().elements();
        // Both top-level topics are written with their names as txt and in order, even though the
        // referenced map adds nothing under Guide.
        assertThat(topics).extracting(topic -> topic.attributeValue("txt")).containsExactly("Guide", "Next");
    }

    @Test
    void tagsOfATopicWithoutPropertysAreItsOwn() throws Exception {
        IcsTopicBaseDo profile = new IcsTopicBaseDo();
        profile.setDocId("meta-doc");
        String meta = "<topics><topic id=\"m-1\"><content url=\"m1.html\"/><propertys><property key=\"k\" "
            + "value=\"v\"/></propertys><tags><tag metanameid=\"os\" valueid=\"1\" value=\"Linux\"/></tags>"
            + "</topic><topic id=\"m-2\"><content url=\"m2.html\"/><tags><tag metanameid=\"cpu\" valueid=\"2\" "
            + "value=\"Arm\"/></tags></topic></topics>";

        // The parse stores the metas, which are then read back through the service handler.
        SAXParserUtils.parseXml(new ByteArrayInputStream(meta.getBytes(StandardCharsets.UTF_8)),
            new SAXParserTopicMeta(profile, null, null));

        String tags = IcsNaviTopicMetaServiceHandler.getInstance().getTopicByTopicUrl("meta-doc", "m2.html")
            .getTagsJson();
        // m-2 carries only its own tag, Arm; the Linux tag of m-1, the topic with propertys, must
        // not carry over into it.
        assertThat(tags).contains("Arm").doesNotContain("Linux");
    }

    @Test
    void filteredTopicIsAParentWhenAKeptChildFollowsADroppedOne() throws Exception {
        QueryMetaAndFilterDto os = new QueryMetaAndFilterDto();
        os.setNameId("os");
        os.setValueIds(List.of("1"));
        os.setTopicFilter("true");
        // A and C carry os value 1, which the filter keeps. B carries os value 2 and is dropped.
        String tags1 = " tags='[{\"nameId\":\"os\",\"valueIds\":[\"1\"]}]'";
        String navi = "<topics><topic id=\"a\" txt=\"A\"" + tags1 + "><topic id=\"b\" txt=\"B\" "
            + "tags='[{\"nameId\":\"os\",\"valueIds\":[\"2\"]}]'/><topic id=\"c\" txt=\"C\"" + tags1
            + "/></topic></topics>";
        SaxParserIcsNavi parser = new SaxParserIcsNavi(new NaviXmlQueryDo().setDocId(DOC)
            .setQueryMetaAndFilterDtos(List.of(os)), SaxParserIcsNavi.Branch.ALLNAVIS);

        SAXParserUtils.parseXml(new ByteArrayInputStream(navi.getBytes(StandardCharsets.UTF_8)), parser);

        JSONArray topics = JSON.parseArray(parser.getTopicStr());
        assertThat(topics).hasSize(2);
        // After B is dropped two entries remain, and the first is marked as a parent, since its
        // kept child C follows the dropped B.
        assertThat(topics.getJSONObject(0).getString("isParent")).isEqualTo("true");
    }
}
