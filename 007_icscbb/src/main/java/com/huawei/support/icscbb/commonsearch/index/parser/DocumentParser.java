package com.huawei.support.icscbb.commonsearch.index.parser;

import java.util.List;

import org.apache.lucene.document.Field;

/**
 * 解析接口
 *
 */

public interface DocumentParser {
    /**
     * 文档摘要
     *
     * @param fileFolder 文件目录
     * @param filePath 文件名
     * @param docType 文档类型
     * @return 分析结果
     */
    List<Field> extract(String filePath, String fileFolder, String docType);
}
