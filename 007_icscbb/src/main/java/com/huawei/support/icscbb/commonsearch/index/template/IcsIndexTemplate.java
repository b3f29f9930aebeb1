/*
 * Builds the search index for an HwIcsLibDo library one pid at a time. createIndex first
 * initialises the pid and topic metadata handlers and writes document navigation data through
 * DocNaviFacade. Then, for each pid, it looks up extended metadata, writes a temporary mapper XML
 * through PidHandler, and SAX-parses that file through a new handler chain for bloom-filter check,
 * verification, processing and CPU control. The hwIcsLibDo field set in createIndex is read by
 * getPidDoByPid, normalizePidMapper and the chain builders. createIndexVersionInfo, whose progress
 * total is the pid count, must run before createIndex, which updates that handler.
 */
package com.huawei.support.icscbb.commonsearch.index.template;

import com.huawei.support.icscbb.commonsearch.index.bloom.IcsBloomFilterHandler;
import com.huawei.support.icscbb.commonsearch.index.chain.CpuControlChain;
import com.huawei.support.icscbb.commonsearch.index.chain.HandlerChain;
import com.huawei.support.icscbb.commonsearch.index.chain.IndexPrepareChain;
import com.huawei.support.icscbb.commonsearch.index.chain.IndexProcessChain;
import com.huawei.support.icscbb.commonsearch.index.chain.IndexedFilterChain;
import com.huawei.support.icscbb.commonsearch.index.chain.VerifyFilterChain;
import com.huawei.support.icscbb.commonsearch.index.config.IndexConfigHandler;
import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.IndexConfigDo;
import com.huawei.support.icscbb.commonsearch.index.entity.LibBaseDo;
import com.huawei.support.icscbb.commonsearch.index.entity.MetaExtDo;
import com.huawei.support.icscbb.commonsearch.index.entity.PidDo;
import com.huawei.support.icscbb.commonsearch.index.listener.impl.PidHandler;
import com.huawei.support.icscbb.commonsearch.index.listener.impl.PidMetaHandler;
import com.huawei.support.icscbb.commonsearch.index.listener.impl.TopicMetaHandler;
import com.huawei.support.icscbb.commonsearch.index.manager.IcsIndexManagerHandler;
import com.huawei.support.icscbb.commonsearch.index.template.event.TopicEventListener;
import com.huawei.support.icscbb.commonsearch.index.template.help.DocNaviFacade;
import com.huawei.support.icscbb.commonsearch.index.template.help.IndexInfoManagerHandler;
import com.huawei.support.icscbb.commonsearch.index.util.IndexDirHelper;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.NoArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Strings;
import org.xml.sax.SAXException;

