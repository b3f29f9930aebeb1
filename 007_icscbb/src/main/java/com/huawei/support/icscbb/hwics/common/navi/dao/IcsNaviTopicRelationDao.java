/*
 * Spring component that holds the injected relation mapper and passes it, with each call's
 * arguments, to the matching static method of IcsNaviTopicRelationDaoHandler. This covers batch
 * and single inserts, deleting by document, looking up relations for one topic, and creating the
 * relation table. Error handling and return values are whatever that handler does.
 */
package com.huawei.support.icscbb.hwics.common.navi.dao;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicRelationDo;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicRelationMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ICSRELATION表操作
 *
 */
@Component
public class IcsNaviTopicRelationDao {
    /**
     * Field injection: the methods need a Spring-created bean, because on an instance made with
     * new this field stays null.
     */
    @Autowired
    private IcsNaviTopicRelationMapper naviTopicRelationMapper;

    public void addNaviTopicRelations(List<IcsTopicRelationDo> naviTopics) {
        IcsNaviTopicRelationDaoHandler.addNaviTopicRelations(naviTopicRelationMapper, naviTopics);
    }


    public void deleteNaviTopicRelations(String docId) {
        IcsNaviTopicRelationDaoHandler.deleteNaviTopicRelations(naviTopicRelationMapper, docId);
    }

    /**
     * The topic and its relation row are passed together to the handler.
     */
    public void addTopicRelationDto(IcsTopicDo topicDto, IcsTopicRelationDo relationDto) {
        IcsNaviTopicRelationDaoHandler.addTopicRelationDto(naviTopicRelationMapper, topicDto, relationDto);
    }

    public List<IcsTopicRelationDo> getRelationsByTopicId(String docId, String topicId) {
        return IcsNaviTopicRelationDaoHandler.getRelationsByTopicId(naviTopicRelationMapper, docId, topicId);
    }

    public void creatTopicRelationTb() {
        IcsNaviTopicRelationDaoHandler.creatTopicRelationTb(naviTopicRelationMapper);
    }
}
