/*
 * Builds the file-system paths where library comparison XML is stored, and queries dom4j elements
 * by attribute conditions. getCompareProcessSavePath chooses by resource type between the ICS
 * per-position path and the library navigation path. Both paths go through getLibPreXmlPath, which
 * joins the default resource path, the compare prefix constant and the two sorted document IDs,
 * then getFilePath creates the directory on demand. The two select methods share getCondition,
 * which turns a map into an XPath predicate.
 */
package com.huawei.support.icslite.business.libcompare.util;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.hdx.common.navi.constant.NaviHdxConstants;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.libcompare.constant.LibCompareConstants;
import com.huawei.support.icslite.business.libcompare.dto.LibCompareParamDto;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;
import org.jetbrains.annotations.Nullable;

/**
 * 对比模块工具类
 *
 */
public class LibCompareUtils {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(LibCompareUtils.class);

    /** ics navi 文件名字 */
    private static final String ICS_NAVI_NAME = "navi.xml";

    /**
     * 修改编码
     *
     * @param eleDom  待修改编码的节点
     * @param attName 属性名称
     */
    public static void setEncodedAttribute(Element eleDom, String attName) {
        // The attribute must exist, since dom4j returns null for a missing attribute and the next
        // line dereferences it. The value is re-encoded for an XML attribute context and written
        // back in place.
        Attribute attribute = eleDom.attribute(attName);
        attribute.setValue(HWEncoder.encodeForXMLAttribute(attribute.getValue()));
    }

    /**
     * 获取比较文件路径前缀
     *
     * @param comparePrePath 前缀
     * @param docId          文档ID1
     * @param targetDocId    文档ID2
     * @return 文件路径前缀
     */
    public static String getComparePrefix(String comparePrePath, String docId, String targetDocId) {
        // The IDs are sorted before joining so that both comparison directions share one folder;
        // e.g. ("B2", "A1") and ("A1", "B2") both give comparePrePath + separator + "A1B2" +
        // separator.
        List<String> strList = Arrays.asList(docId, targetDocId);
        strList.sort(StringUtils::compare);
        return comparePrePath + File.separator + strList.get(0) + strList.get(1) + File.separator;
    }

    /**
     * 获取对象的指定节点
     *
     * @param eleDocument 原节点
     * @param path        需要选择的节点xpath
     * @param conditions  路径上的参数条件
     * @return 匹配的节点
     */
    public static Element selectSingleNodeFromDom(Element eleDocument, String path, Map<String, String> conditions) {
        // With a null or empty map there is no predicate, so no query runs and null is returned
        // instead of matching the bare path.
        String condStr = getCondition(conditions);
        if (StringUtils.isBlank(condStr)) {
            return null;
        }
        return (Element) eleDocument.selectSingleNode(path + condStr);
    }

    /**
     * 获取对象的指定节点集合
     *
     * @param eleDocument 原节点
     * @param path        需要选择的节点xpath
     * @param conditions  路径上的参数条件
     * @return 匹配的节点集合
     */
    public static List<Node> selectNodesFromDom(Element eleDocument, String path, Map<String, String> conditions) {
        // Same rule as selectSingleNodeFromDom, but the no-condition case returns an immutable
        // empty list.
        String condStr = getCondition(conditions);
        if (StringUtils.isBlank(condStr)) {
            return Collections.emptyList();
        }
        return eleDocument.selectNodes(path + condStr);
    }

    @Nullable
    private static String getCondition(Map<String, String> conditions) {
        if (MapUtils.isEmpty(conditions)) {
            return null;
        }
        // Each entry becomes an attribute test, and entries are joined with "and" in the map's
        // iteration order; e.g. an ordered {type=a, id=1} gives [@type='a' and @id='1']. Values
        // are placed between single quotes as given.
        StringBuilder condition = new StringBuilder();
        for (Map.Entry<String, String> entityGet : conditions.entrySet()) {
            if (StringUtils.isNotBlank(condition)) {
                condition.append(" and ");
            }
            condition.append("@").append(entityGet.getKey()).append("='").append(entityGet.getValue()).append("'");
        }
        return "[" + condition + "]";
    }

