/*
 * Lombok supplies getters, setters and both constructors for the reply type and message returned
 * by process.
 */
package com.huawei.support.icslite.business.websocket.service.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 功能描述: dto
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class WebsocketMessageDto {
    private String type;

    private String message;
}
