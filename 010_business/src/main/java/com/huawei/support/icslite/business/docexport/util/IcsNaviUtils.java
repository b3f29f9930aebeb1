/*
 * Static helpers that locate a pid-specific navigation XML file from the main document id,
 * sub-document id, pid and the storage navigation root, then ask the topic service for topics or
 * counts from that file. Three methods resolve one file and delegate directly. The position-count
 * method instead parses a compound id string, groups positions by pid, resolves one file per pid
 * and sums the counts.
 */
package com.huawei.support.icslite.business.docexport.util;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.util.IcsNaviUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class IcsNaviUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviUtils.class);

    /**
     * Separates the sub-document id from its positions inside each grouped map value. The later
     * split reads element 0 as the id and element 1 as the positions.
     */
    private static final String DOC_ID_POSITION_POINT_CONNECT_LINE = "-";

    private IcsNaviUtils() {
    }

    /**
     * 获取pid下的所有目录
     *
     * @param mainDocId 可视化作品id
     * @param docId 节点所在的子文档id
     * @param pidId 需要查询的pid
     * @return 所有目录的内容列表
     */
    public static List<IcsTopicDo> getNaviListByPortalPid(String mainDocId, String docId, String pidId) {
        String pidXmlPath = IcsNaviUtil.getPidXmlPath(mainDocId, docId, pidId,
            IcsLiteStorageAdapter.INSTANCE.getIcsNavPath());
        return IcsNaviTopicServiceHandler.getInstance().getNaviListByPidXmlPath(pidXmlPath);
    }

    /**
     * 查询索引的内容
     *
     * @param mainDocId 文档id
     * @param docId 节点所在的子文档id
     * @param pidId 需要查询的pid
     * @param naviIds 索引要查询的目录id
     * @return 所有目录的内容列表
     */
    public static List<IcsTopicDo> getNaviListByPositions(String mainDocId, String docId, String pidId, String naviIds) {
        String pidXmlPath = IcsNaviUtil.getPidXmlPath(mainDocId, docId, pidId,
            IcsLiteStorageAdapter.INSTANCE.getIcsNavPath());
        return IcsNaviTopicServiceHandler.getInstance().getNaviByPosition(pidXmlPath,naviIds);
    }

    /**
     * 查询pid下的所有目录个数
     *
     * @param mainDocId 可视化作品id
     * @param docId 节点所在的子文档id
     * @param pidId 需要查询的pid
     * @return 所有目录的个数
     */
    public static int getNaviCountByPortalPid(String mainDocId, String docId, String pidId) {
        String pidXmlPath = IcsNaviUtil.getPidXmlPath(mainDocId, docId, pidId,
            IcsLiteStorageAdapter.INSTANCE.getIcsNavPath());
        return IcsNaviTopicServiceHandler.getInstance().getNaviCountByPidXmlPath(pidXmlPath);
    }

    /**
     * 查询索引中的目录数量
     *
     * @param mainDocId 文档id
     * @param naviIds 索引要查询的目录id
     * @return 所有目录的数量
     */
    public static int getNaviCountByPositions(String mainDocId, String naviIds) {
        // An AtomicInteger lets the forEach lambda below add to the total. A blank input returns 0
        // at once.
        AtomicInteger naviCount = new AtomicInteger();
        if (StringUtils.isBlank(naviIds)) {
            return naviCount.get();
        }

        // The last three characters are kept aside as a shared suffix, and the rest holds the pid
        // entries. For example, "p1@d1@a@b|p1@d1@c@dXYZ" gives the prefix "p1@d1@a@b|p1@d1@c@d"
        // and the suffix "XYZ".
        String pidPrefix = StringUtils.substring(naviIds, 0, naviIds.length() - 3);
        // 一级一级解析索引
        String[] pidList = StringUtils.split(pidPrefix, "\\|");

        // 把在同一个pid下的索引聚合在一起【pidId - 子文档id-索引值1|索引值2】
        Map<String, String> naviMap = new HashMap<>();
        for (int i = 0; i < pidList.length; i++) {
            String[] nodeArray = StringUtils.split(pidList[i], "@");
            // Entries with three or fewer '@' parts are logged and skipped. Only parts 0 to 3 are
            // read, so anything after the fourth part is ignored.
            if (nodeArray.length <= 3) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Navi array length error");
                continue;
            }
            // 每个索引分为pid、子文档id和索引值
            String pidId = nodeArray[0];
            String docId = nodeArray[1];
            String naviPosition = nodeArray[2] + "@" + nodeArray[3];
            // 查看当前索引的pid是否已经创建过，如果创建过，直接添加索引
            if (naviMap.containsKey(pidId)) {
                // In the example, both entries share pid p1, so the map ends with p1 →
                // "d1-a@b|c@d". The sub-document id kept is the one from the first entry for that
                // pid.
                naviMap.put(pidId, naviMap.get(pidId) + "|" + naviPosition);
            }
            else {
                // 将子文档id和索引值插入为pid的值
                naviMap.put(pidId, docId + DOC_ID_POSITION_POINT_CONNECT_LINE + naviPosition);
            }
        }

        String pidSuffix = StringUtils.substring(naviIds, naviIds.length() - 3);

        // Each pid makes one count query against its own XML file. The suffix is appended to the
        // whole joined position string, so for p1 the query is "a@b|c@dXYZ". The counts for all
        // pids are summed.
        naviMap.forEach((pidId, naviValue) -> {
            String[] naviValueArray = StringUtils.split(naviValue, DOC_ID_POSITION_POINT_CONNECT_LINE);
            naviCount.addAndGet(IcsNaviTopicServiceHandler.getInstance().getCountByPosition(
                IcsNaviUtil.getPidXmlPath(mainDocId, naviValueArray[0], pidId,
                    IcsLiteStorageAdapter.INSTANCE.getIcsNavPath()),
                naviValueArray[1] + pidSuffix));
        });

        return naviCount.get();
    }
}
