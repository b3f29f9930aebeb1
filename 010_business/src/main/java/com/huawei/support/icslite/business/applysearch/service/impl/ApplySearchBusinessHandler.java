/*
 * Queries a remote apply-plan service through certificate-based HTTP calls. getApplyList sends one
 * GET carrying the domain and a lang entry, and parses the JSON reply. getApplyFile sends one POST
 * per apply plan and merges every plan's file list into one result. Each file is tagged with its
 * plan's version name, the first non-empty download URL is kept, and the total is set to the
 * merged count. Both methods resolve their URLs through UrlDataServiceHandler with the keys in
 * ApplySearchConstants.
 */
package com.huawei.support.icslite.business.applysearch.service.impl;

import com.alibaba.fastjson2.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.applysearch.constant.ApplySearchConstants;
import com.huawei.support.icslite.business.applysearch.dto.ApplyFileDto;
import com.huawei.support.icslite.business.applysearch.dto.ApplyVersionDto;
import com.huawei.support.icslite.business.applysearch.service.ApplySearchBusiness;
import com.huawei.support.icslite.business.applysearch.vo.QueryApplyFileVo;
import com.huawei.support.icslite.business.applysearch.vo.QueryApplyVo;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

public class ApplySearchBusinessHandler implements ApplySearchBusiness {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(ApplySearchBusinessHandler.class);

    /**
     * 构造方法
     */
    private ApplySearchBusinessHandler() {
    }

    /**
     * 获取 ApplySearchBusiness 静态内部类单例实例
     *
     * @return ApplySearchBusiness
     */
    public static ApplySearchBusinessHandler getInstance() {
        // Returns the lazily created single instance held by the nested holder class.
        return ApplySearchBusinessHolder.INSTANCE;
    }

    @Override
    public QueryApplyVo getApplyList(String domain) {
        // String.valueOf turns a null domain into the text "null" before UTF-8 encoding. For
        // example, domain "1" gives "...?domain=1".
        String responseJsonString = NetworkServiceHandler.getInstance().doGetByCert(UrlDataServiceHandler.getInstance()
                        .getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY, ApplySearchConstants.APPLYLIST_URL_KEY)
                        + "?domain=" + URLEncoder.encode(String.valueOf(domain), StandardCharsets.UTF_8),
                Collections.singletonMap("lang", ConfigServiceHandler.getInstance().get("system.lang")));
        QueryApplyVo queryApplyVo = new QueryApplyVo();
        // A blank reply returns an empty QueryApplyVo instead of parsing, so callers never receive
        // null from this path.
        if (StringUtils.isBlank(responseJsonString)) {
            CodeCCUtils.INSTANCE.errorLog(log, "get user apply error");
            return queryApplyVo;
        }
        return JSONObject.parseObject(responseJsonString, QueryApplyVo.class);
    }

    @Override
    public QueryApplyFileVo getApplyFile(ApplyFileDto applyFileDto) {
        // 用于聚合所有申请计划下载列表
        QueryApplyFileVo queryApplyFileTotal = new QueryApplyFileVo();
        // 用于存放http请求储存参数
        Map<String, String> queryMap = new HashMap<>();
        for (ApplyVersionDto applyVersionDto : applyFileDto.getApplyVersionList()) {
            // queryMap is reused across loop passes, and both keys are overwritten each time, so
            // every request carries only the current plan's values.
            queryMap.put("domain", applyFileDto.getDomain());
            queryMap.put("applyNum", applyVersionDto.getApplyNum());
            String responseJsonString = NetworkServiceHandler.getInstance().doPostByCert(UrlDataServiceHandler.getInstance()
                    .getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY, ApplySearchConstants.APPLYFILE_URL_KEY),
                    queryMap, null);

            // A null reply, or one whose data list is empty, adds nothing to the merged list and
            // cannot set the download URL.
            QueryApplyFileVo queryApplyFile = JSONObject.parseObject(responseJsonString, QueryApplyFileVo.class);
            // 如果为空则跳过当前申请计划
            if (ObjectUtils.isEmpty(queryApplyFile) || CollectionUtils.isEmpty(queryApplyFile.getData())) {
                continue;
            }
            // 为当前申请计划拥有的全部下载文件赋值版本号
            queryApplyFile.getData().forEach(applyFileVo -> applyFileVo.setVersionName(applyVersionDto.getVersionName()));

            // 聚合申请计划下载列表
            queryApplyFileTotal.getData().addAll(queryApplyFile.getData());
            // 下载链接只需要一个，采用首次不空留取法
            if (StringUtils.isEmpty(queryApplyFileTotal.getDestUrl())) {
                // Later plans cannot replace the URL once it is set. If plan A returns an empty
                // destUrl and plan B returns "x", the result keeps "x".
                queryApplyFileTotal.setDestUrl(queryApplyFile.getDestUrl());
            }
        }
        // The total counts merged files, not plans. Two plans with 3 and 2 files give 5, and
        // skipped plans add 0.
        queryApplyFileTotal.setTotal(queryApplyFileTotal.getData().size());
        return queryApplyFileTotal;
    }

    /**
     * 获取链接业务静态内部类
     */
    private static class ApplySearchBusinessHolder {
        /**
         * 获取链接业务单例实例
         */
        private static final ApplySearchBusinessHandler INSTANCE = new ApplySearchBusinessHandler();
    }
}
