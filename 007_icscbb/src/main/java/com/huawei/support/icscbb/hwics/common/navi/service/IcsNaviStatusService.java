package com.huawei.support.icscbb.hwics.common.navi.service;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;

import java.util.List;

/**
 * pid文件导航入库Service类
 * 
 */
public interface IcsNaviStatusService {
    /**
     * 创建表
     */
    void createTb();

    /**
     * 批量插入数据
     * 
     * @param list list
     */
    void addList(List<IcsNaviStatusDo> list);

    /**
     * 插入数据
     * 
     * @param status status
     */
    void add(IcsNaviStatusDo status);

    /**
     * 根据文档Id删除数据
     * 
     * @param docId docId
     */
    void delete(String docId);

    /**
     * 删除全部
     * 
     * @return 是否删除成功
     */
    boolean deleteAll();

    /**
     * 根据文档Id、PidId查询pid单位状态
     * 
     * @param docId docId
     * @param pidId pidId
     * @return 状态表数据
     */
    IcsNaviStatusDo getPidByDocId(String docId, String pidId);

    /**
     * 根据文档Id查询pid单位状态
     * 
     * @param docId docId
     * @return 状态表数据
     */
    List<IcsNaviStatusDo> getDocStatusByDocId(String docId);

    /**
     * 根据文档Id、PidId更新状态
     * 
     * @param statusDo 状态表数据
     */
    void updateStatus(IcsNaviStatusDo statusDo);

    /**
     * 根据pid文件导航解析状态获取文档id列表
     * 
     * @param statuses 状态列表
     * @return 文档id列表
     */
    List<String> getDocIdsByStatus(List<String> statuses);

    /**
     * 获取未解析完成的文档列表信息
     *
     * @return 文档列表
     */
    List<IcsNaviStatusDo> getUnfinishedDoc();
}
