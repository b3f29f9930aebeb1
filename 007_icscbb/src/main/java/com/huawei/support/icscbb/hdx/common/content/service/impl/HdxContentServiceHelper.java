package com.huawei.support.icscbb.hdx.common.content.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 帮助类
 *
 */
public class HdxContentServiceHelper {

    /**
     * Uses the pool handler's class for the logger, so these messages appear under that handler's
     * name.
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxContentPoolServiceHandler.class);

    /**
     * Null, blank strings and empty collections are invalid; any other type is rejected only when
     * null.
     */
    private static boolean isParamInvalid(Object param) {
        return param == null ||
            (param instanceof String && StringUtils.isBlank((String) param)) ||
            (param instanceof Collection && CollectionUtils.isEmpty((Collection<?>) param));
    }

    /**
     * 安全检查方法，参数无效时记录日志并返回null
     *
     * @param <T>     返回类型
     * @param <P>     参数类型
     * @param param   参数
     * @param logInfo 参数无效时的日志信息
     * @param action  参数有效时执行的操作
     * @return 操作结果，参数无效时为null
     */
    static <T, P> T safeCheck(P param, String logInfo, Function<P, T> action) {
        if (isParamInvalid(param)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, logInfo);
            return null;
        }
        // A null result can mean either invalid input or an action that returned null; callers
        // cannot tell which.
        return action.apply(param);
    }

    /**
     * 安全检查方法，参数无效时记录日志并返回空列表
     *
     * @param <T>     列表元素类型
     * @param <P>     参数类型
     * @param param   参数
     * @param logInfo 参数无效时的日志信息
     * @param action  参数有效时执行的操作
     * @return 操作结果，参数无效时为空列表
     */
    static <T, P> List<T> safeCheckList(P param, String logInfo, Function<P, List<T>> action) {
        if (isParamInvalid(param)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, logInfo);
            // Each invalid call returns a new, modifiable list.
            return new ArrayList<>();
        }
        return action.apply(param);
    }
}
