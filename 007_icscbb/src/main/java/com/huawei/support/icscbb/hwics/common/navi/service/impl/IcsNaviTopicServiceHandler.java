package com.huawei.support.icscbb.hwics.common.navi.service.impl;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.NaviComponentsDto;
import com.huawei.support.icscbb.hwics.common.navi.dto.QueryMetaAndFilterDto;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicMapper;
import com.huawei.support.icscbb.hwics.common.navi.parse.IcsNaviXmlDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.service.IcsNaviTopicService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * naviTopic implement
 */
public class IcsNaviTopicServiceHandler implements IcsNaviTopicService {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviTopicServiceHandler.class);

    /**
     * Resolved once at class initialisation and shared by every call on the singleton.
     */
    private static final IcsNaviTopicMapper ICS_TOPIC_MAPPER = DbMapperUtils.getMapper(IcsNaviTopicMapper.class);

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private IcsNaviTopicServiceHandler() {
    }

    /**
     * The instance is built on the first getInstance call, and class initialisation makes that
     * creation thread-safe.
     */
    private static class IcsNaviTopicServiceHandlerHolder {
        private static final IcsNaviTopicServiceHandler INSTANCE = new IcsNaviTopicServiceHandler();
    }

    public static IcsNaviTopicServiceHandler getInstance() {
        return IcsNaviTopicServiceHandlerHolder.INSTANCE;
    }

    /**
     * init.
     *
     * @param topicDtos TopicDtos need to be added to table.
     * @return Status code after init
     */
    @Override
    public int init(List<IcsTopicDo> topicDtos) {
        // Null and empty lists return early. These codes differ from the ones the topic meta and
        // relation services return for the same case.
        if (CollectionUtils.isEmpty(topicDtos)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "TopicList is null when init naviTopic.");
            return NaviCommonConstants.NAVI_INIT_FAILED;
        }
        IcsNaviTopicDaoHandler.addNaviTopics(ICS_TOPIC_MAPPER, topicDtos);
        return NaviCommonConstants.NAVI_INIT_SUCCESS;
    }

    /**
     * Delete all related contents of a document
     *
     * @param docId Main doc id
     * @return Status code after delete
     */
    @Override
    public int deleteByDocId(String docId) {
        // Blank ids, including whitespace-only ones, return before either the rows or the stored
        // files are touched.
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "DocId is null when delete naviTopic.");
            return NaviCommonConstants.NAVI_DELETE_FAILED;
        }
        // Rows are removed before the stored files for the docId. If this call throws, the files
        // are left in place.
        IcsNaviTopicDaoHandler.deleteNaviTopics(ICS_TOPIC_MAPPER, docId);
        // Delete related content files
        IcsNaviXmlDaoHandler.remove(IcsLiteStorageAdapter.INSTANCE, docId);
        return NaviCommonConstants.NAVI_DELETE_SUCCESS;
    }

    /**
     * Delete all.
     */
    @Override
    public void deleteAll() {
        IcsNaviTopicDaoHandler.deleteAll(ICS_TOPIC_MAPPER);
    }

    /**
     * Obtain a topic in a document.
     *
     * @param docId   Documnet id
     * @param topicId Topic id
     * @return Topic object
     */
    @Override
    public IcsTopicDo getTopic(String docId, String topicId) {
        return IcsNaviTopicDaoHandler.getNaviTopic(ICS_TOPIC_MAPPER, docId, topicId);
    }

    /**
     * Obtain topics under a pid (Document id + pid + topic or topicUrl)
     *
     * @param docId    Document id
     * @param pidId    Pid id
     * @param topicId  Topic id
     * @param topicUrl Topic url
     * @return Topic object
     */
    @Override
    public IcsTopicDo getOneTopicInNavi(String docId, String pidId, String topicId, String topicUrl) {
        // Only docId is required; pidId, topicId and topicUrl may be blank and are passed on as
        // given.
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "docId is null when getTopicByParameter.");
            return null;
        }
        return IcsNaviTopicDaoHandler.getOneTopicInNavi(ICS_TOPIC_MAPPER, docId, pidId, topicId, topicUrl);
    }

    /**
     * Obtain Topic -pid,topic url-re topic information in the navi.
     *
     * @param docId       Document id
     * @param pidId       Pid id
     * @param isReference {@code true}: Navi file is reference by other file; {@code false} Other condition
     * @return NaviComponentsDto object
     */
    @Override
    public NaviComponentsDto getNaviComponents(String docId, String pidId, boolean isReference) {
        // One query loads every topic for the doc and pid. The two filters split that result so
        // each topic lands in exactly one list: a non-blank url goes to naviTopics, and a null,
        // empty or whitespace url goes to reTopics.
        List<IcsTopicDo> topics = IcsNaviTopicDaoHandler.getTopicsByDocId(ICS_TOPIC_MAPPER, docId, pidId, null);
        List<IcsTopicDo> naviTopics = topics.stream().filter(
                topic -> StringUtils.isNotBlank(topic.getTopicUrl())).collect(Collectors.toList());
        List<IcsTopicDo> reTopics = topics.stream().filter(
                topic -> StringUtils.isBlank(topic.getTopicUrl())).collect(Collectors.toList());
        // Whether the file is referenced by other files
        List<IcsTopicDo> topicPids = isReference ? new ArrayList<>()
                : IcsNaviTopicDaoHandler.getTopicPidsByDocId(ICS_TOPIC_MAPPER, docId, pidId);
        // Referenced files get an empty mutable pid list and skip the pid query.
        NaviComponentsDto naviComponents = new NaviComponentsDto();
        naviComponents.setTopicPids(topicPids);
        naviComponents.setReTopics(reTopics);
        naviComponents.setNaviTopics(naviTopics);
        return naviComponents;
    }

    /**
     * Read the navi file and return all related content.
     *
     * @param maindDocId            Main document id
     * @param docId                 Document id
     * @param pidId                 Pid id
     * @param queryMetaAndFilterDtos Metadata and Filtering
     * @return A string containing all navi file content
     */
    @Override
    public String getAll(String maindDocId, String docId, String pidId,
                         List<QueryMetaAndFilterDto> queryMetaAndFilterDtos) {
        // maindDocId is not checked. A blank docId or pidId returns an empty string rather than
        // null, as in the other navi-file readers below.
        if (StringUtils.isAnyBlank(docId, pidId)) {
            return "";
        }
        return IcsNaviXmlDaoHandler.getAll(IcsLiteStorageAdapter.INSTANCE, maindDocId,
                docId, pidId, queryMetaAndFilterDtos);
    }

    /**
     * Read navi file content, all first level title of navi file.
     *
     * @param maindDocId Main document id
     * @param docId      Document id
     * @param pidId      Pid id
     * @return A string containing all first of navi file content
     */
    @Override
    public String getFirstFloor(String maindDocId, String docId, String pidId) {
        if (StringUtils.isAnyBlank(docId, pidId)) {
            return "";
        }
        return IcsNaviXmlDaoHandler.getFirstFloor(IcsLiteStorageAdapter.INSTANCE, maindDocId, docId, pidId);
    }

    /**
     * Read temporary navi file content, all content containing metadata and filtering.
     *
     * @param docId Document id
     * @param pidId Pid id
     * @param queryMetaAndFilterDtos Metadata and Filtering
     * @return A string containing all navi file content
     */
    public String getTmpNavWithQms(String docId, String pidId, List<QueryMetaAndFilterDto> queryMetaAndFilterDtos) {
        if (StringUtils.isAnyBlank(docId, pidId)) {
            return "";
        }
        return IcsNaviXmlDaoHandler.getTmpNavWithQms(IcsLiteStorageAdapter.INSTANCE,
                docId, pidId, queryMetaAndFilterDtos);
    }

    /**
     * Read temporary navi file content, which contains only specified topics and their descendants
     *
     * @param docId   Document id
     * @param pidId   Pid id
     * @param topicId Topic id
     * @return The content containing topicId its descendants
     */
    public String getTmpByTopicId(String docId, String pidId, String topicId) {
        // Here topicId must also be non-blank.
        if (StringUtils.isAnyBlank(docId, pidId, topicId)) {
            return "";
        }
        return IcsNaviXmlDaoHandler.getTmpByTopicId(IcsLiteStorageAdapter.INSTANCE, docId, pidId, topicId);
    }

    /**
     * Read temporary navi file content, only first level of navi file.
     *
     * @param docId   Document id
     * @param pidId   Pid id
     * @param rePaths reTopics list
     * @return a string without content, only include first level topics
     */
    public String getTmpFirstFloor(String docId, String pidId, Map<String, String> rePaths) {
        // rePaths is not checked and is passed on as given, even when null or empty.
        if (StringUtils.isAnyBlank(docId, pidId)) {
            return "";
        }
        return IcsNaviXmlDaoHandler.getTmpFirstFloor(IcsLiteStorageAdapter.INSTANCE, docId, pidId, rePaths);
    }

    @Override
    public String getChilds(String maindDocId, String docId, String pidId, String position) {
        // position is required along with docId and pidId; maindDocId is not checked.
        if (StringUtils.isAnyBlank(docId, pidId, position)) {
            return "";
        }
        return IcsNaviXmlDaoHandler.getChilds(IcsLiteStorageAdapter.INSTANCE, maindDocId, docId, pidId, position);
    }

    @Override
    public String getByTopicId(String maindDocId, String docId, String pidId, String topicId) {
        if (StringUtils.isAnyBlank(docId, pidId, topicId)) {
            return "";
        }
        return IcsNaviXmlDaoHandler.getByTopicId(IcsLiteStorageAdapter.INSTANCE, maindDocId, docId, pidId, topicId);
    }

    /**
     * Obtain the content from navi file by position.
     *
     * @param maindDocId Main document id
     * @param docId      Document id
     * @param pidId      Pid id
     * @param position   This is position expression in navi
     * @return navi xml content string
     */
    public String getByPosition(String maindDocId, String docId, String pidId, String position) {
        if (StringUtils.isAnyBlank(docId, pidId, position)) {
            return "";
        }
        return IcsNaviXmlDaoHandler.getByPosition(IcsLiteStorageAdapter.INSTANCE, maindDocId, docId, pidId, position);
    }

    /**
     * Obtain the content from navi file by topicUrl.
     *
     * @param maindDocId Main document id
     * @param docId      Document id
     * @param pidId      Pid id
     * @param topicUrl   Topic url
     * @return navi xml content string
     */
    @Override
    public String getByTopicUrl(String maindDocId, String docId, String pidId, String topicUrl) {
        // topicUrl must also be non-blank; maindDocId is passed through unchecked.
        if (StringUtils.isAnyBlank(docId, pidId, topicUrl)) {
            return "";
        }
        return IcsNaviXmlDaoHandler.getByTopicUrl(IcsLiteStorageAdapter.INSTANCE,
                maindDocId, docId, pidId, topicUrl);
    }

    /**
     * Obtain topic pid list
     *
     * @param docId Document id
     * @param pidId Pid id
     * @return List of topic object
     */
    @Override
    public List<IcsTopicDo> getTopicPids(String docId, String pidId) {
        // No blank checks; arguments go straight to the DAO.
        return IcsNaviTopicDaoHandler.getTopicPidsByDocId(ICS_TOPIC_MAPPER, docId, pidId);
    }

    /**
     * Obtain the topic information of main path associated by position.
     *
     * @param pidXmlPath    Pid xml path
     * @param naviPositions Navi positions
     * @return Navi topic list
     */
    @Override
    public List<IcsTopicDo> getNaviByPosition(String pidXmlPath, String naviPositions) {
        return IcsNaviTopicDaoHandler.getNaviByPosition(pidXmlPath, naviPositions);
    }

    /**
     * Query topic information associated according to pidXml path.
     *
     * @param pidXmlPath pidXml path
     * @return List of main path topic information
     */
    @Override
    public List<IcsTopicDo> getNaviListByPidXmlPath(String pidXmlPath) {
        return IcsNaviTopicDaoHandler.getNaviListByPidXmlPath(pidXmlPath);
    }

    /**
     * Counts through a dedicated DAO call, whereas getNaviCountByPidXmlPath loads the whole list.
     */
    @Override
    public int getCountByPosition(String pidXmlPath, String naviPositions) {
        return IcsNaviTopicDaoHandler.getCountByPosition(pidXmlPath, naviPositions);
    }

    /**
     * Query the number of topics in a pidxml file.
     *
     * @param pidXmlPath pidXml path
     * @return Number of topics
     */
    @Override
    public int getNaviCountByPidXmlPath(String pidXmlPath) {
        // Loads every matching topic just to take the list size.
        return IcsNaviTopicDaoHandler.getNaviListByPidXmlPath(pidXmlPath).size();
    }

    /**
     * Query list of topic ids
     *
     * @param docId Document id
     * @param pidId Pid id
     * @return Unimplemented
     */
    @Override
    public List<String> getTopicIds(String docId, String pidId) {
        return null;
    }

    /**
     * Obtain the one of topic information under one pid according to topicId
     *
     * @param docId   Document id
     * @param pidId   Pid id
     * @param topicId Topic id
     * @return Unimplemented
     */
    @Override
    public IcsTopicDo getOneTopicInNaviByTopicId(String docId, String pidId, String topicId) {
        return null;
    }
}
