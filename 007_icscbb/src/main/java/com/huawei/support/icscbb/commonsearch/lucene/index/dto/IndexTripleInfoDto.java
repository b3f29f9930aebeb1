/*
 * Carries a parent path and a file name, which IndexManager.addTripleIndex passes on to build
 * triple documents.
 */
package com.huawei.support.icscbb.commonsearch.lucene.index.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * 三元组索引信息封装类，使用该dto传父文件路径和文件名，进行索引创建
 */
@AllArgsConstructor
@Getter
@Setter
public class IndexTripleInfoDto {
    private String path;// 文件父路径
    private String fileName;// 文件名称
}
