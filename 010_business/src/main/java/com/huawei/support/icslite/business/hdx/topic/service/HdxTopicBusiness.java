package com.huawei.support.icslite.business.hdx.topic.service;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Read access to hdx packages and their topics. The two stream methods return null, rather than
 * throwing, when docId may not reach topicDocId, so callers must check for null before reading or
 * closing.
 */
public interface HdxTopicBusiness {

    /**
     * 获取指定的hdx信息
     *
     * @param docId 所查的base或extend的docId
     * @return hdx信息
     */
    HdxContentDo getHdx(String docId);

    /**
     * 提供指定docId下topic的预览流
     *
     * @param docId     当前docId
     * @param topicDocId     想查那个docId的
     * @param filePath 具体的topic路径
     * @return 预览流，无权访问时为null
     */
    InputStream getTopicSourceView(String docId, String topicDocId, String filePath) throws IOException;

    /**
     * 提供指定docId下topic的原始文件流
     *
     * @param docId     当前docId
     * @param topicDocId     想查那个docId的
     * @param filePath 具体文件路径
     * @return 文件流，无权访问时为null
     */
    InputStream getTopicSourceStream(String docId, String topicDocId, String filePath) throws IOException;

    /**
     * 免登录预览
     *
     * @param docId     当前docId
     * @param tocDocId     目录docid
     * @param topicUrl topic url
     * @return 免登录地址
     */
    String getFreeTopicUrl(String docId, String tocDocId, String topicUrl);

    /**
     * 获取指定topic转换状态接口
     *
     * @param topicDocId docId
     * @param topicUrl topic url
     * @return 转换状态
     */
    String getConvertStatus(String topicDocId, String topicUrl);
}
