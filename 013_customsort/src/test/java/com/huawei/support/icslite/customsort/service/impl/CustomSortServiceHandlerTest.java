/*
 * Runs CustomSortServiceHandler and its DAO against a fresh Derby database made once for the
 * class. The first test builds a small tree under node "1": two folders, plus a document in one of
 * them. It then reads the tree back, renames, moves and flags entries, and deletes them. Another
 * test checks a lookup by node id after the document is removed. The last test builds the older
 * TB_CUSTOMSORT table by hand and checks that createTb moves its row into TB_CUSTOMDIR and empties
 * it. The tests share one database, so each removes the rows it adds.
 */
package com.huawei.support.icslite.customsort.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.util.db.SqlSessionFactorySingleton;
import com.huawei.support.icslite.customsort.dto.CustomSortDo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The custom sort tree in Derby through CustomSortServiceHandler and its DAO handler, and the move
 * of rows from the older TB_CUSTOMSORT table when the tables are created.
 */
class CustomSortServiceHandlerTest {
    @BeforeAll
    static void createDatabase() throws Exception {
        Path root = Files.createTempDirectory("customsort-db");
        System.setProperty("derby.stream.error.file", root.resolve("derby.log").toString());
        SqlSessionFactorySingleton.INSTANCE.buildSqlSessionFactory("spring/mybatis_config.xml", "", "", "",
            root + File.separator);
        // Creates TB_CUSTOMDIR, which the migration test later copies as the shape of the older
        // table.
        CustomSortServiceHandler.getInstance().createTb();
    }

    @Test
    void nodeTreeIsBuiltRenamedFlaggedAndDeleted() {
        CustomSortServiceHandler service = CustomSortServiceHandler.getInstance();
        // The root node "1" hangs under "0". Nodes of type "1" are used as folders with an empty
        // document id, and type "2" carries a document id.
        assertThat(service.add(node("1", "0", "root", "1", ""))).isTrue();
        assertThat(service.add(node("A", "1", "New folder", "1", ""))).isTrue();
        assertThat(service.add(node("B", "1", "New folder(1)", "1", ""))).isTrue();
        CustomSortDo doc = node("D", "A", "Guide", "2", "DOC1");
        doc.setProductV("V1");
        doc.setLibName("Guide lib");
        assertThat(service.add(doc)).isTrue();

        // getNodeTree returns only the direct children of "1", with each folder's own children
        // nested in getNodes.
        List<CustomSortDo> tree = service.getNodeTree("1");
        assertThat(tree).extracting(CustomSortDo::getNodeId).containsExactlyInAnyOrder("A", "B");
        CustomSortDo folderA = tree.stream().filter(n -> n.getNodeId().equals("A")).findFirst().get();
        // The nested document keeps the product version and library name it was added with.
        assertThat(folderA.getNodes()).singleElement()
            .extracting(CustomSortDo::getDocId, CustomSortDo::getProductV, CustomSortDo::getLibName)
            .containsExactly("DOC1", "V1", "Guide lib");
        assertThat(service.getChildNode("1", "1")).hasSize(2);
        // Both names starting with "New folder" come back, so a caller can pick the next free
        // numbered name.
        assertThat(service.getFixedNameFolder("New folder", "1")).containsExactlyInAnyOrder("New folder",
            "New folder(1)");

        service.modifyName("B", "Docs", "2");
        // Moves the document from folder A to the renamed folder B; the parent change is checked
        // through getByDocId below.
        service.modifyParentNode("D", "B", "3");
        assertThat(service.updateFlag("DOC1", true)).isTrue();
        assertThat(service.updateExpand("A", true)).isTrue();
        CustomSortDo moved = service.getByDocId("DOC1");
        assertThat(moved.getParentId()).isEqualTo("B");
        // updateFlag(true) sets the flag read back by isbUpdate.
        assertThat(moved.isbUpdate()).isTrue();
        assertThat(service.getFolder()).extracting(CustomSortDo::getName).contains("Docs");
        // Only DOC1 is listed, so rows with an empty document id (the root and the folders) are
        // left out.
        assertThat(service.getAllDocId()).containsExactly("DOC1");

        assertThat(service.delByDocId("DOC1")).isTrue();
        assertThat(service.getCustomDoList("DOC1")).isEmpty();
        // Clears the table so the other tests do not see this tree.
        assertThat(service.delAll()).isTrue();
    }

    @Test
    void nodeLookedUpByNodeIdIsGoneOnceItsDocumentIsDeleted() {
        CustomSortServiceHandler service = CustomSortServiceHandler.getInstance();
        assertThat(service.add(node("E", "1", "Manual", "2", "DOC2"))).isTrue();
        assertThat(service.getByNodeId("E").getDocId()).isEqualTo("DOC2");

        assertThat(service.delByDocId("DOC2")).isTrue();
        // Deleting by document id also removes the node, so a lookup by its node id gives null.
        assertThat(service.getByNodeId("E")).isNull();
    }

    @Test
    void createTbMovesTheRowsOfTheOlderTableAndEmptiesIt() throws Exception {
        // An autocommit session, so the older table and its row are stored before createTb runs.
        try (SqlSession session = SqlSessionFactorySingleton.INSTANCE.getSqlSessionFactory().openSession(true);
             Statement statement = session.getConnection().createStatement()) {
            // Copies the column layout of TB_CUSTOMDIR with no rows, standing in the older table.
            statement.execute("CREATE TABLE TB_CUSTOMSORT AS SELECT * FROM TB_CUSTOMDIR WITH NO DATA");
            statement.execute("INSERT INTO TB_CUSTOMSORT (NODEID, PARENTID, NAME, TYPE, DOCID, PRODUCTVERSION) "
                + "VALUES ('OLD', '1', 'Old doc', '2', 'DOC9', 'V9')");
        }

        // createTb finds TB_CUSTOMSORT and moves its row over, keeping fields such as the product
        // version.
        CustomSortServiceHandler.getInstance().createTb();

        CustomSortDo migrated = CustomSortServiceHandler.getInstance().getByDocId("DOC9");
        assertThat(migrated.getProductV()).isEqualTo("V9");
        // A second createTb must not copy the row again: the count stays at 1, so the older table
        // was emptied by the first run.
        CustomSortServiceHandler.getInstance().createTb();
        assertThat(CustomSortServiceHandler.getInstance().getCustomDoList("DOC9")).hasSize(1);
        assertThat(CustomSortServiceHandler.getInstance().delByDocId("DOC9")).isTrue();
    }

    /**
     * Every node gets the modify time "1"; the tests never read it back.
     */
    private static CustomSortDo node(String nodeId, String parentId, String name, String type, String docId) {
        CustomSortDo customSortDo = new CustomSortDo();
        customSortDo.setNodeId(nodeId);
        customSortDo.setParentId(parentId);
        customSortDo.setName(name);
        customSortDo.setType(type);
        customSortDo.setDocId(docId);
        customSortDo.setModifyTime("1");
        return customSortDo;
    }
}