@NoArgsConstructor
public class IcsIndexTemplate extends DefaultIndexTemplate {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsIndexTemplate.class);

    private final IcsBloomFilterHandler icsBloomFilterHandler = new IcsBloomFilterHandler();
    private final IcsIndexManagerHandler icsIndexManagerHandler = new IcsIndexManagerHandler();
    private final PidMetaHandler pidMetaHandler = new PidMetaHandler();
    private final TopicMetaHandler topicMetaHandler = new TopicMetaHandler();
    /**
     * Assigned only at the start of createIndex; the helper methods below depend on it being set.
     */
    private HwIcsLibDo hwIcsLibDo;

    /**
     * initBloomFilter
     *
     * @param libBaseDo document to be indexed and associated information
     */
    @Override
    protected void initBloomFilter(LibBaseDo libBaseDo) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Init BloomFilter.");
        // The cast throws ClassCastException for any library object that is not an HwIcsLibDo.
        icsBloomFilterHandler.init((HwIcsLibDo) libBaseDo);
    }

    /**
     * initIndexManager
     *
     * @param libBaseDo document to be indexed and associated information
     */
    @Override
    protected void initIndexManager(LibBaseDo libBaseDo, int threadNum) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Init IndexManager.");
        icsIndexManagerHandler.init(libBaseDo, threadNum);
    }

    @Override
    protected void createIndexVersionInfo(LibBaseDo libBaseDo) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Create Index Version Info.");
        HwIcsLibDo icsLibDo = (HwIcsLibDo) libBaseDo;
        // The version info is stored in a per-document subdirectory derived from the docId, soft
        // version and task type, not in the bare index directory.
        String indexRootDir = icsLibDo.getIndexDir()
                + IndexDirHelper.getSubIndexDir(icsLibDo.getDocId(),
                icsLibDo.getSoftVersion(), icsLibDo.getTaskType());
        // One progress step per pid, matching the single updateIndexInfo call per loop pass in
        // createIndex.
        indexInfoManagerHandler = new IndexInfoManagerHandler(
                icsLibDo.getPids().size(), icsLibDo.getIndexLang(), icsIndexManagerHandler,
                indexRootDir
        );
        indexInfoManagerHandler.createVersionInfo();
    }

    /**
     * Execute the index program
     *
     * @param libBaseDo document to be indexed and associated information
     */
    @Override
    protected void createIndex(LibBaseDo libBaseDo) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Create Index.");
        hwIcsLibDo = (HwIcsLibDo) libBaseDo;
        // Both metadata handlers are initialised before DocNaviFacade and the per-pid chains,
        // which receive pidMetaHandler or topicMetaHandler.
        pidMetaHandler.init(hwIcsLibDo);
        topicMetaHandler.init(hwIcsLibDo);
        // Print the docNavi information and primary key data to the index
        DocNaviFacade.createDocNavIndex(icsIndexManagerHandler, hwIcsLibDo, pidMetaHandler);

        // normalize pid mapper and parse pid mapper file and create index
        List<String> pidList = hwIcsLibDo.getPids();

        // A null or empty pid list marks progress as 100 and writes no mapper files.
        if (CollectionUtils.isEmpty(pidList)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER,
                    "Not any pid need to create index. docId: {0}", hwIcsLibDo.getDocId());
            indexInfoManagerHandler.updateProgress(String.valueOf(100));
            return;
        }
        // Each pid gets its own temp file, for example pid "P1" becomes
        // "<indexDir>/mapper/P1.xml".
        String pidTempDir = hwIcsLibDo.getIndexDir() + File.separator
                + "mapper" + File.separator;
        for (String pid : pidList) {
            String pidTempPath = pidTempDir + pid + ".xml";

            try {
                Optional<PidDo> pidDoByPid = getPidDoByPid(pid);
                // When no PidDo matches, both ids fall back to empty strings rather than skipping
                // the pid.
                String integrationId = pidDoByPid.isPresent() ? pidDoByPid.get().getIntergrationId() : "";
                String projectId = pidDoByPid.isPresent() ? pidDoByPid.get().getProjectid()  : "";

                Optional<MetaExtDo> metaExtDo =
                        pidMetaHandler.queryExtMetaDo(hwIcsLibDo, pid, integrationId, projectId);
                // A pid without metadata is skipped, but the finally block still runs, so progress
                // advances and the temp directory is removed.
                if (!metaExtDo.isPresent()) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "Not find pid[{0}] in lib.", pid);
                    continue;
                }

                normalizePidMapper(pid, metaExtDo.get(), pidTempPath, integrationId, projectId);

                // A new chain and listener are built for every pid, so no chain state carries over
                // between pids.
                try (InputStream inputStream =
                             FileUtils.openInputStream(FileUtils.getFile(pidTempPath))) {
                    XmlSaxParser xmlSaxParser = new XmlSaxParser(new TopicEventListener(
                            createChain(libBaseDo.getIndexConfigDo()))
                            , new ParserContext());
                    SAXParserUtils.parseXml(inputStream, xmlSaxParser);
                }
            } catch (IOException | SAXException e) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Pid[{0}] parse error.", e, pid);
            } catch (Exception e) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Create index error. pid[{0}]", e, pid);
            } finally {
                // Runs for every pid whether it was indexed, skipped or failed. It advances
                // progress by one and deletes the whole mapper directory, not just this pid's
                // file.
                updateIndexInfo(libBaseDo);
                FileUtils.deleteQuietly(FileUtils.getFile(pidTempDir));
            }
        }
    }

    /**
     * Matches pid ids case-insensitively and takes the first hit; a null list is treated as empty.
     */
    private Optional<PidDo> getPidDoByPid(String pid) {
        List<PidDo> pisWithIntegrationId = hwIcsLibDo.getPisWithIntegrationId();
        return Optional.ofNullable(pisWithIntegrationId)
                .orElse(new ArrayList<>())
                .stream().filter(item -> Strings.CI.equals(item.getId(), pid))
                .findFirst();
    }

    /**
     * Update failures are logged and swallowed so they cannot break the per-pid loop or its
     * cleanup.
     */
    private void updateIndexInfo(LibBaseDo libBaseDo) {
        try {
            indexInfoManagerHandler.update();
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Ics index info update fail, docId[{0}]",
                    e, libBaseDo.getDocId());
        }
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
        icsIndexManagerHandler.close();
        return exit;
    }

    /**
     * The header is written with append false, overwriting any earlier file for this pid;
     * PidHandler adds topics and the closing tag is appended. inc is 0 when the metadata docId
     * equals the library docId (case-sensitive), otherwise 1; for example library "D1" and
     * metadata "D2" give 1.
     */
    private void normalizePidMapper(String pid, MetaExtDo metaExtDo, String pidTempPath,
                                    String integrationId, String projectId) {
        IndexFileUtils.write(pidTempPath, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><topics>", false);
        int inc = Strings.CS.equals(metaExtDo.getDocId(), hwIcsLibDo.getDocId())
                ? 0 : 1;

        // Starting values for PidHandler: all three doc keys hold the metadata docId, layer is 0
        // and the pid is its own parent.
        ParserContext parseContext = new ParserContext()
                .add("docId", metaExtDo.getDocId())
                .add("refDocId", metaExtDo.getDocId())
                .add("parentDocIds", metaExtDo.getDocId())
                .add("curPid", pid)
                .add("path", metaExtDo.getPath())
                .add("savePath", pidTempPath)
                .add("layer", 0)
                .add("parentPid", pid)
                .add("inc", inc)
                .add("intergrationid", integrationId)
                .add("projectid", projectId);
        PidHandler pidHandler = new PidHandler()
                .setPidMetaHandler(pidMetaHandler)
                .setTopicMetaHandler(topicMetaHandler)
                .setHwIcsLibDo(hwIcsLibDo);
        pidHandler.createNewPid(parseContext);
        IndexFileUtils.write(pidTempPath, "</topics>", true);
    }

    /**
     * Unlike the Hdx chain, the bloom-filter indexed check comes before verification here.
     */
    private HandlerChain createChain(IndexConfigDo indexConfigDo) {
        return new HandlerChain()
                .addChain(new IndexedFilterChain(icsBloomFilterHandler))
                .addChain(new VerifyFilterChain(hwIcsLibDo.getTaskType(), topicMetaHandler))
                .addChain(getIndexProcessChain())
                .addChain(new CpuControlChain(IndexConfigHandler.getCpuSleepTime(indexConfigDo),
                        IndexConfigHandler.getCpuMaxThreshold(indexConfigDo)));
    }

    /**
     * The processing link reuses the inherited threadPool and semaphoreHandler and shares this
     * template's metadata handlers and library object.
     */
    private IndexPrepareChain getIndexProcessChain() {
        return new IndexProcessChain()
                .setIndexManagerHandler(icsIndexManagerHandler)
                .setThreadPool(threadPool)
                .setPidMetaHandler(pidMetaHandler)
                .setTopicMetaHandler(topicMetaHandler)
                .setHwIcsLibDo(hwIcsLibDo)
                .setSemaphoreHandler(semaphoreHandler);
    }
}
