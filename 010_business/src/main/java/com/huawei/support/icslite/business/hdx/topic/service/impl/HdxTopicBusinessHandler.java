/*
 * Serves HDX topic content. It looks up library records in the shared content pool and decides
 * whether the current docId may read a topic document. It then returns either a rendered preview
 * stream from the preview handler or raw bytes from the library archive through the zip pool. Both
 * stream methods run that access check first and return null when it refuses. The free-access URL
 * is issued only after a preview stream was obtained.
 */
package com.huawei.support.icslite.business.hdx.topic.service.impl;

import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.hdx.topic.service.HdxTopicBusiness;
import com.huawei.support.icslite.business.officepreview.dto.PreviewDto;
import com.huawei.support.icslite.business.officepreview.handler.PreviewHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class HdxTopicBusinessHandler implements HdxTopicBusiness {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxTopicBusinessHandler.class);

    /**
     * Computed once at class load as the common default resource path plus an hdx subdirectory,
     * and handed to the preview handler for both previews and conversion status.
     */
    private static final String HDX_RESOURCE_PATH = IcsCommonServiceHandler.getInstance().getDefaultResPath()
        + File.separator + "hdx";

    /**
     * Format template filled in getTopicSourceView with topicDocId twice and then filePath; it is
     * read once, when the holder builds the single instance.
     */
    private final String hdxPreviewDownload = I18nResources.INSTANCE
        .getValueByKey("browse.hdx.topic.download.url.three.param");

    private HdxTopicBusinessHandler(){

    }

    /**
     * The holder class, and so the instance, is initialized on the first call, and JVM class
     * initialization makes that creation happen once.
     */
    public static HdxTopicBusinessHandler getInstance(){
        return HdxTopicBusinessHandleerHoder.INSTANCE;
    }

    @Override
    public HdxContentDo getHdx(String docId) {
        // Never returns null: an unknown docId yields an empty HdxContentDo.
        return Optional.ofNullable(HdxContentPoolServiceHandler.getInstance().get(docId)).orElse(new HdxContentDo());
    }

    @Override
    public InputStream getTopicSourceView(String docId, String topicDocId, String filePath) throws IOException {
        // 无权访问topicDocId时直接返回空
        if (checkTopicDocId(docId, topicDocId)) {
            return null;
        }
        HdxContentDo profile = Optional.ofNullable(HdxContentPoolServiceHandler.getInstance().get(topicDocId))
            .orElse(new HdxContentDo());
        PreviewDto previewDto = new PreviewDto().setLibPath(profile.getPath()).setFilePath(filePath);
        String officeDownloadUrl = String.format(Locale.ENGLISH, hdxPreviewDownload, topicDocId, topicDocId, filePath);
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(topicDocId);
        // The language falls back to en when topicDocId has no pooled record.
        previewDto.setLang(hdxContentDo == null ? "en" : hdxContentDo.getLang());
        return PreviewHandler.getInstance()
            .getTopicSourceView(previewDto, topicDocId, HDX_RESOURCE_PATH, officeDownloadUrl);
    }

    @Override
    public InputStream getTopicSourceStream(String docId, String topicDocId, String filePath) throws IOException {
        // 无权访问topicDocId时直接返回空
        if (checkTopicDocId(docId, topicDocId)) {
            return null;
        }
        HdxContentDo profile = Optional.ofNullable(HdxContentPoolServiceHandler.getInstance().get(topicDocId))
            .orElse(new HdxContentDo());
        // Reads filePath as an entry of the archive at the library path, with no preview
        // conversion.
        return ZipFilePool.getInputStream(profile.getPath(), filePath);
    }

    /**
     * 授权判断；如果当前docId是补充包，则使用base包，
     * topicDocId须为该base包或其extend包
     *
     * @return 不可访问时为true
     */
    private boolean checkTopicDocId(String docId, String topicDocId) {
        // 相等可用
        if (StringUtils.equals(docId, topicDocId)) {
            // Equal ids skip every pool lookup, so a document may always read its own topics.
            return false;
        }
        HdxContentDo baseDoc = HdxContentPoolServiceHandler
            .getInstance().get(docId);
        if (baseDoc == null) {
            // docId不存在，不可访问
            return true;
        }
        if (HdxLibraryConstants.LIBTYPE_MEND.equals(baseDoc.getLibType())) {
            // A mend pack is replaced by its base pack, so access is judged against that base and
            // its extends; e.g. docId M of type mend with base B allows topicDocId B or any extend
            // of B.
            baseDoc = HdxContentPoolServiceHandler.getInstance().getBaseByMend(baseDoc);
        }
        if (baseDoc == null) {
            return true;
        }
        if (!StringUtils.equals(topicDocId, baseDoc.getDocId())) {
            List<HdxContentDo> extendList =
                HdxContentPoolServiceHandler.getInstance().getExtendList(baseDoc);
            // Refused unless the pooled record for topicDocId is in the base's extend list, as
            // tested by the list's contains.
            return !extendList.contains(HdxContentPoolServiceHandler.getInstance().get(topicDocId));
        }
        return false;
    }

    @Override
    public String getFreeTopicUrl(String docId, String tocDocId, String topicUrl) {
        String url = "";
        // The stream is opened only to prove the topic can be previewed, then closed by
        // try-with-resources; the URL is built only when it was non-null.
        try (InputStream is = getTopicSourceView(docId, tocDocId, topicUrl)) {
            if (is != null) {
                url = String.format(Locale.ENGLISH, "hdx/pages/%s/%s/%s", docId, tocDocId, topicUrl);
            }
        } catch (IOException e) {
            // After logging, the empty string is returned, the same result as a refused or null
            // preview.
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                "IOException when getFreeTopicUrl.docId:{0}, tocDocId:{1}, topicUrl:{2}",
                e,
                new Object[]{docId, tocDocId, topicUrl});
        }
        return url;
    }

    @Override
    public String getConvertStatus(String topicDocId, String topicUrl) {
        return PreviewHandler.getInstance().getConvertStatus(topicDocId, topicUrl, HDX_RESOURCE_PATH);
    }

    private static class HdxTopicBusinessHandleerHoder {
        private static final HdxTopicBusinessHandler INSTANCE = new HdxTopicBusinessHandler();
    }
}
