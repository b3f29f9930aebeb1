package com.huawei.support.icscbb.hdx.common.navi.dao;

import com.huawei.support.icscbb.hdx.common.navi.constant.NaviHdxConstants;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviBaseDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviContentDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviExpandDo;
import com.huawei.support.icscbb.hdx.common.navi.parse.NavInit;
import com.huawei.support.icscbb.hdx.common.navi.parse.SaxInitNavi;
import com.huawei.support.icscbb.hdx.common.navi.parse.SaxParserHdxNavi;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.xml.EventListener;
import com.huawei.support.icscbb.util.xml.context.ParserContext;
import com.huawei.support.icscbb.util.xml.dom.XmlDom4jUtils;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icscbb.util.xml.sax.XmlSaxParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <航标服务>
 * 导航的操作类
 */
public class HdxNaviContentDaoHandler {
    /**
     * Entry name of the navigation file inside the document package at docPath. ZipFilePool
     * resolves the entry, so this path is relative to the package root.
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxNaviContentDaoHandler.class);
    private static final String NAVIPATH = "resources/navi.xml";

    /**
     * 获得navi.xml的输入流
     *
     * @param docPath 文档路径
     * @return InputStream
     * @throws IOException 异常
     */
    public static InputStream getNaviXmlInputStream(String docPath) throws IOException {
        // Same as the two-argument form with enableFastReturn false, so the stream comes back
        // unbuffered.
        return getNaviXmlInputStream(docPath, false);
    }
    
    /**
     * 获得navi.xml的输入流
     *
     * @param docPath          文档路径
     * @param enableFastReturn 是否开启保护
     * @return InputStream
     * @throws IOException 异常
     */
    public static InputStream getNaviXmlInputStream(String docPath, boolean enableFastReturn) throws IOException {
        // The caller owns the returned stream and must close it. When enableFastReturn is true the
        // stream is only wrapped in a BufferedInputStream; nothing else about reading changes.
        InputStream naviInputStream = ZipFilePool.getInputStream(docPath, NAVIPATH);
        return enableFastReturn ? new BufferedInputStream(naviInputStream) : naviInputStream;
    }
    
    /**
     * 获得文件目录下的navi.xml的输入流
     *
     * @param path 文档路径
     * @return InputStream
     * @throws IOException 异常
     */
    public static InputStream getNewNaviXmlInputStream(String path) throws IOException {
        return getNewNaviXmlInputStream(path, false);
    }

    /**
     * 获得文件目录下的navi.xml的输入流
     *
     * @param path 文档路径
     * @param enableFastReturn 是否开启保护
     * @return InputStream
     * @throws IOException 异常
     */
    public static InputStream getNewNaviXmlInputStream(String path, boolean enableFastReturn) throws IOException {
        // Reads a navi.xml already saved on disk, not one from the package.
        // FileUtils.openInputStream throws IOException when the file is missing, is a directory or
        // cannot be read.
        FileInputStream inputStream = FileUtils.openInputStream(FileUtils.getFile(path));
        return enableFastReturn ? new BufferedInputStream(inputStream) : inputStream;
    }

    /**
     * 获取navi.xml的dom
     *
     * @param docPath 文档路径
     * @return Document Document
     */
    public static Document getNaviXmlDocument(String docPath) {
        // Returns null instead of throwing when the stream is absent or the XML cannot be read or
        // parsed. The error is only logged, so every caller must check for null.
        Document dom = null;
        try (InputStream is = getNaviXmlInputStream(docPath)) {
            if (is == null) {
                return null;
            }
            dom = XmlDom4jUtils.getDocument(is);
        } catch (IOException | SAXException | DocumentException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Exception, when getNaviXmlDocument", e);
        }
        return dom;
    }

    /**
     * 通过导航库，获取导航的dom
     *
     * @param baseLib 导航库
     * @return Document Document
     */
    public static Document init(NaviBaseDo baseLib) {
        // Null when the base navi.xml cannot be loaded. NavInit.init runs only on a loaded
        // document, and its return value replaces the parsed one.
        Document dom = getNaviXmlDocument(baseLib.getDocPath());
        if (dom != null) {
            dom = NavInit.init(baseLib, dom);
        }
        return dom;
    }
    
