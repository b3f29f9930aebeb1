/*
 * Exercises FavoritesBusinessHandler in Derby against one content-pool record for library F1 at
 * version V2, which is what makes a favorite show as loaded. The first test adds favorites for two
 * HDX versions and one ICS library. It checks the tree from getAllFavorites and the per-product
 * lookup, then deletes one favorite by key and the rest by id list. The second test covers blank
 * and null keys and the stored auto-upgrade value. The third favorites one series at two product
 * versions, runs the upgrade helper with one remote entry and expects both favorites kept. Tests
 * share the tables and remove what they add.
 */
package com.huawei.support.icslite.business.onlinelib;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icslite.business.onlinelib.dto.FavoritesDto;
import com.huawei.support.icslite.business.onlinelib.helper.FavoritesUpdateHelper;
import com.huawei.support.icslite.business.onlinelib.serviceimpl.FavoritesBusinessHandler;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.favorites.dto.FavoritesDo;
import com.huawei.support.icslite.favorites.service.impl.FavoritesServiceHandler;
import com.huawei.support.icslite.resources.ShippedAppRoot;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Favorites through FavoritesBusinessHandler as FavoritesController calls it, in Derby: add, the
 * tree of product folders and versions, the loaded flag, delete, and the auto-upgrade setting.
 */
class FavoritesJobTest {
    private final FavoritesBusinessHandler handler = FavoritesBusinessHandler.getInstance();

    @BeforeAll
    static void createTables() throws Exception {
        // The app root and Derby come up before the two tables are created.
        ShippedAppRoot.start();
        DerbyFixture.start();
        HdxContentPoolServiceHandler.getInstance().createTb();
        FavoritesBusinessHandler.getInstance().createTb();
        // The only content record; a favorite matching F1, V2 and en reports isHasLoad true.
        HdxContentDo hdx = new HdxContentDo();
        hdx.setDocId("HDXF1_V2_en");
        hdx.setLibId("F1");
        hdx.setLibV("V2");
        hdx.setLang("en");
        hdx.setLibType("1");
        hdx.setPath("/lib/f1.hdx");
        assertThat(HdxContentPoolServiceHandler.getInstance().add(hdx)).isTrue();
    }

    /**
     * favoriteV always equals libV; only the version and download URL vary between calls.
     */
    private static FavoritesDto hdx(String libV, String url) {
        FavoritesDto dto = new FavoritesDto();
        dto.setLibType("HDX");
        dto.setLibId("F1");
        dto.setLibV(libV);
        dto.setFavoriteV(libV);
        dto.setLibName("Router Guide");
        dto.setProductName("Router");
        dto.setProductV("V1");
        dto.setLang("en");
        dto.setDownloadUrl(url);
        return dto;
    }

    @Test
    void favoritesAreAddedShownAsATreeAndDeleted() {
        assertThat(handler.addFavorites(hdx("V1", "http://host/f1-v1.hdx"))).isTrue();
        assertThat(handler.addFavorites(hdx("V2", "http://host/f1-v2.hdx"))).isTrue();
        // The ICS favorite starts from the HDX builder, then gets type ICS, no lib id, product
        // Switch and project P9.
        FavoritesDto ics = hdx("V5", "http://host/s.hwics");
        ics.setLibType("ICS");
        ics.setLibId(null);
        ics.setProductName("Switch");
        ics.setProjectId("P9");
        ics.setIssueDate("2025-12");
        assertThat(handler.addFavorites(ics)).isTrue();

        // A new DTO with the same fields finds the stored V1 favorite.
        assertThat(handler.hasFavoriteLibs(hdx("V1", "http://host/f1-v1.hdx"))).isTrue();
        // The expected order Switch then Router is the same as that of the root's children below.
        assertThat(handler.getProdNameList()).containsExactly("Switch", "Router");
        FavoritesDto root = handler.getAllFavorites().get(0);
        assertThat(root.getName()).isEqualTo("root");
        assertThat(root.getChildren()).extracting(FavoritesDto::getName).containsExactly("Switch", "Router");
        // root, then its second child Router, then that folder's first child is V2; V1 is nested
        // as V2's only child, and only V2 has a content record.
        FavoritesDto newest = root.getChildren().get(1).getChildren().get(0);
        assertThat(newest.getLibV()).isEqualTo("V2");
        assertThat(newest.isHasLoad()).isTrue();
        assertThat(newest.getChildren()).singleElement().satisfies(older -> {
            assertThat(older.getLibV()).isEqualTo("V1");
            assertThat(older.isHasLoad()).isFalse();
        });
        // The Switch folder holds one child, whose type is "0".
        assertThat(handler.getFavoritesByProdName("Switch")).singleElement()
            .satisfies(folder -> assertThat(folder.getChildren()).extracting(FavoritesDto::getType)
                .containsExactly("0"));

        assertThat(handler.delFavorites(hdx("V1", "http://host/f1-v1.hdx"))).isTrue();
        // After V1 is deleted, each product folder holds a single favorite at index 0, whose id is
        // read here.
        String icsId = handler.getFavoritesByProdName("Switch").get(0).getChildren().get(0).getFavoritesId();
        String hdxId = handler.getFavoritesByProdName("Router").get(0).getChildren().get(0).getFavoritesId();
        // The returned count equals the number of rows deleted.
        assertThat(handler.delFavoritesList(List.of(icsId, hdxId))).isEqualTo(2);
        assertThat(handler.getAllFavorites().get(0).getChildren()).isEmpty();
    }

