/*
 * Manages navigation data for HDX documents: the init methods write a status row in START state
 * for a document (listing its extension docIds) and then wake the init queue producer, which
 * builds the navigation XML elsewhere. Every read method first maps that row to a status string
 * and returns the status itself unless it is success, in which case it reads from the document's
 * current XML path. remove and reinitializeNavigation clear the row and the shared per-document
 * retry counter, then either delete the XML or re-queue the document. The startup methods scan the
 * nav directory to delete leftover or stale files, add missing rows, and copy existing rows into
 * load-process records.
 */
package com.huawei.support.icslite.business.hdx.navi.service.impl;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hdx.common.navi.constant.NaviHdxConstants;
import com.huawei.support.icscbb.hdx.common.navi.dto.HdxNaviStatusDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviBaseDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviExpandDo;
import com.huawei.support.icscbb.hdx.common.navi.service.impl.NaviContentServiceHandler;
import com.huawei.support.icscbb.hdx.common.navi.service.impl.NaviStatusServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.hdx.navi.constant.HdxNaviConstants;
import com.huawei.support.icslite.business.hdx.navi.dto.mapper.HdxNaviExpandConverter;
import com.huawei.support.icslite.business.hdx.navi.handle.HdxNaviPathHandle;
import com.huawei.support.icslite.business.hdx.navi.service.HdxNaviBusiness;
import com.huawei.support.icslite.business.hdx.navi.thread.HdxInitQueueConsumer;
import com.huawei.support.icslite.business.hdx.navi.thread.HdxInitQueueProducer;
import com.huawei.support.icslite.business.libloadprocess.dto.NaviProcessDto;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libloadprocess.utils.LibLoadProcessUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 导航基础功能接口实现类
 *
 */
