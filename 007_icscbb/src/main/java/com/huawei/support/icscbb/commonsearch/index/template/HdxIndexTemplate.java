/*
 * Builds the search index for an HdxLibDo library in two passes: first it fills the bloom filter
 * and counts topics, then it replays a navigation XML through a handler chain. For a non-vf
 * library, the navigation XML is a navi.xml written into the index directory by a navi topic
 * handler and an MD5 topic handler, which both feed the shared bloom filter. For a vf library, it
 * is an existing indexNavi.xml whose location is derived from the index directory. The topic count
 * kept in topicAmount becomes the progress total of IndexInfoManagerHandler. So initBloomFilter
 * must run before createIndexVersionInfo, and both must run before createIndex, whose chains and
 * progress updates use that handler.
 */
package com.huawei.support.icscbb.commonsearch.index.template;

import com.huawei.support.icscbb.commonsearch.index.bloom.HdxBloomFilterHandler;
import com.huawei.support.icscbb.commonsearch.index.chain.CpuControlChain;
import com.huawei.support.icscbb.commonsearch.index.chain.HandlerChain;
import com.huawei.support.icscbb.commonsearch.index.chain.HdxIndexProcessChain;
import com.huawei.support.icscbb.commonsearch.index.chain.HdxIndexedFilterChain;
import com.huawei.support.icscbb.commonsearch.index.chain.HdxVerifyFilterChain;
import com.huawei.support.icscbb.commonsearch.index.chain.IndexPrepareChain;
import com.huawei.support.icscbb.commonsearch.index.config.IndexConfigHandler;
import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.IndexConfigDo;
import com.huawei.support.icscbb.commonsearch.index.entity.LibBaseDo;
import com.huawei.support.icscbb.commonsearch.index.listener.impl.HdxMd5TopicHandler;
import com.huawei.support.icscbb.commonsearch.index.listener.impl.HdxNaviTopicHandler;
import com.huawei.support.icscbb.commonsearch.index.listener.impl.VfNaviTopicHandler;
import com.huawei.support.icscbb.commonsearch.index.manager.HdxIndexManagerHandler;
import com.huawei.support.icscbb.commonsearch.index.template.event.TopicEventListener;
import com.huawei.support.icscbb.commonsearch.index.template.help.IndexInfoManagerHandler;
import com.huawei.support.icscbb.commonsearch.index.util.IndexFileUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.xml.context.ParserContext;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icscbb.util.xml.sax.XmlSaxParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

public class HdxIndexTemplate extends DefaultIndexTemplate {
    private static final CommonLogger LOGGER = CommonLoggerFactory
            .getLogger(HdxIndexTemplate.class);

    /**
     * One instance is shared by the topic handlers that write navi.xml and by
     * HdxIndexedFilterChain, so topics recorded while counting are visible during indexing.
     */
    private final HdxBloomFilterHandler hdxBloomFilterHandler = new HdxBloomFilterHandler();

    private final HdxIndexManagerHandler hdxIndexManagerHandler = new HdxIndexManagerHandler();

    /**
     * Set by initBloomFilter and read by createIndexVersionInfo and createNaviTopicIndex; it stays
     * 0 when the vf navi file cannot be found, which later makes createIndex skip indexing.
     */
    private int topicAmount;

