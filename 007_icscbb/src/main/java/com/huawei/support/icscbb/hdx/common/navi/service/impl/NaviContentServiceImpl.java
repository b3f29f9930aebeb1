/*
 * Spring-managed version of the same navigation tree service. It has the same argument checks,
 * fallbacks and getNavis precedence as the singleton handler, but each call goes to an injected
 * HdxNaviContentDao bean instead of static DAO methods. The init methods validate the path and doc
 * IDs, sort the expand libraries, then write. The readers return "", 0 or an empty map on blank
 * arguments, and no getAllNavi method is offered here.
 */
package com.huawei.support.icscbb.hdx.common.navi.service.impl;

import com.huawei.support.icscbb.hdx.common.navi.constant.NaviHdxConstants;
import com.huawei.support.icscbb.hdx.common.navi.dao.HdxNaviContentDao;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 功能描述
 * 导航内容服务实现
 */
@Service
public class NaviContentServiceImpl implements NaviContentService {
    /**
     * Field injection: Spring sets the DAO after construction, so an instance created with new has
     * a null DAO and every DAO-backed call would fail.
     */
    @Autowired
    private HdxNaviContentDao hdxNaviContentDao;

    @Override
    public int init(String path, NaviBaseDo naviBase, List<NaviExpandDo> naviExpands) {
        // A null base is replaced by a fresh object so the doc ID can be read without a null
        // check; only the blank test decides whether init goes on.
        String naviDocId = Optional.ofNullable(naviBase).orElseGet(() -> new NaviBaseDo()).getDocId();
        if (StringUtils.isAnyBlank(naviDocId, path)) {
            return NaviHdxConstants.NAVI_INIT_FAILED;
        }

        // 排序
        NavInit.sortExpandLibs(naviExpands);

        // Returns the DAO status code directly; the sort on the line before means the DAO sees the
        // expand list after NavInit has ordered it.
        return hdxNaviContentDao.update(path, naviBase, naviExpands);
    }

    @Override
    public int initExpand(String path, NaviBaseDo naviBase) {
        // Base-only initialization: the empty expand list keeps the sort and the DAO away from
        // null.
        return init(path, naviBase, new ArrayList<>());
    }

    @Override
    public int initPatch(String path, NaviBaseDo naviBase, NaviBaseDo naviPatch, List<NaviExpandDo> naviExpands) {
        String naviBaseDocId = Optional.ofNullable(naviBase).orElseGet(() -> new NaviBaseDo()).getDocId();
        String naviPatchDocId = Optional.ofNullable(naviPatch).orElseGet(() -> new NaviBaseDo()).getDocId();
        // All three must be non-blank. For example, a valid base with a null patch fails with
        // NAVI_INIT_FAILED before anything is sorted or written.
        if (StringUtils.isAnyBlank(path, naviBaseDocId, naviPatchDocId)) {
            return NaviHdxConstants.NAVI_INIT_FAILED;
        }

        // 排序
        NavInit.sortExpandLibs(naviExpands);

        return hdxNaviContentDao.updatePatch(path, naviBase, naviPatch, naviExpands);
    }

    @Override
    public int remove(String path) {
        // No blank check; the DAO decides what a blank path means.
        return hdxNaviContentDao.remove(path);
    }

    @Override
    public String get(String path) {
        if (StringUtils.isAnyBlank(path)) {
            return "";
        }

        return hdxNaviContentDao.getFirstFloor(path);
    }

    @Override
    public String getByTopicId(String topicId, String path) {
        if (StringUtils.isAnyBlank(topicId, path)) {
            return "";
        }

        return hdxNaviContentDao.getByTopicId(topicId, path);
    }

    @Override
    public String getByTopicIdIgnoreCase(String topicId, String path) {
        if (StringUtils.isAnyBlank(topicId, path)) {
            return "";
        }

        return hdxNaviContentDao.getByTopicIdIgnoreCase(topicId, path);
    }

    @Override
    public String getByTopicUrl(String topicUrl, String path) {
        if (StringUtils.isAnyBlank(topicUrl, path)) {
            return "";
        }

        return hdxNaviContentDao.getByTopicUrl(topicUrl, path);
    }

    @Override
    public String getTreeByTopicUrlWithLib(String path, String topicUrl, String libId, String libV){
        // All four values must be non-blank; a missing library version alone makes the result "".
        if (StringUtils.isAnyBlank(path, topicUrl,libId,libV)) {
            return "";
        }

        return hdxNaviContentDao.getTreeByTopicUrlWithLib(path,topicUrl,libId,libV);
    }

    @Override
    public String getByPageNum(String pageNum, String path) {
        if (StringUtils.isAnyBlank(pageNum, path)) {
            return "";
        }

        return hdxNaviContentDao.getByPageNum(pageNum, path);
    }

    @Override
    public int getTotal(String path) {
        if (StringUtils.isAnyBlank(path)) {
            // A blank path counts as zero entries and no query is run.
            return 0;
        }

        return hdxNaviContentDao.getTotal(path);
    }

    @Override
    public String getSublist(String position, String path) {
        if (StringUtils.isAnyBlank(position, path)) {
            return "";
        }

        return hdxNaviContentDao.getChilds(position, path);
    }

    @Override
    public Map<String, String> getUpDownName(String position, String path) {
        if (StringUtils.isAnyBlank(position, path)) {
            return new HashMap<>();
        }

        return hdxNaviContentDao.getUpDownName(position, path);
    }

    @Override
    public String getNavis(String topicId, String topicUrl, String path) {
        String navis;

        // Same precedence as the handler: a non-blank topic ID wins, then the URL, then the first
        // level. A blank path yields "" on every branch because each callee checks it.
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
        // Arguments are passed through unchecked.
        return hdxNaviContentDao.getNaviByPosition(naviXmlPath, positions);
    }

    @Override
    public int getCountByPosition(String naviXmlPath, String positions) {
        return hdxNaviContentDao.getCountByPosition(naviXmlPath, positions);
    }
}
