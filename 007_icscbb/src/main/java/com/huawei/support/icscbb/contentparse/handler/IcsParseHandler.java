package com.huawei.support.icscbb.contentparse.handler;

import com.huawei.support.icscbb.contentparse.dto.ContentDto;

import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * 解析资源包文件的抽象类
 *
 */
public abstract class IcsParseHandler {
    /**
     * 处理zipFile，解析其中文件
     *
     * @param zipFile 资源包文件
     * @param content 保存资源文件内容信息的类
     * @return 成功则返回0，否则返回失败的错误码
     */
    public abstract int doHandle(ZipFile zipFile, ContentDto content);
}
