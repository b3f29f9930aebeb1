/*
 * Static helpers that answer navigation queries for a document. Each one first resolves the
 * document's current navigation XML path, then passes that path and the requested catalogue ids to
 * the shared navigation content service. Both methods do the same path lookup: one returns the
 * matching entries and the other only their count.
 */
package com.huawei.support.icslite.business.docexport.util;

import com.huawei.support.icscbb.hdx.common.navi.dto.NaviContentDo;
import com.huawei.support.icscbb.hdx.common.navi.service.impl.NaviContentServiceHandler;
import com.huawei.support.icslite.business.hdx.navi.handle.HdxNaviPathHandle;

import java.util.List;

public class HdxNaviUtils {

    private HdxNaviUtils() {
    }

    /**
     * 查询索引的内容
     *
     * @param docId 文档id
     * @param naviIds 索引要查询的目录id
     * @return 所有目录的内容列表
     */
    public static List<NaviContentDo> getNaviListByPositions(String docId, String naviIds) {
        String naviFilePath = HdxNaviPathHandle.getInstance().getCurrentXmlPath(docId);
        return NaviContentServiceHandler.getInstance().getNaviByPosition(naviFilePath,naviIds);
    }

    /**
     * 查询索引中的目录数量
     *
     * @param docId 文档id
     * @param naviIds 索引要查询的目录id
     * @return 所有目录的数量
     */
    public static int getNaviCountByPositions(String docId, String naviIds) {
        String naviFilePath = HdxNaviPathHandle.getInstance().getCurrentXmlPath(docId);
        return NaviContentServiceHandler.getInstance().getCountByPosition(naviFilePath,naviIds);
    }
}
