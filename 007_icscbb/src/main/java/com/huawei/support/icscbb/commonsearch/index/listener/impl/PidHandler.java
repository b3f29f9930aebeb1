/*
 * Flattens a pid map file, resources/infocenter_service/map/<curPid>.xml inside the zip at the
 * context's path, into topic lines written to savePath. invoke and invokeAfter keep pathStack of
 * sibling positions and topicPath of names, so each line carries a dotted position such as 2.1 and
 * a ">"-joined name chain. A topic with pid_id is not emitted; processRefPid resolves the
 * referenced pid, flushes the buffer and parses that map with a nested PidHandler sharing both
 * stacks, then takes back its currentIndex so numbering continues. Each line's inc flag depends on
 * topicMetaHandler and on relation library settings. The chained setters for pidMetaHandler,
 * topicMetaHandler and hwIcsLibDo must be used before createNewPid, because getIncFlag and
 * processRefPid dereference them.
 */
package com.huawei.support.icscbb.commonsearch.index.listener.impl;

import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsRelationDo;
import com.huawei.support.icscbb.commonsearch.index.entity.MetaExtDo;
import com.huawei.support.icscbb.commonsearch.index.util.IndexFileUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.xml.EventListener;
import com.huawei.support.icscbb.util.xml.context.ParserContext;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icscbb.util.xml.sax.XmlSaxParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Stack;

import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.text.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 用于抓取pid下的内容
 *
 */
@Accessors(chain = true)
@Setter
@NoArgsConstructor
public class PidHandler implements EventListener {
    /**
     * 公共日志工具
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(PidHandler.class);

    /**
     * References are followed only while the context's layer is below 5; each nested parse
     * receives layer + 1.
     */
    private static final int PID_REF_MAX_LEVEL = 5;
    private static final String PID_ROOT_PATH = "resources/infocenter_service/map/%s.xml";
    /**
     * Only inc is numeric (%d); the other ten values are strings, and only name, path and
     * intergrationid are XML-escaped before formatting.
     */
    private static final String TOPIC_NODE_TEMPLATE = "<topic name=\"%s\" id=\"%s\" pid=\"%s\" docId=\"%s\" refDocId=\"%s\" parentDocIds=\"%s\" "
            + "position=\"%s\" path=\"%s\" inc=\"%d\" intergrationid=\"%s\" projectid=\"%s\"></topic>" + System.lineSeparator();

    /**
     * Flushed at the end of createNewPid and before each followed reference, so output order is
     * lines before the reference, then the referenced file's lines, then the remaining lines.
     */
    private final StringBuilder stringBuilder = new StringBuilder(1000);
    private PidMetaHandler pidMetaHandler;
    private TopicMetaHandler topicMetaHandler;
    private HwIcsLibDo hwIcsLibDo;

    /**
     * 节点位置索引栈
     */
    private Stack<Integer> pathStack = new Stack<>();

    /**
     * topic名字链
     */
    private Stack<String> topicPath = new Stack<>();

    /**
     * 当前索引值,+1得到下一个索引值
     */
    private int currentIndex = 1;

    /**
     * 创建新的pid
     *
     * @param parserContext 解析器上下文
     */
    public void createNewPid(ParserContext parserContext) {
        // Example: curPid "P100" resolves to resources/infocenter_service/map/P100.xml.
        String pIdRelativePath =
                String.format(
                    PID_ROOT_PATH,
                    parserContext.getStringValue("curPid"));
        try (InputStream inputStream =
                ZipFilePool.getInputStream(parserContext.getStringValue("path"), pIdRelativePath)) {
            // A missing map file writes nothing and leaves currentIndex as it was, so a parent
            // continues numbering unchanged.
            if (inputStream == null) {
                return;
            }
            // The same context serves parsing and invoke, which reads parentPid, docId, refDocId,
            // parentDocIds, inc, intergrationid and projectid from it.
            XmlSaxParser xmlSaxParser = new XmlSaxParser(this, parserContext);
            SAXParserUtils.parseXml(inputStream, xmlSaxParser);
            // 归集完所有topic后写入
            IndexFileUtils.write(
                parserContext.getStringValue("savePath"), stringBuilder.toString(), true);
        } catch (SAXException | IOException e) {
            // On an error the final write is skipped, so lines still in this handler's builder are
            // not written by this call.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Create new pid error.", e);
        }
    }

