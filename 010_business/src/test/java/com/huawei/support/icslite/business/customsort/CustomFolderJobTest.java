/*
 * Exercises custom folder handling against Derby through the business handler. Tables and the root
 * are created once, then the tests add, rename, fill, move, list and delete folders. Every change
 * passes the root's current modify time from getRootModifyTime, and an outdated time is refused
 * with "-1" or null. The tests share one database, so folders left by one remain visible to the
 * other.
 */
package com.huawei.support.icslite.business.customsort;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icslite.business.customsort.dto.CustomSortDto;
import com.huawei.support.icslite.business.customsort.service.impl.CustomSortBusinessHandler;
import com.huawei.support.icslite.business.customsort.util.CustomSortUtils;
import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.support.icslite.resources.ShippedAppRoot;
import com.huawei.support.icslite.virtualfolder.dao.VirtualFolderDaoHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Custom folders through CustomSortBusinessHandler as CustomDirController calls it, in Derby: folders
 * are added, renamed, filled with a document, listed and deleted, each change guarded by the root's
 * modify time.
 */
class CustomFolderJobTest {
    private final CustomSortBusinessHandler handler = CustomSortBusinessHandler.getInstance();

    @BeforeAll
    static void createTables() throws Exception {
        ShippedAppRoot.start();
        DerbyFixture.start();
        VirtualFolderDaoHandler.INSTANCE.createTb();
        CustomSortBusinessHandler.getInstance().createTb();
        CustomSortBusinessHandler.getInstance().createRootDo();
        // A second createRootDo call must not add a second root; the listings below expect exactly
        // one.
        CustomSortBusinessHandler.getInstance().createRootDo();
    }

    @Test
    void folderIsAddedRenamedFilledListedAndDeleted() {
        String folderName = I18nResources.INSTANCE.getValueByKey("home.custom.sort");
        // The first folder gets the plain localized name, and a second folder gets that name plus
        // a number; the second uses an empty parent id yet appears under the root in the listing
        // below.
        CustomSortDto first = handler.addNode("1", handler.getRootModifyTime());
        CustomSortDto second = handler.addNode("", handler.getRootModifyTime());
        assertThat(first.getName()).isEqualTo(folderName);
        assertThat(second.getName()).isNotEqualTo(folderName).startsWith(folderName);

        // Renaming to a name a sibling already has returns "2", while a free name returns "0".
        assertThat(handler.modifyName(second.getNodeId(), folderName, handler.getRootModifyTime())).isEqualTo("2");
        assertThat(handler.modifyName(second.getNodeId(), "Manuals", handler.getRootModifyTime())).isEqualTo("0");
        VirtualFolderDto vf = new VirtualFolderDto().setDocId("VF1000000000001").setPath("/data/manuals").setType(2);
        assertThat(handler.addVirFolderData(vf, "variableDir")).isTrue();
        // The same virtual folder added a second time is refused, so a document id is not listed
        // twice.
        assertThat(handler.addVirFolderData(vf, "variableDir")).isFalse();
        // The new document node first sits under the root (node 1) and is then moved into the
        // renamed folder.
        String docNode = handler.getDocList("1").get(0).getNodeId();
        assertThat(handler.modifyParentNode(List.of(docNode), second.getNodeId(), handler.getRootModifyTime()))
            .isEqualTo("0");

        assertThat(handler.getDocList(second.getNodeId())).extracting(CustomSortDto::getDocId)
            .containsExactly("VF1000000000001");
        assertThat(handler.size(second.getNodeId(), null)).isEqualTo(1);
        // Lists the root, then the two folders, then the document, which is shown by its path.
        assertThat(handler.getNodeAndChilds("1", null, "0")).extracting(CustomSortDto::getName)
            .containsExactly("root", folderName, "Manuals", "/data/manuals");
        assertThat(handler.getFolderWithoutRoot()).extracting(CustomSortDto::getName)
            .containsExactly(folderName, "Manuals");
        assertThat(handler.updateExpand(first.getNodeId(), true)).isEqualTo("0");

        assertThat(handler.del(first.getNodeId(), handler.getRootModifyTime())).isEqualTo("0");
        assertThat(handler.getFolder()).extracting(CustomSortDto::getName).containsExactly("Manuals", "root");
    }

    @Test
    void newFolderNameSkipsANumberThatTwoNamesShare() {
        List<String> names = new ArrayList<>(List.of("Folder", "Folder(1)", "Folder x(1)", "Folder(2)"));
        // With Folder(1) and Folder(2) already taken, the result is Folder(3); the other name
        // ending in (1) does not change that.
        assertThat(CustomSortUtils.createNodeName(names, "Folder", "1")).isEqualTo("Folder(3)");
    }

    @Test
    void staleTimesDeepFoldersAndUnknownParentsAreRefused() {
        String time = handler.getRootModifyTime();
        CustomSortDto level2 = handler.addNode("1", time);
        // A second add with the same time returns null, because the first add changed the root's
        // modify time.
        assertThat(handler.addNode("1", time)).isNull();
        assertThat(handler.modifyName(level2.getNodeId(), "x", time)).isEqualTo("-1");
        assertThat(handler.del(level2.getNodeId(), time)).isEqualTo("-1");
        // "0" passed as the time is outdated too, so the move is refused.
        assertThat(handler.modifyParentNode(List.of(level2.getNodeId()), "1", "0")).isEqualTo("-1");

        CustomSortDto level3 = handler.addNode(level2.getNodeId(), handler.getRootModifyTime());
        // Folders nest down to level four here; a fifth level is refused with null, as is an
        // unknown parent id.
        CustomSortDto level4 = handler.addNode(level3.getNodeId(), handler.getRootModifyTime());
        assertThat(level4).isNotNull();
        assertThat(handler.addNode(level4.getNodeId(), handler.getRootModifyTime())).isNull();
        assertThat(handler.addNode("none", handler.getRootModifyTime())).isNull();
        // Deleting an empty id reports "0" even with an outdated time, and listing from an empty
        // id gives nothing.
        assertThat(handler.del("", "stale")).isEqualTo("0");
        assertThat(handler.getNodeAndChilds("", null, "0")).isEmpty();
        // Deleting level2 also removes the folders nested under it, as the check below shows.
        assertThat(handler.del(level2.getNodeId(), handler.getRootModifyTime())).isEqualTo("0");
        assertThat(handler.getFolderWithoutRoot()).extracting(CustomSortDto::getNodeId)
            .doesNotContain(level2.getNodeId(), level3.getNodeId(), level4.getNodeId());
    }
}
