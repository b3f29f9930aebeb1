/*
 * Declares MapStruct mappings between the content record, the navigation status record and the
 * topic base record. Going to the topic base, projectid becomes projectId and issueDate becomes
 * issuedate, while name, topicId, maindDocId and ctime are left unset. Going from status to
 * content, projectId is renamed to projectid and matching names copy directly. Callers use the
 * shared INSTANCE.
 */
package com.huawei.support.icslite.business.ics.navi.dto.mapper;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicBaseDo;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * 映射器转换
 */
@Mapper
public interface IcsContentConverter {
    /**
     * Mappers.getMapper loads IcsContentConverterImpl by the interface-name-plus-Impl convention,
     * so that class must stay in this package.
     */
    IcsContentConverter INSTANCE = Mappers.getMapper(IcsContentConverter.class);

    /**
     * 映射IcsTopicBaseDo实例
     *
     * @param topic 话题
     * @return 实例
     */
    @Mappings({@Mapping(source = "lang", target = "lang"), @Mapping(source = "projectid", target = "projectId"),
        @Mapping(source = "issueDate", target = "issuedate"), @Mapping(target = "name", ignore = true),
        @Mapping(target = "topicId", ignore = true), @Mapping(target = "maindDocId", ignore = true),
        @Mapping(target = "ctime", ignore = true)})
    IcsTopicBaseDo dto2do(IcsContentDo topic);

    /**
     * 映射IcsContentDo实例
     *
     * @param icsNaviStatusDo 导航属性
     * @return IcsContentDo
     */
    @Mappings({@Mapping(source = "projectId", target = "projectid")})
    IcsContentDo statusDo2IcsContentDo(IcsNaviStatusDo icsNaviStatusDo);
}