    /**
     * 针对每个节点
     *
     * @param name          节点名称
     * @param attributes    数据赋予属性
     * @param parserContext 解析上下文
     */
    @Override
    public void invoke(String name, Attributes attributes, ParserContext parserContext) {
        // Only topic elements are numbered; invokeAfter ignores other names as well.
        if (!"topic".equals(name)) {
            return;
        }
        // 判断是否有pid_id引用的文件
        String refPid = attributes.getValue("pid_id");
        // Trace: with currentIndex 1, topic A pushes 1 and gets position "1", then currentIndex
        // resets to 1; its child pushes 1 and gets "1.1"; closing the child pops 1 and sets
        // currentIndex to 2; closing A pops 1 and sets 2, so the next root topic gets "2".
        if (StringUtils.isBlank(refPid)) {
            // 入栈当前索引
            pathStack.push(currentIndex);
            String topicName = attributes.getValue("name");
            topicPath.push(topicName);
            String topicId = attributes.getValue("id");
            // 拼接当前节点信息
            String topicNode =
                    String.format(
                            Locale.ROOT,
                            TOPIC_NODE_TEMPLATE,
                            StringEscapeUtils.escapeXml10(topicName),
                            topicId,
                            parserContext.getStringValue("parentPid"),
                            parserContext.getStringValue("docId"),
                            parserContext.getStringValue("refDocId"),
                            parserContext.getStringValue("parentDocIds"),
                            StringUtils.join(pathStack.toArray(), "."),
                            StringEscapeUtils.escapeXml10(StringUtils.join(topicPath.toArray(), ">")),
                            getIncFlag(parserContext, topicId),
                            StringEscapeUtils.escapeXml10(parserContext.getStringValue("intergrationid")),
                            parserContext.getStringValue("projectid"));
            stringBuilder.append(topicNode);

            // 下个节点重置为1
            currentIndex = 1;
            return;
        }

        // 当有pid_id引用时，处理逻辑
        processRefPid(refPid, attributes.getValue("intergrationid"), attributes.getValue("projectid"),
                parserContext);
        // 有pid_id引用时,默认索引为-1
        pathStack.push(-1);
        // Pushed after processRefPid returns, so the referenced file's topics sit at this
        // element's depth as siblings continuing currentIndex; child topics of this element would
        // carry these -1 entries in their position and path.
        topicPath.push("-1");
    }

    /**
     * Returns 1 when the topic id is unknown to topicMetaHandler under the main library's docId,
     * even inside a nested parse; otherwise the context's inc value.
     */
    private int getIncFlag(ParserContext parserContext, String topicId) {
        if (topicMetaHandler.query(hwIcsLibDo.getDocId(), topicId) == null) {
            return 1;
        }

        return parserContext.getIntValue("inc");
    }

    /**
     * 拼接当前结束的节点信息
     *
     * @param name          节点名称
     * @param parserContext 解析上下文
     */
    @Override
    public void invokeAfter(String name, ParserContext parserContext) {
        // Every topic start pushed one entry on each stack, so each closing topic pops exactly one
        // from each.
        if (!Strings.CS.equals("topic", name)) {
            return;
        }

        // 索引出入栈，保持级别索引有序
        int lastPosition = pathStack.pop();
        // pid_id引用节点不更新索引
        if (lastPosition != -1) {
            // The next sibling gets the popped position plus one; a -1 entry keeps the value the
            // nested parse left in currentIndex.
            currentIndex = lastPosition + 1;
        }
        topicPath.pop();
    }

    /**
     * 当有pid_id引用时，执行此操作
     *
     * @param refPid        引用pid的id
     * @param intergrationId   集成ID
     * @param projectId        项目ID
     * @param parserContext 解析上下文
     */
    private void processRefPid(
            String refPid, String intergrationId, String projectId, ParserContext parserContext) {
        int layer = parserContext.getIntValue("layer");
        // Beyond the limit the reference is logged and skipped, but invoke still pushes the -1
        // placeholders.
        if (layer >= PID_REF_MAX_LEVEL) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Ref level of [{0}] is more six. ", new Object[]{refPid});
            return;
        }

