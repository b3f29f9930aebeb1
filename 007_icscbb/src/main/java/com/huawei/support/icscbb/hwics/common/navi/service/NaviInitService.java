package com.huawei.support.icscbb.hwics.common.navi.service;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicBaseDo;

import java.util.List;
import java.util.Map;

/**
 * 导航解析入库
 * 
 */
public interface NaviInitService {
    /**
     * 创建数据相关表
     */
    void createNaviTb();

    /**
     * 启动数据入库
     * 
     * @param path docPath
     * @param profile 待解析profile
     * @param pids pidList
     * @return 是否成功
     */
    boolean initNaviToDb(String path, IcsTopicBaseDo profile, List<String> pids);

    /**
     * 执行导航数据解析入库
     * 
     * @param profile profile
     * @param pids pidList
     * @param rePaths rePathList
     * @return 是否成功
     */
    boolean initNavi(IcsTopicBaseDo profile, List<String> pids, Map<String, String> rePaths);
}
