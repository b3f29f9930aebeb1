/*
 * Runs the handlers in list order against one zip file and one shared ContentDto. It stops at the
 * first handler that returns a non-zero code and passes that code back. It returns 0 when every
 * non-null handler returned 0, or when the list is empty.
 */
package com.huawei.support.icscbb.contentparse.handler;

import com.huawei.support.icscbb.contentparse.dto.ContentDto;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * 解析资源包责任链
 * <p>
 *
 */
public class IcsParseHandlerChain {
    /**
     * 单个处理逻辑
     */
    private List<IcsParseHandler> handlerList = new ArrayList<>();

    /**
     * 执行各个单独的处理逻辑
     *
     * @param zipFile 资源包
     * @param content 数据传输类
     * @return 成功返回码还是失败返回码
     */
    public int handle(ZipFile zipFile, ContentDto content) {
        for (IcsParseHandler handler : handlerList) {
            if (handler == null) {
                continue;
            }
            int result = handler.doHandle(zipFile, content);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    public void setHandlerList(List<IcsParseHandler> handlerList) {
        this.handlerList = handlerList;
    }
}
