/*
 * Guards inputs for the content service before a lambda touches the DAO. The lambda runs only on a
 * usable parameter; otherwise the supplied message is logged as an error and the caller gets null
 * or an empty list. filterByProduct builds a predicate that narrows content records by product
 * name and version.
 */
package com.huawei.support.icscbb.hwics.common.content.service.impl;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class IcsContentServiceHelper {

    /**
     * Log entries from this helper are reported under the IcsContentPoolServiceHandler logger
     * category.
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsContentPoolServiceHandler.class);
    /**
     * Rejects null, blank strings (whitespace only, e.g. "  ") and empty collections; any other
     * non-null object, such as a DTO, passes.
     */
    private static boolean isParamInvalid(Object param) {
        return param == null
                || (param instanceof String && StringUtils.isBlank((String) param))
                || (param instanceof Collection && CollectionUtils.isEmpty((Collection<?>) param));
    }

    /**
     * Returns null when the parameter is rejected, so callers that unbox the result must check for
     * null first.
     */
    static <T, P> T safeCheck(P param, String logInfo, Function<P, T> action) {
        if (isParamInvalid(param)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, logInfo);
            return null;
        }
        return action.apply(param);
    }

    /**
     * Same check as safeCheck, but answers a rejected parameter with a new empty mutable list
     * instead of null.
     */
    static <T, P> List<T> safeCheckList(P param, String logInfo, Function<P, List<T>> action) {
        if (isParamInvalid(param)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, logInfo);
            return new ArrayList<>();
        }
        return action.apply(param);
    }

    /**
     * A null or blank criterion matches every record; a non-blank one needs an exact,
     * case-sensitive equals on the record's value. Example: ("", "V1") keeps only records whose
     * productV is "V1".
     */
    public static Predicate<IcsContentDo> filterByProduct(String productName, String productVer) {
        return ics -> {
            boolean isProductMatch = productName == null || org.apache.commons.lang3.StringUtils.isBlank(productName)
                    || ics.getProductName().equals(productName);
            boolean isVerMatch = productVer == null || org.apache.commons.lang3.StringUtils.isBlank(productVer)
                    || ics.getProductV().equals(productVer);
            return isProductMatch && isVerMatch;
        };
    }
}