    /**
     * patch库加载
     *
     * @param baseLib    基础库
     * @param patchLib   patch库
     * @param expandLibs 扩展库
     * @return 加载成功后的patch库的dom
     */
    public static Document initPatch(NaviBaseDo baseLib, NaviBaseDo patchLib, List<NaviExpandDo> expandLibs) {
        // A null patch document ends the load at once, and nothing from the base or the expansions
        // is applied.
        Document patchDom = getNaviXmlDocument(patchLib.getDocPath());
        if (patchDom == null) {
            return patchDom;
        }
        
        // Patch nodes are processed against the base before any expansion is merged. With a null
        // or empty expansion list the method returns here, so processExpandToPatch never runs.
        NavInit.processPatchNode("", baseLib, patchLib, patchDom.getRootElement());
        if (CollectionUtils.isEmpty(expandLibs)) {
            return patchDom;
        }
        for (NaviExpandDo expand : expandLibs) {
            // init returns null when an expansion's navi.xml cannot be loaded or parsed, and that
            // value is handed to NavInit.expand as it is.
            Document expandDom = init(expand);
            NavInit.expand(expand.getTargetTopicId(), expand.getTargetPosition(), patchDom, expandDom);
        }

        // Runs once, after every expansion has been merged into the patch document.
        NavInit.processExpandToPatch("", baseLib, patchLib, patchDom.getRootElement());
        return patchDom;
    }

    /**
     * 初始新增库和扩展包
     *
     * @param savePath   导航的保存地址
     * @param baseLib    基础库
     * @param expandLibs 扩展库
     * @return 新增库状态
     */
    public static int initAndExpand(String savePath, NaviBaseDo baseLib, List<NaviExpandDo> expandLibs) {
        // 10100001 is this class's failure status and 10100000 its success status.
        if (baseLib == null) {
            return NaviHdxConstants.NAVI_INIT_FAILED;
        }
        // Parses the base library's navi.xml; the handler receives the save path and the
        // expansions.
        return saxPaserNavi(baseLib.getDocPath(), new SaxInitNavi(savePath, baseLib, expandLibs));
    }

    /**
     * 通过sax方式，解析navi,生成目录结构
     *
     * @param docPath   文档路径
     * @param saxParser sax解析器
     * @return 生成导航的状态
     */
    private static int saxPaserNavi(String docPath, SaxInitNavi saxParser) {
        // Starts as failure and turns to success only when parseXml returns without an exception.
        // A missing stream or any IO or SAX error leaves 10100001.
        int resultCode = NaviHdxConstants.NAVI_INIT_FAILED;
        try (InputStream is = getNaviXmlInputStream(docPath)) {
            if (is == null) {
                CodeCCUtils.INSTANCE.debugLog(LOG, "Navi.xml is not found.");
                return resultCode;
            }
            SAXParserUtils.parseXml(is, saxParser);
            resultCode = NaviHdxConstants.NAVI_INIT_SUCCESS;
        } catch (IOException | SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Error parserXml navi.xml. docPath: {0}", e, docPath);
            resultCode = NaviHdxConstants.NAVI_INIT_FAILED;
        }
        return resultCode;
    }

    /**
     * 合并导航库
     *
     * @param savePath    导航的保存地址
     * @param baseLib     基础库
     * @param expandLibs  扩展库
     * @return 导航合并的状态
     */
    public static int update(String savePath, NaviBaseDo baseLib, List<NaviExpandDo> expandLibs) {
        // Alias of initAndExpand, with the same status codes.
        return initAndExpand(savePath, baseLib, expandLibs);
    }

    /**
     * 基于基础库和补丁库组装导航
     *
     * @param savePath   导航的保存地址
     * @param baseLib    基础库
     * @param patchLib   补丁库
     * @param expandLibs 扩展库
     * @return 导航合并的状态
     */
    public static int updatePatch(String savePath, NaviBaseDo baseLib, NaviBaseDo patchLib, List<NaviExpandDo> expandLibs) {
        if (baseLib == null || patchLib == null) {
            return NaviHdxConstants.NAVI_INIT_FAILED;
        }
        // Only the patch library's navi.xml is read here, although the handler is given both
        // libraries.
        return saxPaserNavi(patchLib.getDocPath(), new SaxInitNavi(savePath, baseLib, patchLib, expandLibs));
    }

