/*
 * Spring component that exposes navigation XML reads, lookups and writes as instance methods. Each
 * method passes its arguments to the matching static method of HdxNaviContentDaoHandler and
 * returns that result unchanged. The only instance state is enableFastReturn, which is fixed at
 * construction. The flag is passed only to the stream readers and to the first-floor, topic, page,
 * child and tree lookups. Document building, updates, removal, up/down names, totals and position
 * queries never receive it.
 */
package com.huawei.support.icscbb.hdx.common.navi.dao;

import com.huawei.support.icscbb.hdx.common.navi.dto.NaviBaseDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviContentDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviExpandDo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.springframework.stereotype.Component;

/**
 * navi.xml Dao
 */
@Component
public class HdxNaviContentDao {
    /**
     * This flag defaults to false, so the container-managed bean, built with the no-argument
     * constructor, never enables fast return.
     */
    private boolean enableFastReturn = false;

    public HdxNaviContentDao() {
    }

    /**
     * Callers that want fast return must build their own instance with this constructor; the value
     * cannot be changed afterwards.
     */
    public HdxNaviContentDao(boolean enableFastReturn) {
        this.enableFastReturn = enableFastReturn;
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public InputStream getNaviXmlInputStream(String docPath) throws IOException {
        return HdxNaviContentDaoHandler.getNaviXmlInputStream(docPath, enableFastReturn);
    }

    public InputStream getNewNaviXmlInputStream(String xmlPath) throws IOException {
        return HdxNaviContentDaoHandler.getNewNaviXmlInputStream(xmlPath, enableFastReturn);
    }

    /**
     * Unlike the stream methods, this one returns a parsed dom4j Document and does not take the
     * fast-return flag.
     */
    public Document getNaviXmlDocument(String docPath) {
        return HdxNaviContentDaoHandler.getNaviXmlDocument(docPath);
    }

    public Document init(NaviBaseDo baseLib) {
        return HdxNaviContentDaoHandler.init(baseLib);
    }

    /**
     * This variant also takes a patch library alongside the base and expand libraries; the flag is
     * not passed to it.
     */
    public Document initPatch(NaviBaseDo baseLib, NaviBaseDo patchLib, List<NaviExpandDo> expandLibs) {
        return HdxNaviContentDaoHandler.initPatch(baseLib, patchLib, expandLibs);
    }

    /**
     * The write operations return int results from the handler and do not take the flag either.
     */
    public int initAndExpand(String savePath, NaviBaseDo baseLib, List<NaviExpandDo> expandLibs) {
        return HdxNaviContentDaoHandler.initAndExpand(savePath, baseLib, expandLibs);
    }

    public int update(String savePath, NaviBaseDo baseLib, List<NaviExpandDo> expandLibs) {
        return HdxNaviContentDaoHandler.update(savePath, baseLib, expandLibs);
    }

    public int updatePatch(String savePath, NaviBaseDo baseLib, NaviBaseDo patchLib, List<NaviExpandDo> expandLibs) {
        return HdxNaviContentDaoHandler.updatePatch(savePath, baseLib, patchLib, expandLibs);
    }

    public int remove(String path) {
        return HdxNaviContentDaoHandler.remove(path);
    }

    /**
     * String lookups from here on forward the flag along with their path arguments.
     */
    public String getFirstFloor(String path) {
        return HdxNaviContentDaoHandler.getFirstFloor(path, enableFastReturn);
    }

    public String getByTopicId(String topicId, String path) {
        return HdxNaviContentDaoHandler.getByTopicId(topicId, path, enableFastReturn);
    }

    /**
     * This is the same lookup as getByTopicId, but it is delegated to the handler's
     * case-insensitive variant.
     */
    public String getByTopicIdIgnoreCase(String topicId, String path) {
        return HdxNaviContentDaoHandler.getByTopicIdIgnoreCase(topicId, path, enableFastReturn);
    }

    public String getByTopicUrl(String topicUrl, String path) {
        return HdxNaviContentDaoHandler.getByTopicUrl(topicUrl, path, enableFastReturn);
    }

    public String getByPageNum(String pageNum, String path) {
        return HdxNaviContentDaoHandler.getByPageNum(pageNum, path, enableFastReturn);
    }

    public String getChilds(String position, String path) {
        return HdxNaviContentDaoHandler.getChilds(position, path, enableFastReturn);
    }

    /**
     * This returns a map instead of a string and does not receive the flag.
     */
    public Map<String, String> getUpDownName(String position, String path) {
        return HdxNaviContentDaoHandler.getUpDownName(position, path);
    }

    public int getTotal(String path) {
        return HdxNaviContentDaoHandler.getTotal(path);
    }

    public String getTreeByTopicUrlWithLib(String path, String topicUrl, String libId, String libV) {
        return HdxNaviContentDaoHandler.getTreeByTopicUrlWithLib(path, topicUrl, libId, libV, enableFastReturn);
    }

    /**
     * The position list and its count are delegated separately, so each call goes through the
     * handler on its own.
     */
    public List<NaviContentDo> getNaviByPosition(String naviXmlPath, String naviPositions) {
        return HdxNaviContentDaoHandler.getNaviByPosition(naviXmlPath, naviPositions);
    }

    public int getCountByPosition(String naviXmlPath, String naviPositions) {
        return HdxNaviContentDaoHandler.getCountByPosition(naviXmlPath, naviPositions);
    }
}
