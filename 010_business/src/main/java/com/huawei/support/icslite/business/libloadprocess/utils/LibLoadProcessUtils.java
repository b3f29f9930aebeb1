/*
 * Looks up library load-process records by library type and runs per-document actions over all ICS
 * or HDX libraries. The two lookup methods scan the records of one path and return the first whose
 * type matches, and getLibLoadType combines this with the load-process service's cache for a path
 * to return the load source. The two consume methods fetch every docId from the matching content
 * pool and apply the action to each, logging and skipping failures so one bad library does not
 * stop the rest.
 */
package com.huawei.support.icslite.business.libloadprocess.utils;

import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDo;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDto;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * 库加载过程工具类
 *
 */
public class LibLoadProcessUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LibLoadProcessUtils.class);

    private LibLoadProcessUtils() {
    }

    /**
     * 在同一路径的加载过程记录中取指定库类型（ICS / HDX）的记录
     *
     * @param libType 库类型
     * @param libLoadProcessDtos 同一路径的加载过程记录
     * @return 加载过程记录
     */
    public static Optional<LibLoadProcessDto> getLibLoadProcessDto(String libType,
        List<LibLoadProcessDto> libLoadProcessDtos) {
        // A null list gives an empty result; null entries inside the list are skipped, and when
        // several records share the type only the first counts.
        if (libLoadProcessDtos == null) {
            return Optional.empty();
        }
        return libLoadProcessDtos.stream()
            .filter(Objects::nonNull)
            .filter(dto -> StringUtils.equals(dto.getLibType(), libType))
            .findFirst();
    }

    /**
     * 在同一路径的缓存记录中取指定库类型的记录
     *
     * @param libType 库类型
     * @param libLoadProcessDos 同一路径的缓存记录
     * @return 缓存记录
     */
    public static Optional<LibLoadProcessDo> getLibLoadProcessCache(String libType,
        List<LibLoadProcessDo> libLoadProcessDos) {
        if (libLoadProcessDos == null) {
            return Optional.empty();
        }
        return libLoadProcessDos.stream()
            .filter(Objects::nonNull)
            .filter(processDo -> StringUtils.equals(processDo.getLibType(), libType))
            .findFirst();
    }

    /**
     * 获取库的加载来源："1" 双击加载，"2" 配置路径加载，"0" 多路径加载，"3" 虚拟文件夹加载
     *
     * @param libType 库类型
     * @param libPath 库路径
     * @return 加载来源，没有加载过程记录时为null
     */
    public static String getLibLoadType(String libType, String libPath) {
        // Returns null rather than an empty Optional when the path has no record of this type, so
        // callers must check for null.
        return getLibLoadProcessDto(libType, LibLoadProcessServiceHandler.getInstance().getLibLoadProcessCache(libPath))
            .map(LibLoadProcessDto::getLibLoadType)
            .orElse(null);
    }

    /**
     * 对每个ics库执行处理，单个库的异常不影响其他库
     *
     * @param consumer 处理
     * @param msg 日志信息
     */
    public static void consumeIcsDocId(Consumer<String> consumer, String msg) {
        consumeDocIds(IcsContentPoolServiceHandler.getInstance().getAllDocId(), consumer, msg);
    }

    /**
     * 对每个hdx库执行处理，单个库的异常不影响其他库
     *
     * @param consumer 处理
     * @param msg 日志信息
     */
    public static void consumeHdxDocId(Consumer<String> consumer, String msg) {
        consumeDocIds(HdxContentPoolServiceHandler.getInstance().getAllDocId(), consumer, msg);
    }

    private static void consumeDocIds(Collection<String> docIds, Consumer<String> consumer, String msg) {
        // A null docId collection means nothing to process.
        if (docIds == null) {
            return;
        }
        for (String docId : docIds) {
            try {
                consumer.accept(docId);
            } catch (RuntimeException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, msg + " docId: " + docId, e);
            }
        }
    }
}
