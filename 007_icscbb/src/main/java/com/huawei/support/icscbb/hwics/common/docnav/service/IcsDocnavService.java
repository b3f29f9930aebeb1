package com.huawei.support.icscbb.hwics.common.docnav.service;

import com.huawei.support.icscbb.hwics.common.docnav.constant.IcsDocnavConstants;
import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.util.List;
import java.util.Set;

/**
 * 描述: doNav类Service.
 *
 */
public interface IcsDocnavService extends IcsDocnavConstants {
    /**
     * 描述: 新建doNav表.
     */
    void createTb();

    /**
     * 描述: 生成对象.
     *
     * @param icsBaseDo icsBase句柄
     * @return list docNav对象的list
     */
    List<IcsDocnavDo> create(IcsBaseDo icsBaseDo);

    /**
     * 描述: 新增表数据.
     *
     * @param docnavList docNav对象
     * @return true or false
     */
    boolean add(List<IcsDocnavDo> docnavList);

    /**
     * 描述: 删除表信息.
     *
     * @param docId 包ID
     * @return true or false
     */
    boolean del(String docId);

    /**
     * 描述: 删除所有表信息.
     *
     * @return true or false
     */
    boolean delAll();

    /**
     * 描述: 获取信息.
     *
     * @param docId 包ID
     * @return 多个DocnavDo对象的list
     */
    List<IcsDocnavDo> get(String docId);

    /**
     * 描述: 获取所有的docID.
     *
     * @return Set docID的set
     */
    Set<String> getAllDocId();

    /**
     * 描述: 获取docId下的filterJson.
     *
     * @param docId 包ID
     * @param docnaviId docNavID
     * @return String filterJson内容
     */
    String getFilterByDocNaviId(String docId, String docnaviId);

    /**
     * 描述: 根据docId和docnavId获取icsDocnavDo.
     *
     * @param docId 包ID
     * @param docnavId docNavid
     * @return IcsDocnavDo
     */
    IcsDocnavDo getByDocNavId(String docId, String docnavId);

    /**
     * 描述: 获取docId, docnavId下的过滤器关系.
     *
     * @param docId 包ID
     * @param docnavId docNavid
     * @return String
     */
    String getFilterRelationByDocNaviId(String docId, String docnavId);

    /**
     * 更新过滤器信息.
     *
     * @param docId docID
     * @param docnavId docNavid
     * @param filterJson 过滤器信息
     */
    void updateFilterJson(String docId, String docnavId, String filterJson);
}