    /**
     * 获取比较XML保存路径
     *
     * @param docId           文档ID
     * @param targetDocId     目标文档ID
     * @param position        文档位置
     * @param libCompareParam 对比参数
     * @return 对比保存路径
     */
    public static String getCompareProcessSavePath(String docId, String targetDocId, String position,
        LibCompareParamDto libCompareParam) {
        // Only the ICS resource type (case-insensitive) gets a per-position file; every other type
        // uses one navigation file per document.
        if (StringUtils.equalsIgnoreCase(libCompareParam.getResType(), LibCompareConstants.RES_TYPE_ICS)) {
            return getIcsPidXmlPath(docId, position, libCompareParam);
        }
        return getLibNaviPath(docId, targetDocId);
    }

    /**
     * 获取ICS对比过程数据保存路径
     *
     * @param docId           文档ID
     * @param position        位置
     * @param libCompareParam 对比参数
     * @return ICS文档process保存路径
     */
    public static String getIcsPidXmlPath(String docId, String position, LibCompareParamDto libCompareParam) {
        // The directory comes from the IDs in libCompareParam, while the docId argument only names
        // the file. A blank prefix means the base directory could not be created, and it is
        // returned as is.
        String prePath = getLibPreXmlPath(libCompareParam.getDocId(), libCompareParam.getTargetDocId());
        if (StringUtils.isBlank(prePath)) {
            return prePath;
        }
        List<String> positions = new ArrayList<>();
        positions.add(libCompareParam.getPosition());
        positions.add(libCompareParam.getTargetPosition());
        // Sorting makes the subfolder independent of which side is the source; positions "2" and
        // "1" both give 1_2.
        positions.sort(String::compareTo);
        prePath += (positions.get(0) + "_" + positions.get(1) + File.separator);
        prePath = getFilePath(prePath);
        if (StringUtils.isBlank(prePath)) {
            return "";
        }
        return prePath + File.separator + docId + "_" + position + ".xml";
    }

    /**
     * 获取ICS结果保存路径
     *
     * @param docId 文档ID
     * @return xml路径
     */
    public static String getIcsNaviPath(String docId) {
        // NAVI_PATH_PRE is used as a format string, filled with the storage adapter's navigation
        // root and the document ID, and navi.xml is appended directly.
        String naviDirPath = String.format(Locale.ENGLISH, NaviHdxConstants.NAVI_PATH_PRE,
            IcsLiteStorageAdapter.INSTANCE.getIcsNavPath(), docId);
        return naviDirPath + ICS_NAVI_NAME;
    }

    /**
     * 获取对比结果xml保存路径
     *
     * @param docId       主文档id
     * @param targetDocId 目标文档id
     * @return 保存xml的路径
     */
    public static String getLibNaviPath(String docId, String targetDocId) {
        String prefixPath = getLibPreXmlPath(docId, targetDocId);
        return prefixPath + docId + ".xml";
    }

    /**
     * 根据传入的参数, 拼装对应的文档id路径前缀地址
     *
     * @return 存储对比结果的路径地址
     */
    private static String getLibPreXmlPath(String srcDocId, String targetDocId) {
        String comparePrePath =
            IcsCommonServiceHandler.getInstance().getDefaultResPath() + LibCompareConstants.COMPARE_NAVE_PREFIX;
        String prePath = getComparePrefix(comparePrePath, srcDocId, targetDocId);
        return getFilePath(prePath);
    }

    /**
     * Creates the directory and any missing parents when absent. On failure it logs the error and
     * returns an empty string, which callers test with isBlank.
     */
    private static String getFilePath(String prePath) {
        if (!FileUtils.getFile(prePath).exists()) {
            boolean mkdirs = FileUtils.getFile(prePath).mkdirs();
            if (!mkdirs) {
                CodeCCUtils.INSTANCE.errorLog(log, "Create xml path dir has error, path is {0}", prePath);
                return "";
            }
        }
        return prePath;
    }

}