        // 当集成ID为空时，从当前上下文指定的库查找
        if (StringUtils.isBlank(intergrationId)) {
            // Without an integration id the pid is looked up in the library the current context
            // points to, its refDocId and path.
            processRefPid(refPid, parserContext, new MetaExtDo(null,
                    parserContext.getStringValue("refDocId"),
                    parserContext.getStringValue("path")));
        } else {
            // 找到引用pid所在的文件,查pid_id的docid和path
            Optional<MetaExtDo> metaExtDoOptional =
                    pidMetaHandler.queryExtMetaDo(hwIcsLibDo, refPid, intergrationId, projectId);
            // An unresolved reference is dropped silently and contributes no lines.
            if (!metaExtDoOptional.isPresent()) {
                return;
            }

            processRefPid(refPid, parserContext, metaExtDoOptional.get());
        }
    }

    /**
     * Relation libraries are matched to docId case-insensitively; an increment library forces 1,
     * while a non-increment or unmatched one inherits the context's inc.
     */
    private int getIncrementFlag(String docId, ParserContext parserContext) {
        List<HwIcsRelationDo> relationLibInfos =
                Optional.ofNullable(hwIcsLibDo.getRelationLibInfos()).orElse(new ArrayList<>());
        for (HwIcsRelationDo relationLibInfo : relationLibInfos) {
            if (Strings.CI.equals(relationLibInfo.getDocId(), docId)) {
                return relationLibInfo.isIncrement() ? 1 : parserContext.getIntValue("inc");
            }
        }

        return parserContext.getIntValue("inc");
    }

    /**
     * 当查找有pid_id引用时，处理
     *
     * @param refPid     被引用的pid id
     * @param parserContext 解析上下文
     * @param metaExtDo     MetaExtDo
     * @return boolean
     */
    private boolean processRefPid(
            String refPid, ParserContext parserContext, MetaExtDo metaExtDo) {
        // The reference is followed only when pidMetaHandler knows refPid under the target docId;
        // otherwise nothing is written and false is returned.
        if (!Objects.isNull(metaExtDo) && pidMetaHandler.query(metaExtDo.getDocId(), refPid) != null) {
            // 先将字符串builder中已归集的内容写入
            IndexFileUtils.write(parserContext.getStringValue("savePath"), stringBuilder.toString(), true);
            // 重置字符串builder, 避免重复追加
            stringBuilder.setLength(0);
            // The nested handler shares the same pathStack and topicPath objects, so referenced
            // topics continue this file's positions and name chain. currentIndex is passed by
            // value and read back after the nested parse.
            PidHandler pidHandler =
                    new PidHandler()
                            .setPidMetaHandler(pidMetaHandler)
                            .setTopicMetaHandler(topicMetaHandler)
                            .setHwIcsLibDo(hwIcsLibDo)
                            .setPathStack(pathStack)
                            .setTopicPath(topicPath)
                            .setCurrentIndex(currentIndex);
            // docId and parentPid carry over unchanged, refDocId becomes the referenced library,
            // and parentDocIds grows, for example "D1" plus "D2" gives "D1,D2". intergrationid and
            // projectid are not put into the nested context.
            pidHandler.createNewPid(
                    new ParserContext()
                            .add("docId", parserContext.getStringValue("docId"))
                            .add("refDocId", metaExtDo.getDocId())
                            .add(
                                    "parentDocIds",
                                    parserContext.getStringValue("parentDocIds")
                                            + ","
                                            + metaExtDo.getDocId())
                            .add("curPid", refPid)
                            .add("path", metaExtDo.getPath())
                            .add("savePath", parserContext.getStringValue("savePath"))
                            .add("layer", parserContext.getIntValue("layer") + 1)
                            .add("parentPid", parserContext.getStringValue("parentPid"))
                            .add("inc", getIncrementFlag(metaExtDo.getDocId(), parserContext)));
            // Example: at currentIndex 3, a referenced file with two root topics places them at 3
            // and 4 and ends at 5; the closing -1 pop leaves 5, so the next sibling here gets 5.
            currentIndex = pidHandler.currentIndex;
            return true;
        }
        return false;
    }
}
