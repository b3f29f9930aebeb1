/*
 * Answers navigation-tree queries by streaming a per-pid XML file through a SaxParserIcsNavi,
 * which is set up with a NaviXmlQueryDo and a Branch mode, and returning the string that parser
 * builds. Two copies of the pid XML can exist under the adapter's nav path. The regular copy is
 * located from the main root docId, docId and pid. The tmp copy is located from docId and pid
 * only, and parsePid can build it from the packaged map XML. Lookups by topic id or URL take two
 * full passes: the first finds a position, the second fetches the node at that position. I/O and
 * parse failures are caught here and turned into return values rather than thrown.
 */
package com.huawei.support.icscbb.hwics.common.navi.parse;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.hwics.common.navi.dto.NaviXmlQueryDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.QueryMetaAndFilterDto;
import com.huawei.support.icscbb.hwics.common.navi.util.IcsNaviUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

public class IcsNaviXmlDaoHandler {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviXmlDaoHandler.class);
    /**
     * 删除出版物的目录文件夹
     * @param icsLiteStorageAdapter icsLiteStorageAdapter
     * @param docId docId
     * @return boolean
     */
    public static boolean remove(IcsLiteStorageAdapter icsLiteStorageAdapter, String docId) {
        File docDir = FileUtils.getFile(IcsNaviUtil.getDocDirPath(docId, icsLiteStorageAdapter.getIcsNavPath()));
        // A missing directory counts as success; false comes back only when the directory exists
        // and delFileOrDir reports false. So a second remove for the same docId returns true, and
        // the success line is logged even when nothing was deleted.
        if (docDir.exists() && !IcsFileUtils.delFileOrDir(docDir, icsLiteStorageAdapter.getIcsNavPath())) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Delete navDir failed. docId: {0}", docId);
            return false;
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Delete navDir success. docId: {0}", docId);
        return true;
    }

    /**
     * get一个pid下所有的目录树 fordocs
     * @param icsLiteStorageAdapter icsLiteStorageAdapter
     * @param mainRootDocId mainRootDocId
     * @param docId docId
     * @param pid pid
     * @param queryMetaAndFilterDtos queryMetaAndFilterDtos
     * @return String
     */

    public static String getAll(IcsLiteStorageAdapter icsLiteStorageAdapter, String mainRootDocId,String docId, String pid, List<QueryMetaAndFilterDto> queryMetaAndFilterDtos) {
        // The query carries docId, pid and the caller's meta/filter list; mainRootDocId is used
        // only to locate the regular pid XML.
        SaxParserIcsNavi saxParserIcsNavi = new SaxParserIcsNavi(
                new NaviXmlQueryDo().setDocId(docId)
                        .setPidId(pid).setQueryMetaAndFilterDtos(
                        queryMetaAndFilterDtos), SaxParserIcsNavi.Branch.ALLNAVIS);
        return getTopicsBySax(icsLiteStorageAdapter, mainRootDocId,docId, pid,saxParserIcsNavi);
    }

    /**
     * Runs the same ALLNAVIS query as getAll but reads the tmp pid XML. It does not build that
     * file, so if the file is absent the open fails, the error is logged and "" is returned.
     */
    public static String getTmpNavWithQms(IcsLiteStorageAdapter icsLiteStorageAdapter,String docId, String pidId, List<QueryMetaAndFilterDto> queryMetaAndFilterDtos) {
        SaxParserIcsNavi saxParserIcsNavi = new SaxParserIcsNavi(
                new NaviXmlQueryDo().setDocId(docId).setPidId(pidId).setQueryMetaAndFilterDtos(queryMetaAndFilterDtos),
                SaxParserIcsNavi.Branch.
                ALLNAVIS);
        return getTmpTopicsBySax(icsLiteStorageAdapter,docId,pidId, saxParserIcsNavi);
    }
    /**
     * get一个pid下第一层的目录树
     * @param icsLiteStorageAdapter icsLiteStorageAdapter
     * @param mainRootDocId mainRootDocId
     * @param docId docId
     * @param pid pid
     * @return String
     */
    public static String getFirstFloor(IcsLiteStorageAdapter icsLiteStorageAdapter,String mainRootDocId,String docId, String pid) {
        // Reads the regular pid XML only; unlike getTmpFirstFloor it never falls back to the tmp
        // file or builds it.
        SaxParserIcsNavi saxParserIcsNavi = new SaxParserIcsNavi(docId, pid, SaxParserIcsNavi.Branch.FIRSTFLOOR);
        return getTopicsBySax(icsLiteStorageAdapter, mainRootDocId, docId,pid,saxParserIcsNavi);
    }
    /**
     * 通过sax解析文件中的topic
     * @param icsLiteStorageAdapter icsLiteStorageAdapter
     * @param mainRootDocId 要解析的文档
     * @param docId 要解析的文档
     * @param pid 要解析的pid
     * @param saxParserIcsNavi 解析类
     * @return 结果string
     */
    private static String getTopicsBySax(IcsLiteStorageAdapter icsLiteStorageAdapter, String mainRootDocId,String docId, String pid, SaxParserIcsNavi saxParserIcsNavi) {
        String rst;
        // Try-with-resources closes the stream once parsing ends, whether or not it succeeded;
        // getTopicStr is read only after a complete parse.
        try (InputStream is = getNewNaviXmlInputStream(icsLiteStorageAdapter, mainRootDocId,docId, pid)) {
            SAXParserUtils.parseXml(is, saxParserIcsNavi);
            rst = saxParserIcsNavi.getTopicStr();
        } catch (IOException | SAXException e) {
            // Any I/O or SAX failure returns the literal "3" in place of the topic string, with no
            // log written here. This includes a missing pid XML, since FileUtils.openInputStream
            // throws for a nonexistent file. Callers never see an exception.
            rst = "3";
        }
        return rst;
    }

    public static String getTmpFirstFloor(IcsLiteStorageAdapter icsLiteStorageAdapter,String docId,String pid, Map<String, String> rePaths) {
        // The tmp file is built on first use: when it is missing, parsePid creates it from the
        // package and then the same FIRSTFLOOR parse runs. If building fails, the later read fails
        // as well and "" is returned.
        if (isExistTmpFile(docId, pid)) {
            SaxParserIcsNavi saxParserIcsNavi = new SaxParserIcsNavi(docId,pid, SaxParserIcsNavi.Branch.FIRSTFLOOR);
            return getTmpTopicsBySax(icsLiteStorageAdapter, docId, pid, saxParserIcsNavi);
        } else {
            parsePid(docId, pid, rePaths);
            SaxParserIcsNavi saxParserIcsNavi = new SaxParserIcsNavi(docId, pid, SaxParserIcsNavi.Branch.FIRSTFLOOR);
            return getTmpTopicsBySax(icsLiteStorageAdapter, docId, pid, saxParserIcsNavi);
        }
    }

    /**
     * Builds the tmp pid XML for docId by streaming the map XML from the package at
     * rePaths.get(docId) through a SaxParserPid. That parser is given the tmp path, docId as the
     * root, the pid and the whole rePaths map. Failures are logged and swallowed, and the caller
     * goes on to read the tmp path regardless.
     */
    private static void parsePid(String docId,String pid, Map<String, String> rePaths) {

        // Example: pid "p1" gives the entry path resources/infocenter_service/map/p1.xml inside
        // the package.
        String xmlRelativePath = String.format(Locale.ENGLISH, "resources/infocenter_service/map/%s.xml", pid);
        try (InputStream is = ZipFilePool.getInputStream(rePaths.get(docId), xmlRelativePath)) {
            // A null stream is treated as an entry that was not found; the method returns after
            // logging without parsing or writing anything.
            if (is == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "DocId: {0}, {1}.xml is not found.", docId, xmlRelativePath);
                return;
            }
            // The tmp path here uses IcsLiteStorageAdapter.INSTANCE's nav path, as isExistTmpFile
            // does. getTmpNaviXmlInputStream reads through the passed adapter instead, so the
            // build, the check and the read agree only when both resolve the same nav path.
            SaxParserPid saxParser = new SaxParserPid(IcsNaviUtil.getTmpPidXmlPath(docId, pid, IcsLiteStorageAdapter.INSTANCE.getIcsNavPath()), 0)
                    .setIcsNaviTopicMetaDao(null).setRootDocId(docId).setPidId(pid).setPaths(rePaths).setLibPath(rePaths.get(docId));
            SAXParserUtils.parseXml(is, saxParser);
        } catch (IOException | SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Error parserXml docId: {0}, relativePath: {1}.xml.", e, docId, xmlRelativePath);
        }
    }

    /**
     * 通过sax解析文件中的topic
     * @param icsLiteStorageAdapter icsLiteStorageAdapter
     * @param docId 要解析的文档
     * @param pid 要解析的pid
     * @param saxParserIcsNavi 解析类
     * @return 结果string
     */
    private static String getTmpTopicsBySax(IcsLiteStorageAdapter icsLiteStorageAdapter,String docId, String pid, SaxParserIcsNavi saxParserIcsNavi) {
        // A failed read returns "" and is logged, whereas getTopicsBySax returns "3". Callers that
        // pick either path, such as getChilds, can therefore get either value for a failed read.
        String rst = "";
        try (InputStream is = getTmpNaviXmlInputStream(icsLiteStorageAdapter,docId, pid)) {
            SAXParserUtils.parseXml(is, saxParserIcsNavi);
            rst = saxParserIcsNavi.getTopicStr();
        } catch (IOException | SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Exception, when parse pid.xml, docId: {0}, pid: {1}", e,docId, pid);
        }
        return rst;
    }

    /**
     * Throws IOException when the tmp file does not exist; every caller catches it.
     */
    private static InputStream getTmpNaviXmlInputStream(IcsLiteStorageAdapter icsLiteStorageAdapter, String docId, String pid) throws IOException {
        return FileUtils.openInputStream(FileUtils.getFile(IcsNaviUtil.getTmpPidXmlPath(docId, pid, icsLiteStorageAdapter.getIcsNavPath())));
    }

    /**
     * First pass of a tmp lookup: parses the whole tmp file and returns the position the parser
     * recorded. It returns "" for a null parser or a failed parse.
     */
    private static String getTmpTopicPositionBySax(IcsLiteStorageAdapter icsLiteStorageAdapter, String docId, String pid,
                                                  SaxParserIcsNavi saxParserIcsNavi) {
        String rst = "";
        if (saxParserIcsNavi == null) {
            return rst;
        }
        boolean flag = parseTmpNav(icsLiteStorageAdapter, docId, pid, saxParserIcsNavi);
        if (flag) {
            rst = saxParserIcsNavi.getPostion();
        }
        return rst;
    }

    /**
     * Checks existence only, not content. getChilds, getByTopicUrl and getTmpFirstFloor use it to
     * choose between the tmp and the regular source.
     */
    private static boolean isExistTmpFile(String docId, String pidId) {
        String tmpPidXmlPath = IcsNaviUtil.getTmpPidXmlPath(docId, pidId, IcsLiteStorageAdapter.INSTANCE.getIcsNavPath());
        File file = FileUtils.getFile(tmpPidXmlPath);
        return file.exists();
    }

    /**
     * True means the file opened and parsed without exception; whether a match was found is left
     * to getPostion.
     */
    private static boolean parseTmpNav(IcsLiteStorageAdapter icsLiteStorageAdapter, String docId, String pid, SaxParserIcsNavi saxParserIcsNavi) {
        boolean rst = false;
        try (InputStream is = getTmpNaviXmlInputStream(icsLiteStorageAdapter, docId, pid)) {
            SAXParserUtils.parseXml(is, saxParserIcsNavi);
            rst = true;
        } catch (IOException | SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Exception, when parseTmpNav, docId: {0}, pidId: {1}", e, docId, pid);
        }
        return rst;
    }

    private static String getTopicPositionBySax(IcsLiteStorageAdapter icsLiteStorageAdapter,String mainRootDocId,String docId, String pid,
                                                SaxParserIcsNavi saxParserIcsNavi) {
        String rst = "";
        if (saxParserIcsNavi == null) {
            return rst;
        }
        // Regular-file counterpart of getTmpTopicPositionBySax: it returns "" for a null parser or
        // a failed parse, and otherwise whatever position the parser recorded.
        boolean flag = parseNav(icsLiteStorageAdapter, mainRootDocId,docId, pid,saxParserIcsNavi);
        if (flag) {
            rst = saxParserIcsNavi.getPostion();
        }
        return rst;
    }

    /**
     * 通过sax解析目录树的pid xml文件
     * @param icsLiteStorageAdapter icsLiteStorageAdapter
     * @param mainRootDocId 要解析的文档
     * @param docId 要解析的文档
     * @param pid 要解析的pid
     * @param saxParserIcsNavi 解析类
     * @return 是否解析成功
     */
    private static boolean parseNav(IcsLiteStorageAdapter icsLiteStorageAdapter,String mainRootDocId,String docId, String pid, SaxParserIcsNavi saxParserIcsNavi) {
        boolean rst = false;
        try(InputStream is = getNewNaviXmlInputStream(icsLiteStorageAdapter,mainRootDocId,docId,pid)) {
            SAXParserUtils.parseXml(is, saxParserIcsNavi);
            rst = true;
        } catch (IOException | SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Exception, when getNaviXmlDocument, docId: {0}", e, docId);
        }
        return rst;
    }

    /**
     * 获得一个pid xml文件的输入流
     * @param icsLiteStorageAdapter icsLiteStorageAdapter
     * @param mainRootDocId 要解析的文档
     * @param docId 要解析的文档
     * @param pid 要解析的pid
     * @return pid xml文件的输入流
     * @throws IOException IOException
     */
    private static InputStream getNewNaviXmlInputStream(IcsLiteStorageAdapter icsLiteStorageAdapter,String mainRootDocId,String docId, String pid) throws IOException {
        // The regular path depends on mainRootDocId as well as docId and pid; the tmp path uses
        // only docId and pid.
        return FileUtils.openInputStream(FileUtils.getFile(IcsNaviUtil.getPidXmlPath(mainRootDocId,docId, pid, icsLiteStorageAdapter.getIcsNavPath())));
    }

    /**
     * 获取当前层级的子层级
     * @param icsLiteStorageAdapter icsLiteStorageAdapter
     * @param rootDocId rootDocId
     * @param docId docId
     * @param pidId pidId
     * @param position position
     * @return String
     */
    public static String getChilds(IcsLiteStorageAdapter icsLiteStorageAdapter, String rootDocId, String docId, String pidId, String position) {
        // The GETCHILD query carries docId and position, and pidId only selects the file. The tmp
        // file is read when it exists; otherwise the regular file under rootDocId is read.
        SaxParserIcsNavi saxParserIcsNavi = new SaxParserIcsNavi(
                new NaviXmlQueryDo().setDocId(docId).setPosition(position), SaxParserIcsNavi.Branch.GETCHILD);
        if (isExistTmpFile(docId, pidId)) {
            return getTmpTopicsBySax(icsLiteStorageAdapter, docId, pidId, saxParserIcsNavi);
        }
        return getTopicsBySax(icsLiteStorageAdapter, rootDocId, docId, pidId, saxParserIcsNavi);
    }

    /**
     * getByTopicId
     * @param icsLiteStorageAdapter icsLiteStorageAdapter
     * @param rootDocId rootDocId
     * @param docId docId
     * @param pidId pidId
     * @param topicId topicId
     * @return String
     */
    public static String getByTopicId(IcsLiteStorageAdapter icsLiteStorageAdapter, String rootDocId, String docId, String pidId, String topicId) {
        // Two passes over the regular file: FINDBYID with the topic id records a position, and if
        // that position is some value P, GETBYPOSITION with P then fetches the node. The tmp file
        // is never consulted here; getTmpByTopicId is its tmp counterpart.
        SaxParserIcsNavi saxParserIcsNaviA = new SaxParserIcsNavi(
                new NaviXmlQueryDo().setDocId(docId).setTopicId(topicId), SaxParserIcsNavi.Branch.FINDBYID);
        String targetPostion = getTopicPositionBySax(icsLiteStorageAdapter, rootDocId, docId, pidId, saxParserIcsNaviA);
        // A blank position covers no match, a failed parse and a null parser alike; each returns
        // "" without running the second pass.
        if (StringUtils.isBlank(targetPostion)) {
            return "";
        }
        SaxParserIcsNavi saxParserIcsNaviB = new SaxParserIcsNavi(
                new NaviXmlQueryDo().setDocId(docId).setPosition(targetPostion), SaxParserIcsNavi.Branch.GETBYPOSITION);
        return getTopicsBySax(icsLiteStorageAdapter, rootDocId, docId, pidId, saxParserIcsNaviB);
    }

    /**
     * getByPosition
     * @param icsLiteStorageAdapter icsLiteStorageAdapter
     * @param rootDocId rootDocId
     * @param docId docId
     * @param pidId  pidId
     * @param position position
     * @return String
     */
    public static String getByPosition(IcsLiteStorageAdapter icsLiteStorageAdapter, String rootDocId, String docId, String pidId, String position) {
        // Runs a single pass when the caller already holds a position, skipping the FINDBYID
        // search.
        SaxParserIcsNavi saxParserIcsNavi = new SaxParserIcsNavi(
                new NaviXmlQueryDo().setDocId(docId).setPosition(position), SaxParserIcsNavi.Branch.GETBYPOSITION);
        return getTopicsBySax(icsLiteStorageAdapter, rootDocId, docId, pidId, saxParserIcsNavi);
    }

    /**
     * Runs the same two passes as getByTopicId, both over the tmp file. It does not build that
     * file, so a missing file yields "".
     */
    public static String getTmpByTopicId(IcsLiteStorageAdapter icsLiteStorageAdapter, String docId, String pidId, String topicId) {
        SaxParserIcsNavi saxParserIcsNaviA = new SaxParserIcsNavi(
                new NaviXmlQueryDo().setDocId(docId).setTopicId(topicId), SaxParserIcsNavi.Branch.FINDBYID);
        String targetPostion = getTmpTopicPositionBySax(icsLiteStorageAdapter, docId, pidId, saxParserIcsNaviA);
        if (StringUtils.isBlank(targetPostion)) {
            return "";
        }
        SaxParserIcsNavi saxParserIcsNaviB = new SaxParserIcsNavi(
                new NaviXmlQueryDo().setDocId(docId).setPosition(targetPostion), SaxParserIcsNavi.Branch.GETBYPOSITION);
        return getTmpTopicsBySax(icsLiteStorageAdapter, docId, pidId, saxParserIcsNaviB);
    }

    /**
     * getByTopicUrl
     * @param icsLiteStorageAdapter icsLiteStorageAdapter
     * @param mainRootDocId mainRootDocId
     * @param docId docId
     * @param pidId pidId
     * @param topicUrl topicUrl
     * @return String
     */
    public static String getByTopicUrl(IcsLiteStorageAdapter icsLiteStorageAdapter, String mainRootDocId, String docId,
                                       String pidId, String topicUrl) {
        // Unlike getByTopicId, the URL lookup checks for a tmp file first; if one exists it
        // delegates entirely to getTmpByTopicUrl and ignores mainRootDocId.
        if (isExistTmpFile(docId, pidId)) {
            return getTmpByTopicUrl(icsLiteStorageAdapter, docId, pidId, topicUrl);
        }
        SaxParserIcsNavi saxParserIcsNaviA = new SaxParserIcsNavi(
                new NaviXmlQueryDo().setDocId(docId).setTopicUrl(topicUrl), SaxParserIcsNavi.Branch.FINDBYURL);
        // First pass: FINDBYURL records where the URL occurs, and a blank result ends the lookup
        // with "".
        String targetPosition = getTopicPositionBySax(icsLiteStorageAdapter, mainRootDocId, docId, pidId, saxParserIcsNaviA);
        if (StringUtils.isBlank(targetPosition)) {
            return "";
        }
        SaxParserIcsNavi saxParserIcsNaviB = new SaxParserIcsNavi(
                new NaviXmlQueryDo().setDocId(docId).setPosition(targetPosition), SaxParserIcsNavi.Branch.GETBYPOSITION);
        return getTopicsBySax(icsLiteStorageAdapter, mainRootDocId, docId, pidId, saxParserIcsNaviB);
    }

    /**
     * Tmp-file variant that getByTopicUrl uses and that can also be called directly; the second
     * pass is built from docId and the found position only.
     */
    public static String getTmpByTopicUrl(IcsLiteStorageAdapter icsLiteStorageAdapter, String docId, String pidId, String topicUrl) {
        SaxParserIcsNavi saxParserIcsNaviA = new SaxParserIcsNavi(
                new NaviXmlQueryDo().setDocId(docId).setTopicUrl(topicUrl), SaxParserIcsNavi.Branch.FINDBYURL);
        String targetPosition = getTmpTopicPositionBySax(icsLiteStorageAdapter, docId, pidId, saxParserIcsNaviA);
        if (StringUtils.isBlank(targetPosition)) {
            return "";
        }
        SaxParserIcsNavi saxParserIcsNaviB = new SaxParserIcsNavi(
                new NaviXmlQueryDo().setDocId(docId).setPosition(targetPosition), SaxParserIcsNavi.Branch.GETBYPOSITION);
        return getTmpTopicsBySax(icsLiteStorageAdapter, docId, pidId, saxParserIcsNaviB);
    }
}
