package com.huawei.support.icslite.favorites.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.util.db.SqlSessionFactorySingleton;
import com.huawei.support.icslite.favorites.dto.FavoritesDo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Favorites in Derby through FavoritesDaoHandler.
 */
class FavoritesDaoHandlerTest {
    @BeforeAll
    static void createDatabase() throws Exception {
        Path root = Files.createTempDirectory("favorites-db");
        System.setProperty("derby.stream.error.file", root.resolve("derby.log").toString());
        SqlSessionFactorySingleton.INSTANCE.buildSqlSessionFactory("spring/mybatis_config.xml", "", "", "",
            root + File.separator);
        FavoritesDaoHandler.getInstance().createTb();
    }

    @Test
    void favoriteIsAddedListedUpdatedAndDeleted() {
        FavoritesDaoHandler dao = FavoritesDaoHandler.getInstance();
        assertThat(dao.add(favorite("f1", "Router", "http://host/a.hdx", 1L))).isTrue();
        assertThat(dao.add(favorite("f2", "Switch", "http://host/b.hdx", 2L))).isTrue();

        assertThat(dao.getFavoritesTotalCount()).isEqualTo(2);
        assertThat(dao.getAllFavorites()).extracting(FavoritesDo::getFavoritesId).containsExactly("f2", "f1");
        assertThat(dao.getProdNameList()).containsExactlyInAnyOrder("Router", "Switch");
        assertThat(dao.getFavoritesByProdName("Router")).singleElement()
            .satisfies(f -> assertThat(f.isOpen()).isTrue());

        FavoritesDo query = new FavoritesDo();
        query.setLang("en");
        query.setDownloadUrl("http://host/a.hdx");
        assertThat(dao.findFavoritesByLibAttr(query)).extracting(FavoritesDo::getFavoritesId).containsExactly("f1");

        FavoritesDo latest = new FavoritesDo();
        latest.setFavoritesId("f1");
        latest.setLatestV("V2");
        assertThat(dao.updateLatestFavorite(latest)).isEqualTo(1);
        assertThat(dao.getFavoritesByProdName("Router").get(0))
            .extracting(FavoritesDo::getLatestV, FavoritesDo::getFavoriteV).containsExactly("V2", "V1");

        assertThat(dao.delFavorites(query)).isTrue();
        assertThat(dao.delFavoritesList(Collections.singletonList("f2"))).isEqualTo(1);
        assertThat(dao.getFavoritesTotalCount()).isZero();
    }

    @Test
    void deletingAnUnknownFavoriteReportsFalse() {
        FavoritesDo query = new FavoritesDo();
        query.setDownloadUrl("http://host/none.hdx");

        assertThat(FavoritesDaoHandler.getInstance().delFavorites(query)).isFalse();
        assertThat(FavoritesDaoHandler.getInstance().findFavoritesByLibAttr(query)).isEmpty();
    }

    private static FavoritesDo favorite(String id, String product, String url, long time) {
        FavoritesDo favoritesDo = new FavoritesDo();
        favoritesDo.setFavoritesId(id);
        favoritesDo.setOpen(true);
        favoritesDo.setCreateTime(time);
        favoritesDo.setProductName(product);
        favoritesDo.setDownloadUrl(url);
        favoritesDo.setLang("en");
        favoritesDo.setFavoriteV("V1");
        favoritesDo.setLatestV("V1");
        return favoritesDo;
    }
}
