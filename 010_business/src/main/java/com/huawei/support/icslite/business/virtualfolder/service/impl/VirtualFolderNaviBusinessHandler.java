/*
 * Serves and maintains per-folder navigation trees. It reads the stored tree content by docId and
 * compares each returned level with the files actually on disk. Any folder whose tree no longer
 * matches is handed to the VfNaviUpdateHandler queue to be rebuilt. The stored tree location is
 * always NAVI_SAVE_PATH_TEMPLATE formatted with the docId. Read methods parse its JSON into
 * NaviResponseDto lists, while file counting and the whole-folder comparison parse it as XML
 * through SaxVirtualFolderNavi. A periodic pass, checkAndUpdateVfNavi, generates missing trees,
 * deletes trees of folders with no supported files, and queues the rest when their file sets
 * differ.
 */
package com.huawei.support.icslite.business.virtualfolder.service.impl;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.hdx.common.navi.dao.HdxNaviContentDaoHandler;
import com.huawei.support.icscbb.hdx.common.navi.service.impl.NaviContentServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icslite.business.index.serviceimpl.VfIndexBusinessHandler;
import com.huawei.support.icslite.business.virtualfolder.constant.VirtualFolderNaviConstants;
import com.huawei.support.icslite.business.virtualfolder.dto.NaviResponseDto;
import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;
import com.huawei.support.icslite.business.virtualfolder.handler.SaxVirtualFolderNavi;
import com.huawei.support.icslite.business.virtualfolder.handler.VfNaviGenerateHandler;
import com.huawei.support.icslite.business.virtualfolder.handler.VfNaviUpdateHandler;
import com.huawei.support.icslite.business.virtualfolder.service.VirtualFolderNaviBusiness;
import com.huawei.support.icslite.business.virtualfolder.util.VirtualFolderUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.xml.sax.SAXException;

/**
 * VirtualFolder导航树相关实现类
 */
public class VirtualFolderNaviBusinessHandler implements VirtualFolderNaviBusiness {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(VirtualFolderNaviBusinessHandler.class);

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static VirtualFolderNaviBusinessHandler getInstance() {
        // Holder-class idiom: the instance is created the first time this is called, and the JVM's
        // class initialisation makes that creation happen once even under concurrent calls.
        return VirtualFolderNaviBusinessHolderHandler.INSTANCE;
    }

    /**
     * Lists the supported files that sit beside the given topic on disk, in the same relative,
     * XML-attribute-encoded form as the tree's topic URLs, so the two sets can be compared with
     * equals.
     */
    private static Set<String> getSonFileRelativePaths(String topicAbsoluteUrl, int pathDepthLevel,
            String vfRootPath) {
        File[] files = FileUtils.getFile(topicAbsoluteUrl).getParentFile()
            .listFiles(file -> VirtualFolderUtils.isSupportedTopic(file, pathDepthLevel));
        // A missing or unreadable parent directory (null listing) and an empty one both give an
        // empty set, which will not equal a non-empty tree level.
        if (ArrayUtils.isEmpty(files)) {
            return new HashSet<>();
        }
        // Cutting vfRootPath.length() characters off the canonical path yields the path relative
        // to the folder root; this assumes the canonical path begins with the stored root path.
        return Arrays.stream(files).map(file -> VirtualFolderUtils.encodeForXmlAttr(StringUtils.substring(
            IcsFileUtils.getCanonicalPath(file), vfRootPath.length()))).collect(Collectors.toSet());
    }

    @Override
    public boolean generateNavi(String docId, String rootDirectoryPath, String type) {
        return new VfNaviGenerateHandler(docId, rootDirectoryPath, type).generateNavi();
    }

    @Override
    public String getNavi(String docId, String position) {
        // The returned level is always re-serialised and returned, even when the check below
        // queues a rebuild, so callers may get stale content once.
        String naviStr = NaviContentServiceHandler.getInstance().getSublist(position,
            String.format(Locale.ENGLISH, VirtualFolderNaviConstants.NAVI_SAVE_PATH_TEMPLATE, docId));
        List<NaviResponseDto> naviResponses = JSON.parseArray(naviStr, NaviResponseDto.class);
        checkVfNaviAndUpDate(docId, naviResponses);
        return JSON.toJSONString(naviResponses);
    }

    private void checkVfNaviAndUpDate(String docId, List<NaviResponseDto> naviResponses) {
        if (!checkVfNaviAndVfDirSame(docId, naviResponses)) {
            VfNaviUpdateHandler.getInstance().queueAdd(docId);
        }
    }