public class HdxNaviBusinessHandler implements HdxNaviBusiness {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxNaviBusinessHandler.class);

    /**
     * Matches zero or more digits; it is used with matches(), so the whole number part of a name
     * must be digits, and an empty number part also passes.
     */
    private static final String NEW_NAVI_SUFFIX_RULER = "[0-9]*";

    /**
     * Counts reinitializeNavigation calls per docId; it is static and shared by every caller of
     * the singleton, and only remove clears an entry.
     */
    private static final Map<String, Integer> NAVI_MAP =new ConcurrentHashMap<>();

    /**
     * Private so that the only instance is the one created by the holder class.
     */
    private HdxNaviBusinessHandler() {};

    /**
     * getInstance
     *
     * @return singleton
     */
    public static HdxNaviBusinessHandler getInstance() {
        // The JVM initializes the holder class once, on the first call here, so the single
        // instance is created lazily without explicit locking.
        return HdxNaviBusinessHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        NaviStatusServiceHandler.getInstance().createTb();
    }

    @Override
    public void startQueue() {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "HdxNaviBusinessHandler startQueue.");
        HdxInitQueueConsumer.getInstance().start();
        HdxInitQueueProducer.getInstance().start();
    }

    /**
     * Starts the producer task if it is not running, then always asks it to loop again; every
     * caller writes the status row before calling this.
     */
    private void addQueue() {
        if (!HdxInitQueueProducer.getInstance().isRun()) {
            HdxInitQueueProducer.getInstance().taskStart();
        }
        HdxInitQueueProducer.getInstance().toReLoop();
    }

    @Override
    public void init(HdxContentDo hdxContentDo, List<HdxContentDo> exdHdxList) {
        // 通知创建队列
        List<NaviExpandDo> expands = HdxNaviExpandConverter.INSTANCE.dto2do(exdHdxList);
        // A null base document writes no row (addStatus returns early), but the queue is still
        // woken.
        addStatus(hdxContentDo, expands);
        // 添加到队列
        addQueue();
    }

    @Override
    public void initExpand(HdxContentDo hdxContentDo) {
        // 通知创建队列
        addStatus(hdxContentDo, new ArrayList<>());
        // 添加到队列
        addQueue();
    }

    @Override
    public void initMend(HdxContentDo base, HdxContentDo mend, List<HdxContentDo> expandList) {
        // 修补本地评测
        List<NaviExpandDo> expands = HdxNaviExpandConverter.INSTANCE.dto2do(expandList);
        // The row is keyed by the mend package's own docId, and its expand list holds the base
        // package's extension docIds.
        addStatus(mend, expands);
        // 添加到队列
        addQueue();
    }

    @Override
    public int remove(String docId) {
        // Drops the status row and the retry counter first, so reads made after this point map to
        // STATUS_ERROR.
        NaviStatusServiceHandler.getInstance().delete(docId);
        NAVI_MAP.remove(docId);
        String currentXmlPath = HdxNaviPathHandle.getInstance().getCurrentXmlPath(docId);
        int status = NaviContentServiceHandler.getInstance().remove(currentXmlPath);
        // The XML file is deleted only when the content service reports NAVI_INIT_SUCCESS for the
        // removal; that service code is returned to the caller unchanged.
        if(status == NaviHdxConstants.NAVI_INIT_SUCCESS){
            IcsFileUtils.delFileOrDir(FileUtils.getFile(currentXmlPath), IcsLiteStorageAdapter.INSTANCE.getNavPath());
        }
        return status;
    }

    @Override
    public int reinitializeNavigation(String docId) {
        // The counter is raised before any check, so the count is returned even when nothing is
        // re-queued; for example, the third call for a docId returns 3.
        NAVI_MAP.put(docId,NAVI_MAP.getOrDefault(docId,0) + 1);
        Integer times = NAVI_MAP.get(docId);
        String docStatus = getDocStatus(docId);
        // A build already in START or PARSING state keeps its row and is not queued again.
        if (StringUtils.equals(docStatus, HdxNaviConstants.STATUS_CREATING)) {
            CodeCCUtils.INSTANCE.debugLog(LOGGER, "{0} navi is creating.", docId);
            return times;
        }
        // 删除表记录
        NaviStatusServiceHandler.getInstance().delete(docId);
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        if (hdxContentDo == null) {
            CodeCCUtils.INSTANCE.debugLog(LOGGER, "Not found {0}.", docId);
            return times;
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "reenter navi start, docid:{0}", docId);
        // 基础包创建
        String libType = hdxContentDo.getLibType();
        // 非修补包的情况下，走导航创建流程
        if (StringUtils.equals(libType, HdxLibraryConstants.LIBTYPE_BASE)
                || StringUtils.equals(libType, HdxLibraryConstants.LIBTYPE_EXTEND)) {
            List<HdxContentDo> extendList = Optional.ofNullable(HdxContentPoolServiceHandler.getInstance().getExtendList(hdxContentDo))
                    .orElseGet(ArrayList::new);
            init(hdxContentDo, extendList);
        }
        // 如果是修补包，
        if (StringUtils.equals(libType, HdxLibraryConstants.LIBTYPE_MEND)) {
            // A mend package whose base cannot be found is not re-queued.
            HdxContentDo baseDo = HdxContentPoolServiceHandler.getInstance().getBaseByMend(docId);
            if (baseDo == null) {
                return times;
            }
            List<HdxContentDo> extendList = Optional.ofNullable(HdxContentPoolServiceHandler.getInstance().getExtendList(baseDo))
                    .orElseGet(ArrayList::new);
            initMend(baseDo, hdxContentDo, extendList);
        }
        return times;
    }


    @Override
    public String get(String docId) {
        // 导航创建结果检查
        String status = getDocStatus(docId);
        if (!StringUtils.equals(HdxNaviConstants.STATUS_SUCCESS, status)) {
            return status;
        }
        return NaviContentServiceHandler.getInstance().get(HdxNaviPathHandle.getInstance().getCurrentXmlPath(docId));
    }

    @Override
    public String getByTopicId(String docId, String topicId) {
        // 导航创建结果检查
        String status = getDocStatus(docId);
        if (!StringUtils.equals(HdxNaviConstants.STATUS_SUCCESS, status)) {
            return status;
        }
        return NaviContentServiceHandler.getInstance().getByTopicId(topicId,
                HdxNaviPathHandle.getInstance().getCurrentXmlPath(docId));
    }

    @Override
    public String getByTopicUrl(String docId, String topicUrl) {
        // 导航创建结果检查
        String status = getDocStatus(docId);
        if (!StringUtils.equals(HdxNaviConstants.STATUS_SUCCESS, status)) {
            return status;
        }
        return NaviContentServiceHandler.getInstance().getByTopicUrl(topicUrl,
                HdxNaviPathHandle.getInstance().getCurrentXmlPath(docId));
    }

    @Override
    public String getSublist(String docId, String position) {
        // 导航创建结果检查
        String status = getDocStatus(docId);
        if (!StringUtils.equals(HdxNaviConstants.STATUS_SUCCESS, status)) {
            return status;
        }
        return NaviContentServiceHandler.getInstance().getSublist(position,
                HdxNaviPathHandle.getInstance().getCurrentXmlPath(docId));
    }

    @Override
    public String getInitNavis(String docId, String enterUrl) {
        String initNavis = "";
        // 获取enterUrl的初始导航节点
        if (StringUtils.isNotBlank(enterUrl)) {
            // enterUrl is passed as the topic id. A status string such as STATUS_CREATING is not
            // blank, so it is returned as is and causes no fallback.
            initNavis = getByTopicId(docId, enterUrl);
        }
        // 如果获取到的初始导航节点为空，则走首页导航
        if (StringUtils.isBlank(initNavis)) {
            initNavis = get(docId);
        }
        return initNavis;
    }

    @Override
    public String getNaviByTopicUrl(String docId, String topicUrl) {
        // A blank docId or topicUrl returns an empty string without reading the status row.
        if (StringUtils.isAnyBlank(docId, topicUrl)) {
            return "";
        }
        return getByTopicUrl(docId, topicUrl);
    }

    /**
     * 校验navi,避免提前删除
     */
    @Override
    public void verifyNaviFile() {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "app start. verifyNaviFile.");
        File hdxFile = FileUtils.getFile(IcsLiteStorageAdapter.INSTANCE.getNavPath());
        if (!IcsFileUtils.isDirectory(hdxFile)) {
            return;
        }
        File[] docFiles = hdxFile.listFiles();
        if (ArrayUtils.isEmpty(docFiles)) {
            return;
        }
        // Each child of the nav root is named by a docId and is checked against the content pool.
        for (File docFile : docFiles) {
            String docId = docFile.getName();
            HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
            // 没有docid主键的侧直接删除文件夹
            if (hdxContentDo == null) {
                // For a docId not in the pool, only its child named "nav" (case-insensitive) is
                // deleted, not the docId folder; if there is no such child, null is passed on.
                File deleteFile = getDeleteFile(docFile);
                if (IcsFileUtils.delFileOrDir(deleteFile, IcsCommonServiceHandler.getInstance().getAppRootDir())) {
                    CodeCCUtils.INSTANCE.infoLog(LOGGER, "delete nav directory success. directoryname:" + docFile.getName());
                }
            } else {
                // The document's navi directory path is built from NAVI_PATH_PRE with the nav root
                // and the docId.
                File navFile = FileUtils.getFile(String.format(Locale.ENGLISH, NaviHdxConstants.NAVI_PATH_PRE, IcsLiteStorageAdapter.INSTANCE.getNavPath(), docId));
                if (IcsFileUtils.isDirectory(navFile)) {
                    File[] newNavis = navFile.listFiles();
                    // 如果navi存在
                    if (!ArrayUtils.isEmpty(newNavis)) {
                        // 仅存在一个，删除异常后缀名的文件
                        if (newNavis.length == 1) {
                            // A single entry is removed only if malformed; a lone valid file is
                            // kept whatever its number.
                            deleteNoNormFile(newNavis[0]);
                        } else {
                            deleteOldNaviFile(newNavis);
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns null for a non-directory, an empty directory, or one with no "nav" child.
     */
    private File getDeleteFile(File docFile) {
        File deleteFile = null;
        if (docFile == null || !docFile.isDirectory()) {
            return deleteFile;
        }
        File[] files = docFile.listFiles();
        if (ArrayUtils.isEmpty(files)) {
            return deleteFile;
        }
        for (File file : files) {
            if (StringUtils.equalsIgnoreCase(file.getName(), "nav")) {
                deleteFile = file;
                break;
            }
        }
        return deleteFile;
    }

    @Override
    public void continueInitNavi() {
        // 对于没有创建过导航的文档，进行导航创建
        Consumer<String> initNaviConsumer = docId -> {
            // Only documents with no row at all get a new START row; rows in any state, including
            // failed, are left as they are.
            HdxNaviStatusDo docDo = NaviStatusServiceHandler.getInstance().getByDocId(docId);
            if (docDo == null) {
                HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
                List<HdxContentDo> extendList = HdxContentPoolServiceHandler.getInstance().getExtendList(hdxContentDo);
                addStatus(hdxContentDo, HdxNaviExpandConverter.INSTANCE.dto2do(extendList));
            }
        };
        LibLoadProcessUtils.consumeHdxDocId(initNaviConsumer, "HdxNaviBusinessHandler continueInitNavi.");
        // The queue is woken once, after every docId has been visited.
        addQueue();
    }

    @Override
    public void synOldVerAppHdxLibLoadNaviData() {
        Consumer<String> synOldDataConsumer = docId -> {
            HdxNaviStatusDo docDo = NaviStatusServiceHandler.getInstance().getByDocId(docId);
            // Documents with no status row produce no load-process record.
            if (docDo == null) {
                return;
            }
            updateNaviProcess(docId, docDo);
        };
        LibLoadProcessUtils.consumeHdxDocId(synOldDataConsumer, "HdxNaviBusinessHandler synOldVerAppHdxLibLoadNaviData.");
    }

    private void updateNaviProcess(String docId, HdxNaviStatusDo docDo) {
        // Copies the row into a load-process record with lib type "HDX", the row's doc path and
        // status, and its ctime as the start time.
        LibLoadProcessServiceHandler.getInstance().updateNaviProcess(
                new NaviProcessDto()
                        .setDocId(docId)
                        .setLibType("HDX")
                        .setPath(docDo.getDocPath())
                        .setNaviStartTime(docDo.getCtime())
                        .setNaviStatus(docDo.getStatus())
        );
    }

    /**
     * Works in two passes: the first deletes malformed entries and finds the highest number among
     * the rest (an empty number counts as 0), and the second deletes every remaining file whose
     * number differs. Example: for newnavi3.xml, newnavi_md57.xml and newnaviX.xml, pass one
     * deletes newnaviX.xml and sets max to 7; pass two deletes newnavi3.xml. Files sharing the max
     * number under both prefixes are all kept. A digit string beyond int range makes parseInt
     * throw.
     */
    private void deleteOldNaviFile(File[] naviFiles) {
        // 最大数字，初始值设为0
        int maxNum = 0;
        // 优先删除后缀名非数字的文件
        for (File naviFile : naviFiles) {
            if (!deleteNoNormFile(naviFile)) {
                String fileName = naviFile.getName();
                // 获取文件中的数字
                int number = Integer.parseInt("".equals(getNumStr(fileName)) ? "0" : getNumStr(fileName));
                // 更新最大数字
                if (maxNum < number) {
                    maxNum = number;
                }
            }
        }
        // 删除老的navi文件
        for (File naviFile : naviFiles) {
            // Entries deleted in the first pass no longer resolve to files and are skipped here.
            if (IcsFileUtils.isFile(FileUtils.getFile(IcsFileUtils.getCanonicalPath(naviFile)))) {
                String fileName = naviFile.getName();
                int number = Integer.parseInt(StringUtils.isEmpty(getNumStr(fileName)) ? "0" : getNumStr(fileName));
                if (number != maxNum) {
                    deleteFile(naviFile);
                }
            }
        }
    }

    /**
     * Returns true whenever it deleted or tried to delete the entry, even if the deletion failed:
     * this covers anything that is not a regular file, names without the newnavi prefix and .xml
     * suffix, and names whose number part is not all digits.
     */
    private boolean deleteNoNormFile(File naviFile) {
        if (!IcsFileUtils.isFile(naviFile)) {
            deleteFile(naviFile);
            return true;
        } else {
            String fileName = naviFile.getName();
            // 第一步，删除非newnavi开头或后缀名非xml的文件
            if (!StringUtils.startsWith(fileName, "newnavi") || !StringUtils.endsWith(fileName, ".xml")) {
                deleteFile(naviFile);
                return true;
            }
            // navi文件格式为newnavi{数字}.xml或者newnavi_md5{数字}.xml,获取名称中的数字
            String numStr = getNumStr(fileName);
            // 定义正则表达式的规则
            Pattern pattern = Pattern.compile(NEW_NAVI_SUFFIX_RULER);
            // 使用Matcher来匹配文件名中的数字
            Matcher matcher = pattern.matcher(numStr);
            // 第二步，删除后缀名为非数字的文件
            if (!matcher.matches()) {
                deleteFile(naviFile);
                return true;
            }
            return false;
        }
    }

    /**
     * Strips the longer prefix "newnavi_md5" if present, otherwise "newnavi", and everything from
     * the last dot. For example, "newnavi_md512.xml" gives "12", "newnavi.xml" gives "", and
     * "newnavi_x.xml" gives "_x". Callers check the prefix and .xml suffix first, so the substring
     * bounds hold.
     */
    private String getNumStr(String fileName) {
        int length = StringUtils.startsWith(fileName, "newnavi_md5")
                ? "newnavi_md5".length() : "newnavi".length();
        return fileName.substring(length, fileName.lastIndexOf("."));
    }

    private void deleteFile(File file) {
        // Deletion is limited to the app root directory; a failure is not logged.
        if (IcsFileUtils.delFileOrDir(file, IcsCommonServiceHandler.getInstance().getAppRootDir())) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Delete file success. filename:{0}", file.getName());
        }
    }

    /**
     * Writes a row in START state whose expand list is a JSON array of extension docIds, such as
     * ["d2","d3"], or [] when the list is empty. An existing row is updated and a missing one is
     * added. The list must be non-null because it is streamed.
     */
    private void addStatus(HdxContentDo contentDo, List<NaviExpandDo> exdHdxList) {
        if (contentDo == null) {
            return;
        }
        HdxNaviStatusDo hdxNaviStatusDo = new HdxNaviStatusDo();
        hdxNaviStatusDo.setDocId(contentDo.getDocId());
        hdxNaviStatusDo.setLibId(contentDo.getLibId());
        hdxNaviStatusDo.setLibV(contentDo.getLibV());
        hdxNaviStatusDo.setLang(contentDo.getLang());
        hdxNaviStatusDo.setLibType(contentDo.getLibType());
        hdxNaviStatusDo.setDocPath(contentDo.getPath());
        hdxNaviStatusDo.setStatus(NaviHdxConstants.NAVI_STATUS_START);
        List<String> expandDocIds = exdHdxList.stream().map(NaviBaseDo::getDocId).collect(Collectors.toList());
        hdxNaviStatusDo.setExpandList(JSON.toJSONString(expandDocIds));
        if (NaviStatusServiceHandler.getInstance().getByDocId(contentDo.getDocId()) != null) {
            NaviStatusServiceHandler.getInstance().updateStatus(hdxNaviStatusDo);
        } else {
            NaviStatusServiceHandler.getInstance().add(hdxNaviStatusDo);
        }
    }

    /**
     * 获取文档状态
     * @param docId
     * @return 文档状态
     */
    private String getDocStatus(String docId) {
        // A missing row or an unrecognized stored status maps to STATUS_ERROR; START and PARSING
        // both map to STATUS_CREATING.
        HdxNaviStatusDo doc = NaviStatusServiceHandler.getInstance().getByDocId(docId);
        String status = HdxNaviConstants.STATUS_ERROR;
        if (doc != null) {
            switch (doc.getStatus()) {
                case NaviHdxConstants.NAVI_STATUS_SUCCESS:
                    status = HdxNaviConstants.STATUS_SUCCESS;
                    break;
                case NaviHdxConstants.NAVI_STATUS_START:
                case NaviHdxConstants.NAVI_STATUS_PARSING:
                    status = HdxNaviConstants.STATUS_CREATING;
                    break;
                case NaviHdxConstants.NAVI_STATUS_FAILED:
                    status = HdxNaviConstants.STATUS_FAILED;
                    break;
                default:
                    break;
            }
        }
        return status;
    }

    private static class HdxNaviBusinessHandlerHolder {
        private static final HdxNaviBusinessHandler INSTANCE = new HdxNaviBusinessHandler();
    }
}