    /**
     * 移除导航
     *
     * @param path 导航的保存路径
     * @return 删除状态 00成功
     */
    public static int remove(String path) {
        File naviFile = FileUtils.getFile(path);
        // A file that does not exist counts as removed and returns success. Only a failed delete
        // of an existing file returns 10100001.
        if (naviFile.exists() && !IcsFileUtils.delFile(path)) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "delete navifile failed. docId: {0}", path);
            return NaviHdxConstants.NAVI_INIT_FAILED;
        }
        CodeCCUtils.INSTANCE.debugLog(LOG, "Delete navifile success. docId: {0}", path);
        return NaviHdxConstants.NAVI_INIT_SUCCESS;
    }

    /**
     * 获取一级目录
     *
     * @param path 导航的保存路径
     * @return 目录结构
     */
    public static String getFirstFloor(String path) {
        return getFirstFloor(path, false);
    }

    /**
     * 获取一级目录
     *
     * @param path 导航的保存路径
     * @param enableFastReturn 是否开启保护
     * @return 目录结构
     */
    public static String getFirstFloor(String path, boolean enableFastReturn) {
        return getTopicsBySax(path, new SaxParserHdxNavi(SaxParserHdxNavi.Branch.FIRSTFLOOR), enableFastReturn);
    }

    /**
     * 通过sax转换parser为topics
     *
     * @param path   路径
     * @param parser parser逻辑
     * @return topics node
     */
    private static String getTopicsBySax(String path, SaxParserHdxNavi  parser, boolean enableFastReturn) {
        // Returns an empty string, not the parser's partial text, when parseNav reports failure.
        if (parseNav(path, parser, enableFastReturn) && parser != null) {
            return parser.getTopicStr();
        }
        return "";
    }

    /**
     * 通过parser获取目录节点位置
     *
     * @param path   路径
     * @param parser parser逻辑
     * @return topics node position 节点位置
     */
    private static String getTopicBySax(String path, SaxParserHdxNavi  parser, boolean enableFastReturn) {
        // Yields the position string of the matched topic, or an empty string when parsing fails.
        if (parseNav(path, parser, enableFastReturn) && parser != null) {
            return parser.getPosition();
        }
        return "";
    }

    /**
     * 通过sax解析navi
     *
     * @param path    路径
     * @param parser parser解析导航库
     * @return boolean
     */
    public static boolean parseNav(String path, DefaultHandler parser) {
        // Reads unbuffered; see the three-argument form for how early stops are treated.
        return parseNav(path, parser, false);
    }

    /**
     * 通过sax解析navi
     *
     * @param path    路径
     * @param parser parser解析导航库
     * @param enableFastReturn 是否开启保护
     * @return boolean
     */
    public static boolean parseNav(String path, DefaultHandler parser, boolean enableFastReturn) {
        boolean rst = false;
        try (InputStream is = getNewNaviXmlInputStream(path, enableFastReturn)) {
            if (is == null) {
                return rst;
            }
            SAXParserUtils.parseXml(is, parser);
            rst = true;
        } catch (IOException | SAXException e) {
            // A handler may stop the parse by throwing with the message exactly "10100002". This
            // counts as success, so whatever the handler gathered up to that point is used.
            if (Strings.CS.equals(NaviHdxConstants.NAVI_PARSER_END, e.getMessage())) {
                return true;
            }
            CodeCCUtils.INSTANCE.infoLog(LOG, "Exception, when parseNav.", e);
        }
        return rst;
    }

    /**
     * 根据TopicId获取目录结构
     *
     * @param topicId  目录id
     * @param path     路径
     * @return 树节点
     */
    public static String getByTopicId(String topicId, String path) {
        return getByTopicId(topicId, path, false);
    }

    /**
     * 根据TopicId获取目录结构
     *
     * @param topicId  目录id
     * @param path     路径
     * @param enableFastReturn 是否开启保护
     * @return 树节点
     */
    public static String getByTopicId(String topicId, String path, boolean enableFastReturn) {
        return getTopicsByField(SaxParserHdxNavi.Branch.FINDBYID, NaviContentDo.builder().topicId(topicId).build(), path, enableFastReturn);
    }

    /**
     * 根据TopicId忽略大小写获取目录结构
     *
     * @param topicId  目录id
     * @param path     路径
     * @return 树节点
     */
    public static String getByTopicIdIgnoreCase(String topicId, String path) {
        return getByTopicIdIgnoreCase(topicId, path, false);
    }

    /**
     * 根据TopicId忽略大小写获取目录结构
     *
     * @param topicId  目录id
     * @param path     路径
     * @param enableFastReturn 是否开启保护
     * @return 树节点
     */
    public static String getByTopicIdIgnoreCase(String topicId, String path, boolean enableFastReturn) {
        return getTopicsByField(SaxParserHdxNavi.Branch.FINDBYIDIGNORECASE, NaviContentDo.builder().topicId(topicId).build(), path, enableFastReturn);
    }

    /**
     * 根据topicUrl查询目录
     *
     * @param topicUrl 文档路径
     * @param path     路径
     * @return 树节点
     */
    public static String getByTopicUrl(String topicUrl, String path) {
        return getByTopicUrl(topicUrl, path, false);
    }

    /**
     * 根据topicUrl查询目录
     *
     * @param topicUrl 文档路径
     * @param path     路径
     * @param enableFastReturn 是否开启保护
     * @return 树节点
     */
    public static String getByTopicUrl(String topicUrl, String path, boolean enableFastReturn) {
        return getTopicsByField(SaxParserHdxNavi.Branch.FINDBYURL, NaviContentDo.builder().topicUrl(topicUrl).build(), path, enableFastReturn);
    }

    /**
     * 根据文档所在pdf页码，查询目录
     *
     * @param pageNum 页码
     * @param path    路径
     * @return 树节点
     */
    public static String getByPageNum(String pageNum, String path) {
        return getByPageNum(pageNum, path, false);
    }

    /**
     * 根据文档所在pdf页码，查询目录
     *
     * @param pageNum 页码
     * @param path    路径
     * @param enableFastReturn 是否开启保护
     * @return 树节点
     */
    public static String getByPageNum(String pageNum, String path, boolean enableFastReturn) {
        return getTopicsByField(SaxParserHdxNavi.Branch.FINDBYPAGENUM, NaviContentDo.builder().pageNum(pageNum).build(), path, enableFastReturn);
    }

    /**
     * 根据位置获得子目录结构
     *
     * @param position 位置
     * @param path     路径
     * @return 节点
     */
    public static String getChilds(String position, String path) {
        return getChilds(position, path, false);
    }

    /**
     * 根据位置获得子目录结构
     *
     * @param position 位置
     * @param path     路径
     * @param enableFastReturn 是否开启保护
     * @return 节点
     */
    public static String getChilds(String position, String path, boolean enableFastReturn) {
        // enableFastReturn goes both to the parser and to the stream buffering.
        return getTopicsBySax(path, new SaxParserHdxNavi(NaviContentDo.builder().position(position).build(),
                    SaxParserHdxNavi.Branch.GETCHILD, enableFastReturn), enableFastReturn);
    }

    /**
     * 获得所有topic，用于全量导航
     *
     * @param path 路径
     * @return 节点
     */
    public static String getAllNavi(String path) {
        return getAllNavi(path, false);
    }

    /**
     * 获得所有topic，用于全量导航
     *
     * @param path 路径
     * @param enableFastReturn 是否开启保护
     * @return 节点
     */
    public static String getAllNavi(String path, boolean enableFastReturn) {
        return getTopicsBySax(path, new SaxParserHdxNavi(SaxParserHdxNavi.Branch.ALLNAVI), enableFastReturn);
    }

    /**
     * 根据位置，查询同一层级的上下节点
     *
     * @param position 位置
     * @param path     路径
     * @return 上一个节点和下一个节点的名字
     */
    public static Map<String, String> getUpDownName(String position, String path) {
        NaviContentDo naviContentDo = NaviContentDo.builder().position(position).build();
        // On a failed parse the map is empty. Otherwise it always holds the keys preName and
        // nextName, with whatever values the parser returns.
        Map<String, String> nodeNameMap = new HashMap<>();
        SaxParserHdxNavi parser = new SaxParserHdxNavi(naviContentDo, SaxParserHdxNavi.Branch.GETUPDOWNNAME);
        if (!parseNav(path, parser)) {
            return nodeNameMap;
        }
        nodeNameMap.put("preName", parser.getPreName());
        nodeNameMap.put("nextName", parser.getNextName());
        return nodeNameMap;
    }

    /**
     * 获取节点总数
     *
     * @param path 路径
     * @return 数量
     */
    public static int getTotal(String path) {
        // Zero when parsing fails.
        int total = 0;
        SaxParserHdxNavi parser = new SaxParserHdxNavi(SaxParserHdxNavi.Branch.GETTOTAL);
        if (!parseNav(path, parser)) {
            return total;
        }
        return parser.getTotal();
    }

    /**
     * 通过url获取树节点
     *
     * @param path    文件存放路径
     * @param topicUrl 文档url
     * @param libId  导航所在逻辑库
     * @param libv   导航逻辑库所在版本
     * @return 树节点
     */
    public static String getTreeByTopicUrlWithLib(String path, String topicUrl, String libId, String libv) {
        return getTreeByTopicUrlWithLib(path, topicUrl, libId, libv, false);
    }

    /**
     * 通过url获取树节点
     *
     * @param path    文件存放路径
     * @param topicUrl 文档url
     * @param libId  导航所在逻辑库
     * @param libv   导航逻辑库所在版本
     * @param enableFastReturn 是否开启保护
     * @return 树节点
     */
    public static String getTreeByTopicUrlWithLib(String path, String topicUrl, String libId, String libv, boolean enableFastReturn) {
        return getTopicsByField(SaxParserHdxNavi.Branch.FINDSPECIFYBYURL,
                NaviContentDo.builder().topicUrl(topicUrl).libId(libId).libv(libv).build(), path, enableFastReturn);
    }

    /**
     * 查找目录
     * @param naviXmlPath 导航路径
     * @param naviPositions 查询参数
     * @return 目录实体
     */
    public static List<NaviContentDo> getNaviByPosition(String naviXmlPath, String naviPositions) {
        HdxNaviHandler hdxNaviHandler = new HdxNaviHandler(naviPositions);
        if (parseXml(hdxNaviHandler, naviXmlPath)) {
            // On failure an immutable empty list is returned, so callers must not add to it.
            return hdxNaviHandler.getNaviContentDoList();
        }
        return Collections.emptyList();
    }

    /**
     * 查找目录数量
     * @param naviXmlPath 导航目录
     * @param naviPositions 查询参数
     * @return 目录数量
     */
    public static int getCountByPosition(String naviXmlPath, String naviPositions) {
        HdxNaviCountHandler hdxNaviCountHandler = new HdxNaviCountHandler(naviPositions);
        if (parseXml(hdxNaviCountHandler, naviXmlPath)) {
            return hdxNaviCountHandler.getCount();
        }
        return 0;
    }

    /**
     * 使用sax解析导航目录
     *
     * @param eventListener sax监听类
     * @param naviXmlPath 导航目录
     * @return 是否解析成功
     */
    private static boolean parseXml(EventListener eventListener, String naviXmlPath) {
        // A fresh ParserContext per call keeps handler state apart between parses. Unlike
        // parseNav, any exception here means failure; there is no early-stop message.
        XmlSaxParser xmlSaxParser = new XmlSaxParser(eventListener, new ParserContext());
        try (FileInputStream fileInputStream = FileUtils.openInputStream(FileUtils.getFile(naviXmlPath))){
            SAXParserUtils.parseXml(fileInputStream, xmlSaxParser);
            return true;
        } catch (SAXException|IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Navi Parse fail.", e);
        }
        return false;
    }

    /**
     * 获取直属上级目录
     *
     * @param position 节点位置
     * @param path     路径
     * @param enableFastReturn 是否开启保护
     * @return 目录节点
     */
    private static String getParents(String position, String path, boolean enableFastReturn) {
        return getTopicsBySax(path, new SaxParserHdxNavi(NaviContentDo.builder().position(position).build(),
                SaxParserHdxNavi.Branch.GETBYPOSITION, enableFastReturn), enableFastReturn);
    }

    /**
     * 通过strForId，idIgnoreCase，docUrl，获取topics
     *
     * @param branch    导航分支
     * @param naviContent 目录实体
     * @param naviPath  目录地址
     * @param enableFastReturn 是否开启保护
     * @return 目录节点
     */
    private static String getTopicsByField(SaxParserHdxNavi.Branch branch, NaviContentDo naviContent, String naviPath, boolean enableFastReturn) {
        // Makes two full SAX passes over the same file. The first finds the position of the topic
        // matching the given field, and the second builds the topic tree for that position. A
        // blank position means no match, so an empty string is returned.
        String targetPosition = getTopicBySax(naviPath, new SaxParserHdxNavi(naviContent, branch, enableFastReturn), enableFastReturn);
        if (StringUtils.isBlank(targetPosition)) {
            return "";
        }
        return getParents(targetPosition, naviPath, enableFastReturn);
    }
}
