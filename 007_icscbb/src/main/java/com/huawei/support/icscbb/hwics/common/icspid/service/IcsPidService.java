package com.huawei.support.icscbb.hwics.common.icspid.service;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.icspid.constant.IcsPidConstants;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Extends IcsPidConstants, so implementations inherit its constants. Lookups are keyed by docId.
 * In the shown implementation a null docId returns null from get, getOne, getbyMetaName and
 * getbyMetaValue, not an empty list. getPidWithVersionRelation looks the pid up under the related
 * content document's docId, not the docId passed in.
 */
public interface IcsPidService extends IcsPidConstants {
    /**
     * create Table
     */
    void createTb();

    /**
     * Create
     *
     * @param icsBaseDo icsBaseDo
     * @return List<IcsPidDo>
     */
    List<IcsPidDo> create(IcsBaseDo icsBaseDo);

    /**
     * Add
     *
     * @param icsPidList icsPidList
     * @return boolean
     */
    boolean add(List<IcsPidDo> icsPidList);

    /**
     * Del
     *
     * @param docId docId
     * @return boolean
     */
    boolean del(String docId);

    /**
     * Del All
     *
     * @return boolean
     */
    boolean delAll();

    /**
     * Get
     *
     * @param docId docId
     * @return List<IcsPidDo>
     */
    List<IcsPidDo> get(String docId);

    /**
     * GetOne
     *
     * @param docId docId
     * @param pidId pidId
     * @return IcsPidDo
     */
    IcsPidDo getOne(String docId, String pidId);

    /**
     * GetbyMetaName
     *
     * @param docId    docId
     * @param metaName metaName
     * @return List<IcsPidDo>
     */
    List<IcsPidDo> getbyMetaName(String docId, String metaName);

    /**
     * GetbyMetaValue
     *
     * @param docId     docId
     * @param metaValue metaValue
     * @return List<IcsPidDo>
     */
    List<IcsPidDo> getbyMetaValue(String docId, String metaValue);

    /**
     * GetAll
     *
     * @param docId docId
     * @param start start
     * @param len   len
     * @return List<IcsPidDo>
     */
    List<IcsPidDo> getAll(String docId, int start, int len);

    /**
     * GetAllDocId
     *
     * @return Set<String>
     */
    Set<String> getAllDocId();

    /**
     * GetPidWithVersionRelation
     *
     * @param docId         docId
     * @param pidId         pidId
     * @param integrationId integrationId
     * @param projectId     projectId
     * @return IcsPidDo
     */
    IcsPidDo getPidWithVersionRelation(String docId, String pidId, String integrationId, String projectId);

    /**
     * Get IcsContentDo By IntegrationId
     *
     * @param docId         docId
     * @param integrationId integrationId
     * @param projectId     projectId
     * @return Optional<IcsContentDo>
     */
    Optional<IcsContentDo> getIcsContentDoByIntegrationId(String docId, String integrationId, String projectId);
}
