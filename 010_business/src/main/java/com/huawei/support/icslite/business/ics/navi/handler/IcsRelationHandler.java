/*
 * Builds the related-recommendation JSON for a topic page. Relations stored on the pid record and
 * relations stored for the topic are each turned into IcsRelationDto lists. Both lists are
 * enriched in place with names passed through HWEncoder.encodeForHTML and with browse URLs, then
 * serialised under mapMeta and mapTopic. Pid-only relations are resolved through the pid pool, and
 * topic relations through IcsNaviHandler, both falling back to version-related docs. A URL is
 * built only when the target doc is in the content pool; otherwise it becomes an empty string.
 */
package com.huawei.support.icslite.business.ics.navi.handler;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.service.impl.IcsPidPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl.IcsVersionRelationPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicRelationServiceHandler;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.ics.navi.dto.IcsRelationDto;
import com.huawei.support.icslite.business.ics.navi.dto.IcsTopicDto;
import com.huawei.support.icslite.business.ics.navi.dto.mapper.IcsRelationConverter;
import com.huawei.support.icslite.business.ics.navi.dto.query.IcsRelationQuery;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.wsf.core.HWEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class IcsRelationHandler {
    private IcsRelationHandler() {
    }

    public static IcsRelationHandler getInstance() {
        return IcsRelationHandlerHolder.INSTANCE;
    }

    /**
     * Null lists are replaced by empty ones so that both keys always appear in the JSON.
     */
    public String getRelatedRecommends(IcsRelationQuery icsRelationQuery) {
        String contextPath = icsRelationQuery.getContextPath();
        String docId = icsRelationQuery.getDocId();
        String pidId = icsRelationQuery.getPidId();
        String topicId = icsRelationQuery.getTopicId();

        Map<String, Object> map = new HashMap<>(16);
        List<IcsRelationDto> pidRelations = getPidRelations(docId, pidId);
        List<IcsRelationDto> topicRelations = IcsRelationConverter.INSTANCE.
                domain2dto(IcsNaviTopicRelationServiceHandler.getInstance().getRelationsByTopicId(docId, topicId));

        prepareRelations(contextPath, docId, pidRelations);
        prepareRelations(contextPath, docId, topicRelations);
        map.put("mapMeta", pidRelations == null ? new ArrayList<>() : pidRelations);
        map.put("mapTopic", topicRelations == null ? new ArrayList<>() : topicRelations);

        return JSON.toJSONString(map);
    }

    /**
     * A missing pid record becomes an empty IcsPidDo, so a blank relations JSON yields an empty
     * list. Before parsing, the stored keys pid_id and projectid are renamed by text replacement
     * so they bind to relationPidId and relationProjectId.
     */
    private List<IcsRelationDto> getPidRelations(String docId, String pidId) {
        IcsPidDo pidDtoForRelations = Optional.ofNullable(IcsPidPoolServiceHandler.getInstance().getOne(docId,  pidId)).orElseGet(IcsPidDo::new);
        String pidDtoForRelationStr = pidDtoForRelations.getRelationsJson();
        if (StringUtils.isBlank(pidDtoForRelationStr)) {
            return new ArrayList<>();
        }

        pidDtoForRelationStr = pidDtoForRelationStr.replaceAll("\"pid_id\"", "\"relationPidId\"");
        pidDtoForRelationStr = pidDtoForRelationStr.replaceAll("\"projectid\"", "\"relationProjectId\"");
        return JSON.parseArray(pidDtoForRelationStr, IcsRelationDto.class);
    }

    private void prepareRelations(String contextpath, String docId, List<IcsRelationDto> relations) {
        if (relations != null) {
            putRelationElm(docId, contextpath, relations);
        }
    }

    /**
     * If the origin doc is not in the content pool, the relations are left untouched and their
     * names are not encoded. The related-doc list is fetched once and shared by every pid lookup.
     */
    private void putRelationElm(String docId, String contextpath, List<IcsRelationDto> relations) {
        IcsContentDo originProfile = IcsContentPoolServiceHandler.getInstance().get(docId);
        if (originProfile == null) {
            return;
        }
        List<String> reDocIdList = IcsVersionRelationPoolServiceHandler.getInstance().getRelationDocIcList(docId);

        for (IcsRelationDto relationDto : relations) {
            String url = relationDto.getUrl();
            String relationPid = relationDto.getRelationPidId();
            String relationTopicId = relationDto.getRelationTopicId();
            String currentDocId = relationDto.getDocId();

            if (StringUtils.isNotBlank(url)
                    || StringUtils.isAllBlank(relationPid, relationTopicId)) {
                relationDto.setName(HWEncoder.encodeForHTML(relationDto.getName()));
                continue;
            }

            // Example: on page doc A, a relation whose docId is B resolves against B; a blank
            // docId, or A itself, keeps A.
            String relationDocId = docId;
            if(StringUtils.isNotBlank(currentDocId) && !StringUtils.equals(docId,  currentDocId)){
                relationDocId = currentDocId;
            }
            // Only a pid without a topic links to the pid page. Any relation with a topic id goes
            // through topic resolution, even if it also has a pid.
            if (StringUtils.isBlank(relationTopicId) && StringUtils.isNotBlank(relationPid)) {
                setPidUrl(contextpath,  relationDocId, relationDto, reDocIdList);
                continue;
            }

            setTopicUrl(contextpath,  relationDocId,  relationDto);
        }
    }

    /**
     * The URL uses the resolved topic's docId and pidId, which may come from a related doc after
     * fallback, while the topic id stays the relation's own.
     */
    private void setTopicUrl(String contextpath, String relationDocId, IcsRelationDto relationDto) {
        String newUlr = "";
        Optional<IcsTopicDto> naviTopicOpt = IcsNaviHandler.getInstance()
                .getTopicByRelationGroup(relationDocId,
                        relationDto.getRelationTopicId());
        if (naviTopicOpt.isPresent()) {
            IcsTopicDto naviTopic = naviTopicOpt.get();
            String name = relationDto.getName();

            if (StringUtils.isBlank(name)) {
                name = naviTopic.getName();
            }
            relationDto.setName(HWEncoder.encodeForHTML(name));

            String reDocId = naviTopic.getDocId();
            newUlr = getRelationUrl(contextpath, naviTopic.getPidId(), relationDto.getRelationTopicId(), reDocId);
        } else {
            relationDto.setName(HWEncoder.encodeForHTML(relationDto.getName()));
        }
        relationDto.setUrl(newUlr);
    }

    private void setPidUrl(String contextpath, String relationDocId, IcsRelationDto relationDto, List<String> reDocIdList) {
        String newUlr = "";
        IcsPidDo pidMetas = getPidByRelationGroup(relationDocId, relationDto.getRelationPidId(), reDocIdList);
        if (pidMetas != null) {
            String name = relationDto.getName();
            if (StringUtils.isBlank(name)) {
                name = pidMetas.getPidName();
            }
            relationDto.setName(HWEncoder.encodeForHTML(name));

            String reDocId = pidMetas.getDocId();
            newUlr = getRelationUrl(contextpath, relationDto.getRelationPidId(), relationDto.getRelationTopicId(), reDocId);
        } else {
            relationDto.setName(HWEncoder.encodeForHTML(relationDto.getName()));
        }
        relationDto.setUrl(newUlr);
    }

    /**
     * Checks relationDocId first, then each related doc in order, and returns null when none has
     * the pid. The related list is the page doc's, not relationDocId's.
     */
    private IcsPidDo getPidByRelationGroup(String relationDocId, String relationPid, List<String> reDocIdList) {
        IcsPidDo pidDto = IcsPidPoolServiceHandler.getInstance().getOne(relationDocId,  relationPid);
        if (pidDto != null) {
            return pidDto;
        }
        for (String reDocId : reDocIdList) {
            pidDto = IcsPidPoolServiceHandler.getInstance().getOne(reDocId,  relationPid);
            if(pidDto != null){
                break;
            }
        }
        return pidDto;
    }

    /**
     * Example: contextpath "/ctx", doc D, pid P and topic T give "/ctx", then the browse.topic.url
     * resource value, then "?docid=D&pidid=P#topicid=T". Without a topic, the fragment is dropped.
     */
    private String getRelationUrl(String contextpath, String relationPidId, String relationTopicId, String docId) {
        IcsContentDo relProfile = IcsContentPoolServiceHandler.getInstance().get(docId);
        if (relProfile == null) {
            return "";
        }

        String newUlr = contextpath + I18nResources.INSTANCE.getValueByKey("browse.topic.url") + "?docid=" + docId
                + "&pidid=" + relationPidId;

        if (StringUtils.isNotBlank(relationTopicId)) {
            newUlr = newUlr + "#topicid=" + relationTopicId;
        }
        return newUlr;
    }

    private static class IcsRelationHandlerHolder {
        private static final IcsRelationHandler INSTANCE = new IcsRelationHandler();
    }
}
