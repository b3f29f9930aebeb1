/*
 * One file-list entry: relative path plus path-type and operation codes; Lombok @Data generates
 * accessors.
 */
package com.huawei.support.icslite.upgrader.dto;

import lombok.Data;

@Data
public class FileInfoDto {
  private String relativePath;
  private String pathType;
  private String operationType;
}
