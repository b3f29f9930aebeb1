package com.huawei.support.icslite.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 名  称：RequestSaveHtmlDto.java<br>
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class RequestSaveHtmlDto {
    /**
     * topicUrl
     */
    private String topicUrl;

    /**
     * exportNodeName
     */
    private String exportNodeName;

    /**
     * exportNodePosition
     */
    private String exportNodePosition;
}
