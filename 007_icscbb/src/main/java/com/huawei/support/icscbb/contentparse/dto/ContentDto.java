/*
 * Lombok @Data holder carrying profile, pid and topic metadata lists plus output and context paths
 * together.
 */
package com.huawei.support.icscbb.contentparse.dto;

import java.util.List;

import lombok.Data;

/**
 * content.xml Dto
 */
@Data
public class ContentDto {

    private ProfileDto profileDto;

    private List<PidMetaDto> pidMetas;

    private List<TopicMetaDto> topicMetas;

    private String outputXmlPath;

    private String contextPath;
}
