package com.huawei.support.icslite.business.websocket.service.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class WebsocketMessageDto {
  /**
   * Field order fixes the all-args constructor's parameters: type, then message.
   */
  private String type;
  private String message;
}
