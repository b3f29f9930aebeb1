package com.huawei.support.icslite.business.docnav.service;

import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueDo;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavDto;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;

import java.util.List;
import java.util.Map;

/**
 * docnav可以提供的外部接口
 */
public interface IcsDocnavBusinessService {
    /**
     * getPid： 通过DocId和pidId获取icspid对象
     *
     * @param docId docId
     * @param pidId pidId
     * @return ICSPidDo
     */
    IcsPidDo getPid(String docId, String pidId);

    /**
     * getPidWithVersionRelation： 通过DocId和pidId获取icspid对象
     *
     * @param docId          docId
     * @param pidId          pidId
     * @param intergrationId intergrationId
     * @param projectId      projectId
     * @return ICSPidDo
     */
    IcsPidDo getPidWithVersionRelation(String docId, String pidId, String intergrationId, String projectId);

    /**
     * getPidByMetaName： 通过DocId和metaName获取List<ICSPidDo>
     *
     * @param docId    docId
     * @param metaName metaName
     * @return List<IcsPidDo>
     */
    List<IcsPidDo> getPidByMetaName(String docId, String metaName);

    /**
     * getPidByMetaValue： 通过docId和metaValue获取List<ICSPidDo>
     *
     * @param docId     docId
     * @param metaValue metaValue
     * @return List<IcsPidDo>
     */
    List<IcsPidDo> getPidByMetaValue(String docId, String metaValue);

    /**
     * getPidByMetaValueWithVersionRelation： 通过docId和metaValue获取List<ICSPidDo>
     *
     * @param docId     docId
     * @param metaValue metaValue
     * @return List<IcsPidDo>
     */
    List<IcsPidDo> getPidByMetaValueWithVersionRelation(String docId, String metaValue);

    /**
     * delTreeAndPidPool： 删除docId对应的路径、pid和导航树缓存
     *
     * @param docId docId
     */
    void delTreeAndPidPool(String docId);

    /**
     * getTreeAndPid： 通过docId和docNavId获取naviTree和naviPid
     *
     * @param docId    docId
     * @param docNavId docNavId
     * @return Map<String, String>
     */
    Map<String, String> getTreeAndPid(String docId, String docNavId);

    /**
     * getNaviTree： 通过docId和docNavId获取naviTree
     *
     * @param docId    docId
     * @param docNavId docNavId
     * @return String
     */
    String getNaviTree(String docId, String docNavId);

    /**
     * getNaviPid： 通过docId和docnavId获取navipid
     *
     * @param docId       docId
     * @param docNavId    docNavId
     * @param navitemPath navitemPath
     * @return List<IcsDocnavTreeDto>
     */
    List<IcsDocnavTreeDto> getNaviPid(String docId, String docNavId, String navitemPath);

    /**
     * getbyDocNavId： 通过docId和docNavId获取IcsDocnavDo
     *
     * @param docId    docId
     * @param docNavId docNavId
     * @return IcsDocnavDo
     */
    IcsDocnavDo getbyDocNavId(String docId, String docNavId);

    /**
     * getMetaValueIdList：通过docId和docNavId获取metavalueidlist
     *
     * @param docId      docId
     * @param docNavId   docNavId
     * @param metaNameId MetaNameId
     * @return List<IcsMetaValueDo>
     */
    List<IcsMetaValueDo> getMetaValueIdList(String docId, String docNavId, String metaNameId);

    /**
     * getDocnavDoList： 通过docId获取DOCNAVDO
     *
     * @param docId docId
     * @return List<IcsDocnavDto>
     */
    List<IcsDocnavDto> getDocnavDoList(String docId);
}