    /**
     * Walks from the given tree position up to the root, checking each level, and stops at the
     * first level that differs from disk after queueing one rebuild; e.g. position "1.3.2" checks
     * "1.3.2", then "1.3", then "1", then "" (the whole root list).
     */
    private void checkVfNaviAndUpDate(String docId, String position) {
        // A blank position means the root, which is read with get instead of getSublist and ends
        // the recursion.
        if (StringUtils.isBlank(position)) {
            checkVfNaviAndUpDate(docId,
                JSON.parseArray(NaviContentServiceHandler.getInstance()
                    .get(String.format(Locale.ENGLISH, VirtualFolderNaviConstants.NAVI_SAVE_PATH_TEMPLATE, docId)),
                    NaviResponseDto.class));
            return;
        }
        String naviStr = NaviContentServiceHandler.getInstance().getSublist(position,
            String.format(Locale.ENGLISH, VirtualFolderNaviConstants.NAVI_SAVE_PATH_TEMPLATE, docId));
        List<NaviResponseDto> naviResponses = JSON.parseArray(naviStr, NaviResponseDto.class);
        if (!checkVfNaviAndVfDirSame(docId, naviResponses)) {
            VfNaviUpdateHandler.getInstance().queueAdd(docId);
            return;
        }
        String parentPosition = "";
        // A position with no dot is a top-level node, so its parent is the root (empty string).
        if (position.contains(".")) {
            parentPosition = position.substring(0, position.lastIndexOf("."));
        }
        checkVfNaviAndUpDate(docId, parentPosition);
    }

    /**
     * Returns false (rebuild needed) for an empty or null level, but true when the folder record
     * cannot be found, so an unknown docId never queues a rebuild.
     */
    private boolean checkVfNaviAndVfDirSame(String docId, List<NaviResponseDto> naviResponses) {
        if (CollectionUtils.isEmpty(naviResponses)) {
            CodeCCUtils.INSTANCE.infoLog(log, "CheckVfNaviAndVfDirDifferent naviResponses is empty, docId is : {0}",
                docId);
            return false;
        }
        VirtualFolderDto virtualFolderDto = VirtualFolderBusinessHandler.getInstance().getVfByDocId(docId);
        if (Objects.isNull(virtualFolderDto)) {
            CodeCCUtils.INSTANCE.errorLog(log, "CheckVfNaviAndVfDirDifferent virtualFolderDto is null, docId is : {0}",
                docId);

            return true;
        }
        Set<String> sonNodePaths = naviResponses.stream().map(naviResponseDto -> VirtualFolderUtils.encodeForXmlAttr(
                naviResponseDto.getTopicUrl())).collect(Collectors.toSet());
        String vfRootPath = virtualFolderDto.getPath();
        // The first node stands for the whole level: its parent directory is listed, assuming all
        // nodes of one level share that directory.
        String topicRelativeUrl = naviResponses.get(0).getTopicUrl();
        String topicAbsoluteUrl = vfRootPath + topicRelativeUrl;
        // The depth is the number of backslash-separated pieces of the relative URL, e.g.
        // a\b\c.docx gives 3; it is passed to isSupportedTopic to filter the sibling files.
        int pathDepthLevel = topicRelativeUrl.split("\\\\").length;
        return getSonFileRelativePaths(topicAbsoluteUrl, pathDepthLevel, vfRootPath).equals(sonNodePaths);
    }

    @Override
    public String getInitNavis(String docId, String topicId) {
        String initNavis = "";
        String naviPath = String.format(Locale.ENGLISH, VirtualFolderNaviConstants.NAVI_SAVE_PATH_TEMPLATE, docId);
        // With a topicId the tree is first read around that topic; if that gives nothing, the full
        // tree is read instead.
        if (StringUtils.isNotBlank(topicId)) {
            initNavis = NaviContentServiceHandler.getInstance().getByTopicId(topicId, naviPath);
        }
        if (StringUtils.isBlank(initNavis)) {
            initNavis = NaviContentServiceHandler.getInstance().get(naviPath);
        }
        List<NaviResponseDto> naviResponses = JSON.parseArray(initNavis, NaviResponseDto.class);
        // Without a topicId only the root level is checked; a null parse result also reaches here
        // and is treated as empty, so it is queued.
        if (StringUtils.isBlank(topicId)) {
            checkVfNaviAndUpDate(docId, naviResponses);
        }
        // Unparseable or empty content gives a null list, which always queues a rebuild.
        if (Objects.isNull(naviResponses)) {
            VfNaviUpdateHandler.getInstance().queueAdd(docId);
        }
        if (Objects.nonNull(naviResponses) && StringUtils.isNotBlank(topicId)) {
            // The upward check starts from the parent position of the node matching topicId; if no
            // node matches, an empty dto supplies that position.
            checkVfNaviAndUpDate(docId, naviResponses.stream().filter(naviResponseDto ->
                    StringUtils.equals(naviResponseDto.getTopicId(), topicId)).findFirst().orElse(new NaviResponseDto())
                .getParentPosition());
        }
        return JSON.toJSONString(naviResponses);
    }

    @Override
    public int getFilesSumNum(String docId) {
        SaxVirtualFolderNavi saxParser = new SaxVirtualFolderNavi(SaxVirtualFolderNavi.Branch.GET_FILES_SUM_NUM);
        // Returns 0 when the tree file cannot be opened or parsed, so a failure looks like an
        // empty folder.
        return parseNavi(docId, saxParser) ? saxParser.getFilesSumNum() : 0;
    }

