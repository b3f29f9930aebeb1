/*
 * Gives a singleton access point to navigation tree storage that does not go through Spring. Every
 * method checks its string arguments with StringUtils and then calls static methods of
 * HdxNaviContentDaoHandler, keyed by the database path. The init methods reject a blank path or
 * doc ID with NAVI_INIT_FAILED, sort the expand libraries with NavInit, then write. The readers
 * return an empty string, zero or an empty map on blank input instead of querying. getNavis picks
 * one of three lookups depending on which identifier is present, and getInstance is the only way
 * to get the object.
 */
package com.huawei.support.icscbb.hdx.common.navi.service.impl;

import com.huawei.support.icscbb.hdx.common.navi.constant.NaviHdxConstants;
import com.huawei.support.icscbb.hdx.common.navi.dao.HdxNaviContentDaoHandler;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviBaseDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviContentDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviExpandDo;
import com.huawei.support.icscbb.hdx.common.navi.parse.NavInit;
import com.huawei.support.icscbb.hdx.common.navi.service.NaviContentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述
 * 导航内容处理快速接口
 */
public class NaviContentServiceHandler implements NaviContentService {
    /**
     * Private so that callers must go through getInstance and share one instance.
     */
    private NaviContentServiceHandler() {

    }

    /**
     * Holder idiom: the JVM creates INSTANCE when this nested class is first loaded, which happens
     * on the first getInstance call. Class initialization makes that creation thread-safe without
     * explicit locking.
     */
    private static class NaviContentServiceHandlerHolder {
        private static final NaviContentServiceHandler INSTANCE = new NaviContentServiceHandler();
    }

    /**
     * Service Holder
     * @return 单例实例
     * */
    public static NaviContentServiceHandler getInstance() {
        return NaviContentServiceHandlerHolder.INSTANCE;
    }

    @Override
    public int init(String path, NaviBaseDo naviBase, List<NaviExpandDo> naviExpands) {
        // A null naviBase is replaced by a fresh NaviBaseDo so getDocId can be called without a
        // NullPointerException; the blank check below then decides whether to go on.
        String naviDocId = Optional.ofNullable(naviBase).orElseGet(NaviBaseDo::new).getDocId();
        if (StringUtils.isAnyBlank(naviDocId, path)) {
            return NaviHdxConstants.NAVI_INIT_FAILED;
        }

        // 排序
        NavInit.sortExpandLibs(naviExpands);

        // The expand list was sorted just before this call, so the DAO receives it after NavInit
        // has ordered it; the DAO's status code is returned unchanged.
        return HdxNaviContentDaoHandler.update(path, naviBase, naviExpands);
    }

    @Override
    public int initExpand(String path, NaviBaseDo naviBase) {
        // Reuses init with an empty list, so only the base tree is written and the sort and the
        // DAO get an empty list rather than null.
        return init(path, naviBase, new ArrayList<>());
    }

    @Override
    public int initPatch(String path, NaviBaseDo naviBase, NaviBaseDo naviPatch, List<NaviExpandDo> naviExpands) {
        String naviBaseDocId = Optional.ofNullable(naviBase).orElseGet(NaviBaseDo::new).getDocId();
        String naviPatchDocId = Optional.ofNullable(naviPatch).orElseGet(NaviBaseDo::new).getDocId();
        // Both the base and the patch must carry a non-blank doc ID; a null or ID-less patch fails
        // the call just as a missing base does.
        if (StringUtils.isAnyBlank(path, naviBaseDocId, naviPatchDocId)) {
            return NaviHdxConstants.NAVI_INIT_FAILED;
        }

        // 排序
        NavInit.sortExpandLibs(naviExpands);

        return HdxNaviContentDaoHandler.updatePatch(path, naviBase, naviPatch, naviExpands);
    }


    @Override
    public int remove(String path) {
        // Unlike the readers, no blank check is made here; the path goes to the DAO as given.
        return HdxNaviContentDaoHandler.remove(path);
    }

