/*
 * Declares the service operations for version-relation groups. They cover table setup, preparing
 * and storing a batch against a shared base object, deletion by document id, and lookups that turn
 * a document id, or a project, version and language, into related document ids or group records.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.service;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.util.List;
import java.util.Set;

/**
 * 版本关系组接口
 *
 */
public interface IcsVersionRelationGroupService {

    void createTb();

    void create(List<IcsVersionRelationGroupDo> icsVersionRelationGroupDoList, IcsBaseDo icsBaseDo);

    boolean add(List<IcsVersionRelationGroupDo> icsVersionRelationGroupDoList, IcsBaseDo icsBaseDo);

    boolean del(String docid);

    List<String> getRelationDocIcList(String docid);

    String getMainDocId(String docid);

    Set<String> getAllDocId();

    List<String> getDocIdByProjectidAndVer(String relationProjectid, String version, String language);

    List<IcsVersionRelationGroupDo> getVersionRelationsByDocId(String docId);

    List<IcsVersionRelationGroupDo> getListByProjectIdAndLang(String projectId, String language);

    List<String> getMainDocIdList(String docid);

}
