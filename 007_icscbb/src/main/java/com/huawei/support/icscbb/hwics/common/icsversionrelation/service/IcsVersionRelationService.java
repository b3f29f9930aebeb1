/*
 * Declares the top-level version-relation operations over both groups and products. They cover
 * table setup, adding from one base object, deletion per document or of all groups or all
 * products, removing a document from the version relation pool, and lookups of related and main
 * document ids.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.service;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.util.List;
import java.util.Set;

/**
 * basic接口
 *
 */
public interface IcsVersionRelationService {

    void createTb();

    boolean add(IcsBaseDo icsBaseDo);

    boolean del(String docid);

    boolean delAllGroup();

    boolean delAllProduct();

    List<String> getRelationDocIcList(String docid);

    String getMainDocId(String docid);

    List<IcsVersionRelationGroupDo> getVersionRelationsByDocId(String docId);

    List<IcsVersionRelationGroupDo> getListByProjectIdAndLang(String projectId, String language);

    Set<String> getAllDocId();

    List<String> getDocIdByProjectidAndVer(String relationProjectid, String version, String language);

    void delVersionRelationPool(String docid);

    List<String> getMainDocIdList(String docid);
}