    @Override
    public String get(String path) {
        if (StringUtils.isAnyBlank(path)) {
            return "";
        }

        // Root request: returns the first level of the tree stored under this path.
        return HdxNaviContentDaoHandler.getFirstFloor(path);
    }

    @Override
    public String getByTopicId(String topicId, String path) {
        if (StringUtils.isAnyBlank(topicId, path)) {
            return "";
        }

        return HdxNaviContentDaoHandler.getByTopicId(topicId, path);
    }

    /**
     * Public extra method that NaviContentService does not declare, so it can be reached only
     * through this class's type, not through the interface.
     */
    public String getAllNavi(String path) {
        if (StringUtils.isAnyBlank(path)) {
            return "";
        }

        return HdxNaviContentDaoHandler.getAllNavi(path);
    }

    @Override
    public String getByTopicIdIgnoreCase(String topicId, String path) {
        if (StringUtils.isAnyBlank(topicId, path)) {
            return "";
        }

        return HdxNaviContentDaoHandler.getByTopicIdIgnoreCase(topicId, path);
    }

    @Override
    public String getByTopicUrl(String topicUrl, String path) {
        if (StringUtils.isAnyBlank(topicUrl, path)) {
            return "";
        }

        return HdxNaviContentDaoHandler.getByTopicUrl(topicUrl, path);
    }

    @Override
    public String getTreeByTopicUrlWithLib(String path, String topicUrl, String libId, String libV){
        if (StringUtils.isAnyBlank(path, topicUrl,libId,libV)) {
            return "";
        }

        return HdxNaviContentDaoHandler.getTreeByTopicUrlWithLib(path,topicUrl,libId,libV);
    }

    @Override
    public String getByPageNum(String pageNum, String path) {
        if (StringUtils.isAnyBlank(pageNum, path)) {
            return "";
        }

        return HdxNaviContentDaoHandler.getByPageNum(pageNum, path);
    }

    @Override
    public int getTotal(String path) {
        if (StringUtils.isAnyBlank(path)) {
            // Zero stands for no entries when the path is blank, without touching the database.
            return 0;
        }

        return HdxNaviContentDaoHandler.getTotal(path);
    }

    @Override
    public String getSublist(String position, String path) {
        if (StringUtils.isAnyBlank(position, path)) {
            return "";
        }

        return HdxNaviContentDaoHandler.getChilds(position, path);
    }

    @Override
    public Map<String, String> getUpDownName(String position, String path) {
        if (StringUtils.isAnyBlank(position, path)) {
            // A new mutable empty map is built on each call, so callers may add to it.
            return new HashMap<String, String>();
        }

        return HdxNaviContentDaoHandler.getUpDownName(position, path);
    }

    @Override
    public String getNavis(String topicId, String topicUrl, String path) {
        String navis;

        // Precedence is topic ID, then topic URL, then root level. Example: topicId "  " and
        // topicUrl "a/b.htm" skip the blank ID and use getByTopicUrl; if both are blank, get(path)
        // is used. A blank path yields "" on every branch, because each callee checks it.
        if (StringUtils.isNotBlank(topicId)) {
            navis = getByTopicId(topicId, path);
        } else if (StringUtils.isNotBlank(topicUrl)) {
            navis = getByTopicUrl(topicUrl, path);
        } else {
            navis = get(path);
        }

        return navis;
    }

    @Override
    public List<NaviContentDo> getNaviByPosition(String naviXmlPath, String positions) {
        // These two position methods pass their arguments to the DAO unchecked, unlike the other
        // readers.
        return HdxNaviContentDaoHandler.getNaviByPosition(naviXmlPath, positions);
    }

    @Override
    public int getCountByPosition(String naviXmlPath, String positions) {
        return HdxNaviContentDaoHandler.getCountByPosition(naviXmlPath, positions);
    }
}