    /**
     * initBloomFilter
     *
     * @param libBaseDo document to be indexed and associated information
     */
    @Override
    protected void initBloomFilter(LibBaseDo libBaseDo) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Enter hdx init BloomFilter.");
        // The cast throws ClassCastException for any library object that is not an HdxLibDo.
        HdxLibDo hdxLibDo = (HdxLibDo)libBaseDo;
        // Initialised before the topic handlers below receive it, since they use this same
        // handler.
        hdxBloomFilterHandler.init(hdxLibDo);
        if (libBaseDo.isVf()) {
            topicAmount = computeTopicAmount(getVfIndexNaviPath(hdxLibDo));
        } else {
            topicAmount = normalNaviXmlTopic(hdxLibDo);
        }
    }

    /**
     * The header is written with append false, so any earlier navi.xml is overwritten; both
     * handlers then add their topics and the closing tag is appended. The result is the sum of
     * both counts, for example 12 navi topics plus 3 MD5 topics returns 15.
     */
    private int normalNaviXmlTopic(HdxLibDo hdxLibDo) {
        String naviXmlPath = hdxLibDo.getIndexDir() + File.separator + "navi.xml";
        IndexFileUtils.write(naviXmlPath, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><topics>", false);
        ParserContext parserContext = new ParserContext()
                .add("path", hdxLibDo.getPath())
                .add("savePath", naviXmlPath);

        HdxNaviTopicHandler hdxNaviTopicHandler = new HdxNaviTopicHandler(hdxBloomFilterHandler);
        hdxNaviTopicHandler.createNewTopic(parserContext);
        int topicNum = hdxNaviTopicHandler.getTopicCount();

        // These keys are added only after the navi handler has finished, so just the MD5 handler
        // runs with them in the context.
        parserContext.add("libId", hdxLibDo.getLibId());
        parserContext.add("libVersion", hdxLibDo.getLibV());
        HdxMd5TopicHandler hdxMd5TopicHandler = new HdxMd5TopicHandler(hdxBloomFilterHandler);
        hdxMd5TopicHandler.createNewTopic(parserContext);
        topicNum += hdxMd5TopicHandler.getTopicCount();
        IndexFileUtils.write(naviXmlPath, "</topics>", true);
        return topicNum;
    }

    /**
     * Cuts the index directory after the first occurrence of "vf/<docId>" and appends
     * indexNavi.xml; for example indexDir "/data/vf/D1/idx/zh" with docId "D1" gives
     * "/data/vf/D1/indexNavi.xml". It returns an empty string when the marker is absent, which
     * callers treat as a missing file.
     */
    private String getVfIndexNaviPath(HdxLibDo hdxLibDo) {
        String indexDir = hdxLibDo.getIndexDir();
        String splitFlag = "vf" + File.separator + hdxLibDo.getDocId();
        int vfIndex = indexDir.indexOf(splitFlag);
        if (vfIndex == -1) {
            return StringUtils.EMPTY;
        }
        return indexDir.substring(0, vfIndex) + splitFlag + File.separator
                + "indexNavi.xml";
    }

    private int computeTopicAmount(String naviPath) {
        // A blank path or a missing file yields 0 topics instead of an exception.
        if (StringUtils.isBlank(naviPath) || !FileUtils.getFile(naviPath).exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Vf computeTopicAmount but naviPath is blank or navi xml is not exits,"
                            + "naviPath is {0}.", naviPath);
            return 0;
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Vf computeTopicAmount will start.", naviPath);
        VfNaviTopicHandler vfNaviTopicHandler = new VfNaviTopicHandler();
        ParserContext parserContext = new ParserContext()
                .add("vfNaviPath", naviPath);
        vfNaviTopicHandler.parseNaviXml(parserContext);
        return vfNaviTopicHandler.getTopicCount();
    }

    @Override
    protected void initIndexManager(LibBaseDo libBaseDo, int threadNum) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Init hdx indexManager.");
        hdxIndexManagerHandler.init(libBaseDo, threadNum);
    }

    /**
     * create index version info
     *
     * @param libBaseDo document to be indexed and associated information
     */
    @Override
    protected void createIndexVersionInfo(LibBaseDo libBaseDo) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Hdx create index version info.");
        HdxLibDo hdxLibDo = (HdxLibDo)libBaseDo;
        // Replaces the inherited handler on each call, using topicAmount as the total to report
        // progress against.
        indexInfoManagerHandler = new IndexInfoManagerHandler(topicAmount, hdxLibDo.getIndexLang(),
                                                              hdxIndexManagerHandler,
                                                              hdxLibDo.getIndexDir());
        indexInfoManagerHandler.createVersionInfo();
    }

    /**
     * Execute the index program
     *
     * @param libBaseDo document to be indexed and associated information
     */
    @Override
    protected void createIndex(LibBaseDo libBaseDo) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "HdxIndexTemplate will create index,the docId is {0}."
                , libBaseDo.getDocId());
        HdxLibDo hdxLibDo = (HdxLibDo)libBaseDo;
        // Resolves the same file that initBloomFilter counted, so topicAmount matches what is
        // parsed here.
        String naviXmlPath;
        if (hdxLibDo.isVf()) {
            naviXmlPath = getVfIndexNaviPath(hdxLibDo);
        } else {
            naviXmlPath = hdxLibDo.getIndexDir() + File.separator + "navi.xml";
        }
        createNaviTopicIndex(naviXmlPath, hdxLibDo);
    }

    private void createNaviTopicIndex(String naviXmlPath, HdxLibDo hdxLibDo) {
        // With no topics or no file, nothing is indexed and progress is set straight to 100 so the
        // run still completes.
        if (topicAmount == 0 || StringUtils.isBlank(naviXmlPath)
                || !FileUtils.getFile(naviXmlPath).exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "createNaviTopicIndex but naviPath is blank or navi xml is not exits,"
                            + "naviPath is {0}.", naviXmlPath);
            indexInfoManagerHandler.updateProgress(String.valueOf(100));
            return;
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Hdx parsing navi.xml,will create index later,"
                + "naviPath is {0}.", naviXmlPath);
        // The vf chain omits the verify filter that the non-vf chain starts with.
        HandlerChain handlerChain = hdxLibDo.isVf() ? createVfChain(hdxLibDo)
                : createHdxChain(hdxLibDo);
        TopicEventListener hdxTopicEventListener = new TopicEventListener(handlerChain);
        // SAX and IO errors are only logged, so a broken navi file ends indexing for this library
        // without throwing.
        try (InputStream naviTopicInputStream
                     = FileUtils.openInputStream(FileUtils.getFile(naviXmlPath))) {
            XmlSaxParser xmlSaxParser = new XmlSaxParser(hdxTopicEventListener, new ParserContext());
            SAXParserUtils.parseXml(naviTopicInputStream, xmlSaxParser);
        } catch (SAXException | IOException e) {
            CodeCCUtils.INSTANCE
                    .errorLog(LOGGER, "Hdx parsing new navi.xml occurred sax or io exception error."
                            + " docId:{0}", e, hdxLibDo.getDocId());
        } finally {
            // Only the generated non-vf navi.xml is removed, even after a parse failure; the vf
            // indexNavi.xml was not created here and is kept.
            if (!hdxLibDo.isVf()) {
                FileUtils.deleteQuietly(FileUtils.getFile(naviXmlPath));
            }
        }
    }

    /**
     * Links are added in the order verify, bloom-filter indexed check, processing, then CPU
     * control.
     */
    private HandlerChain createHdxChain(HdxLibDo hdxLibDo) {
        IndexConfigDo indexConfigDo = hdxLibDo.getIndexConfigDo();
        return new HandlerChain()
                .addChain(new HdxVerifyFilterChain(indexInfoManagerHandler))
                .addChain(new HdxIndexedFilterChain(hdxBloomFilterHandler, indexInfoManagerHandler))
                .addChain(getHdxIndexProcessChain(hdxLibDo))
                .addChain(new CpuControlChain(IndexConfigHandler.getCpuSleepTime(indexConfigDo),
                        IndexConfigHandler.getCpuMaxThreshold(indexConfigDo)));
    }

    private HandlerChain createVfChain(HdxLibDo hdxLibDo) {
        IndexConfigDo indexConfigDo = hdxLibDo.getIndexConfigDo();
        return new HandlerChain()
                .addChain(new HdxIndexedFilterChain(hdxBloomFilterHandler, indexInfoManagerHandler))
                .addChain(getHdxIndexProcessChain(hdxLibDo))
                .addChain(new CpuControlChain(IndexConfigHandler.getCpuSleepTime(indexConfigDo),
                        IndexConfigHandler.getCpuMaxThreshold(indexConfigDo)));
    }

    /**
     * The processing link reuses the inherited threadPool and semaphoreHandler together with this
     * template's index manager and info handler.
     */
    private IndexPrepareChain getHdxIndexProcessChain(HdxLibDo hdxLibDo) {
        return new HdxIndexProcessChain()
                .setIndexManagerHandler(hdxIndexManagerHandler)
                .setThreadPool(threadPool)
                .setHdxLibDo(hdxLibDo)
                .setSemaphoreHandler(semaphoreHandler)
                .setIndexInfoManagerHandler(indexInfoManagerHandler);
    }

    /**
     * Release resource
     *
     * @param threadNum thread number
     */
    @Override
    protected boolean releaseRes(int threadNum) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Release Res.");
        // The base resources are released before the index manager is closed, and the base result
        // is returned unchanged.
        boolean exit = super.releaseRes(threadNum);
        hdxIndexManagerHandler.close();
        return exit;
    }

}
