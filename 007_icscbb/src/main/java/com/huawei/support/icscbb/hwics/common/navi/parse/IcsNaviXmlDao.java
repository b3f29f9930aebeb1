package com.huawei.support.icscbb.hwics.common.navi.parse;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.hwics.common.navi.dto.QueryMetaAndFilterDto;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 主要用来解析目录树的xml信息
 *
 */
@Component
public class IcsNaviXmlDao {
    /**
     * Every method forwards to the static handler with this injected adapter, which supplies the
     * navigation storage path.
     */
    @Autowired
    IcsLiteStorageAdapter icsLiteStorageAdapter;

    /**
     * 删除文件夹
     * @param docId docId
     * @return boolean
     */
    public boolean remove(String docId) {
        return IcsNaviXmlDaoHandler.remove(icsLiteStorageAdapter, docId);
    }

    /**
     * get all目录树 fordocs
     * @param rootDocId rootDocId
     * @param docId docId
     * @param pid pid
     * @param queryMetaAndFilterDtos queryMetaAndFilterDtos
     * @return String
     */
    public String getAll(String rootDocId, String docId,String pid, List<QueryMetaAndFilterDto> queryMetaAndFilterDtos) {
        return IcsNaviXmlDaoHandler.getAll(this.icsLiteStorageAdapter, rootDocId, docId,pid, queryMetaAndFilterDtos);
    }

    /**
     * 只需要第一层的目录树
     * @param rootDocId rootDocId
     * @param docId docId
     * @param pid pid
     * @return String
     */
    public String getFirstFloor(String rootDocId, String docId,String pid) {
        return IcsNaviXmlDaoHandler.getFirstFloor(icsLiteStorageAdapter, rootDocId, docId,pid);
    }

    /**
     * 获取当前层级的子层级
     * @param rootDocId rootDocId
     * @param docId docId
     * @param pid pid
     * @param position position
     * @return String
     */
    public String getChilds(String rootDocId, String docId,String pid, String position) {
        // Reads the temporary pid xml instead of the regular one when one exists for docId and
        // pid.
        return IcsNaviXmlDaoHandler.getChilds(this.icsLiteStorageAdapter, rootDocId, docId,pid, position);
    }

    /**
     * 通过目录id获取叶子节点
     * @param rootDocId rootDocId
     * @param docId docId
     * @param pid pid
     * @param topicId topicId
     * @return String
     */
    public String getByTopicId(String rootDocId, String docId,String pid,String topicId) {
        // Always reads the regular pid xml under rootDocId and never falls back to the temporary
        // file.
        return IcsNaviXmlDaoHandler.getByTopicId(this.icsLiteStorageAdapter, rootDocId, docId,pid,topicId);
    }

    /**
     * getByTopicUrl
     * @param rootDocId rootDocId
     * @param docId docId
     * @param pid pid
     * @param topicUrl topicUrl
     * @return String
     */
    public String getByTopicUrl(String rootDocId, String docId,String pid,String topicUrl) {
        // Like getChilds, this prefers an existing temporary pid xml.
        return IcsNaviXmlDaoHandler.getByTopicUrl(this.icsLiteStorageAdapter, rootDocId, docId,pid,topicUrl);
    }

}