    @Test
    void blankKeysFindOrDeleteNothingAndAutoUpgradeIsStored() {
        // A URL made only of a blank serves as the blank key.
        FavoritesDto noUrl = hdx("V1", " ");

        assertThat(handler.delFavorites(noUrl)).isFalse();
        assertThat(handler.delFavorites(null)).isFalse();
        // An empty product name returns the root node itself; an unknown name returns a node with
        // no children.
        assertThat(handler.getFavoritesByProdName("")).singleElement()
            .satisfies(node -> assertThat(node.getName()).isEqualTo("root"));
        assertThat(handler.getFavoritesByProdName("None")).singleElement()
            .satisfies(node -> assertThat(node.getChildren()).isEmpty());

        // The setting is stored as given and read back unchanged.
        assertThat(handler.refreshAutoUpgrade("false")).isTrue();
        assertThat(handler.getAutoUpgrade()).isEqualTo("false");
        assertThat(handler.refreshAutoUpgrade("true")).isTrue();
        assertThat(handler.getAutoUpgrade()).isEqualTo("true");
    }

    @Test
    void autoUpgradeKeepsTheHighestFavoriteOfEachVersionOfASeries() {
        // one series (product, language, library id) favorited at two product versions: both are kept
        for (String productV : List.of("V100R001C00", "V200R001C00")) {
            // Both favorites share lib id S9 and version "01"; only the product version and URL
            // differ.
            FavoritesDto dto = hdx("01", "http://host/s9-" + productV + ".hdx");
            dto.setLibId("S9");
            dto.setProductName("Switch9");
            dto.setProductV(productV);
            assertThat(handler.addFavorites(dto)).isTrue();
        }
        // Local compare entries are built from the stored rows, so they carry real favorite ids.
        List<CompareLibDto> local = FavoritesServiceHandler.getInstance().getAllFavorites().stream()
            .filter(favorite -> "Switch9".equals(favorite.getProductName()))
            .map(favorite -> compareLib(favorite.getFavoritesId(), favorite.getProductV(), favorite.getDownloadUrl()))
            .collect(Collectors.toList());
        assertThat(local).hasSize(2);
        // Auto-upgrade is set to "1" for the helper run; finally sets it back to "0" and deletes
        // both favorites.
        assertThat(handler.refreshAutoUpgrade("1")).isTrue();
        try {
            // The remote list holds one entry matching V200R001C00 with no favorite id; the local
            // list holds both versions.
            FavoritesUpdateHelper.getInstance().handlerUpgradeMap(
                List.of(compareLib(null, "V200R001C00", "http://host/s9-V200R001C00.hdx")), local);

            // The same two ids must remain after the helper has run.
            assertThat(FavoritesServiceHandler.getInstance().getAllFavorites())
                .filteredOn(favorite -> "Switch9".equals(favorite.getProductName()))
                .extracting(FavoritesDo::getFavoritesId)
                .containsExactlyInAnyOrderElementsOf(local.stream().map(CompareLibDto::getFavoritesId)
                    .collect(Collectors.toList()));
        } finally {
            handler.refreshAutoUpgrade("0");
            handler.delFavoritesList(local.stream().map(CompareLibDto::getFavoritesId).collect(Collectors.toList()));
        }
    }

    /**
     * Lib id, version, name, product, language and both auto-update flags are fixed; only the
     * favorite id, product version and URL vary.
     */
    private static CompareLibDto compareLib(String favoritesId, String productV, String url) {
        CompareLibDto dto = new CompareLibDto();
        dto.setFavoritesId(favoritesId);
        dto.setLibPlatFormType("HDX");
        dto.setLibId("S9");
        dto.setLibVersion("01");
        dto.setLibName("Switch Guide");
        dto.setProductName("Switch9");
        dto.setProductVersion(productV);
        dto.setLang("en");
        dto.setAutoUpdateFromMe("1");
        dto.setAutoUpdateToMe("1");
        dto.setDownloadUrl(url);
        return dto;
    }
}
