/*
 * Pairs one node's document id with its node id, without any constraints.
 */
package com.huawei.support.icslite.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RequestPidSaveDto {
    
    /**
     * 节点DOCID
     */
    private String pidDocId;
    
    /**
     * 节点PID
     */
    private String pidId;
}