    private boolean parseNavi(String docId, SaxVirtualFolderNavi saxParser) {
        String naviPath = String.format(Locale.ENGLISH, VirtualFolderNaviConstants.NAVI_SAVE_PATH_TEMPLATE, docId);
        // The stream is closed by try-with-resources; the SAX handler gathers its results while
        // parsing, so they are only valid when this returns true.
        try (InputStream naviXmlInputStream = HdxNaviContentDaoHandler.getNewNaviXmlInputStream(naviPath)) {
            SAXParserUtils.parseXml(naviXmlInputStream, saxParser);
            return true;
        } catch (IOException | SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "{0} : parseNavi exception", e, naviPath);
        }
        return false;
    }

    @Override
    public void increaseOtherDirectoryNavi(String downLoadTaskId) {
        VfNaviUpdateHandler.getInstance().addOtherDirNaviTask(downLoadTaskId);
    }

    @Override
    public void checkAndUpdateVfNavi() {
        VirtualFolderBusinessHandler.getInstance().getAllVfs().forEach(virtualFolderDto -> {
            // Only successes are logged here; failures are logged inside the per-folder check.
            if (checkAndUpdateVfNavi(virtualFolderDto)) {
                CodeCCUtils.INSTANCE.infoLog(log, "{0} : CheckAndUpdateVfNavi success", virtualFolderDto.getPath());
            }
        });
    }

    /**
     * Returns false only when a missing tree cannot be generated; deleting, matching and queueing
     * all return true, whether or not the delete or the later rebuild succeeds.
     */
    private boolean checkAndUpdateVfNavi(VirtualFolderDto virtualFolderDto) {
        String docId = virtualFolderDto.getDocId();
        String naviPath = String.format(Locale.ENGLISH, VirtualFolderNaviConstants.NAVI_SAVE_PATH_TEMPLATE, docId);
        if (!FileUtils.getFile(naviPath).exists()) {
            // A missing tree is built synchronously rather than queued, and the folder's index is
            // refreshed only after that build succeeds.
            boolean isSuccess = generateNavi(docId, virtualFolderDto.getPath(),
                VirtualFolderNaviConstants.VF_NAVI_CREATE_TYPE);
            if (!isSuccess) {
                CodeCCUtils.INSTANCE.errorLog(log,
                    "{0} : CheckAndUpdateVfNavi generateNavi fail when vfNavi not exists", naviPath);
                return false;
            }
            VfIndexBusinessHandler.getInstance().updateIndex(docId);
            return true;
        }
        // 判断当前文件夹中的文件和对应导航树上的文件是否一致
        Set<String> allFilesInVf = getAllFilesInVf(virtualFolderDto.getPath());
        // A folder with no supported files gets no tree at all, so any existing tree file is
        // removed.
        if (CollectionUtils.isEmpty(allFilesInVf)) {
            deleteVfNavi(docId);
            CodeCCUtils.INSTANCE.infoLog(log, "{0} : CheckAndUpdateVfNavi not support navi", virtualFolderDto.getPath());
            return true;
        }

        // If the tree cannot be parsed this set is empty, which differs from the non-empty disk
        // set and therefore queues a rebuild.
        Set<String> allFilesInVfNavi = getAllFilesInVfNavi(docId);
        boolean isSame = allFilesInVf.equals(allFilesInVfNavi);
        if (isSame) {
            return true;
        }
        VfNaviUpdateHandler.getInstance().queueAdd(docId);
        return true;
    }

    @Override
    public boolean deleteVfNavi(String docId) {
        String vfNaviPath = String.format(Locale.ENGLISH, VirtualFolderNaviConstants.NAVI_SAVE_PATH_TEMPLATE, docId);
        File file = FileUtils.getFile(vfNaviPath);
        // An absent file counts as deleted, so repeated calls return true.
        if (!file.exists()) {
            return true;
        }
        boolean isDelete = FileUtils.deleteQuietly(file);
        if (!isDelete) {
            CodeCCUtils.INSTANCE.errorLog(log, "{0} : DeleteVfNavi fail", vfNaviPath);
        }
        return isDelete;
    }

    private Set<String> getAllFilesInVfNavi(String docId) {
        SaxVirtualFolderNavi saxParser = new SaxVirtualFolderNavi(SaxVirtualFolderNavi.Branch.GET_ALL_FILES);
        return parseNavi(docId, saxParser) ? saxParser.getAllFiles() : new HashSet<>();
    }

    private Set<String> getAllFilesInVf(String vfPath) {
        // Uses the same file-selection rules as tree generation, so both sides of the comparison
        // list files in the same way.
        return new VfNaviGenerateHandler().getAllFilesInVf(vfPath);
    }

    private static class VirtualFolderNaviBusinessHolderHandler {
        private static final VirtualFolderNaviBusinessHandler INSTANCE = new VirtualFolderNaviBusinessHandler();
    }
}
