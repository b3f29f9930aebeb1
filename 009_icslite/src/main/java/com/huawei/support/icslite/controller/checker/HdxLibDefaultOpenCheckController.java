/*
 * Tells the front end, at most once per process run, whether the per-user Windows default opener
 * for .hdx files is something other than ICS Lite. The first call reads the ProgId value under the
 * Explorer FileExts UserChoice key through WinRegistryUtil. It compares that value against a fixed
 * set of ICS Lite values. All later calls answer false without reading the registry again.
 */
package com.huawei.support.icslite.controller.checker;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.common.utils.WinRegistryUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The type Hdx lib default open checker.
 */
@RestController
@RequestMapping("/hdx/lib/open")
@GranulationTag({"ICS Lite"})
public class HdxLibDefaultOpenCheckController {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxLibDefaultOpenCheckController.class);
    // The segments are joined with File.separator, so on Windows the path is built with
    // backslashes, e.g. HKEY_CURRENT_USER\SOFTWARE\...\.hdx\UserChoice.
    private static final String HDX_LIB_DEFAULT_OPEN_REGISTRY_PATH = "HKEY_CURRENT_USER" + File.separator + "SOFTWARE"
        + File.separator + "Microsoft" + File.separator + "Windows" + File.separator + "CurrentVersion" + File.separator
        + "Explorer" + File.separator + "FileExts" + File.separator + ".hdx" + File.separator + "UserChoice";
    private static final String HDX_LIB_DEFAULT_OPEN_REGISTRY_KEY_NAME = "ProgId";
    // ProgId values that count as ICS Lite already being the default opener. Matching uses
    // HashSet.contains, so it is exact and case-sensitive.
    private static final Set<String> HDX_LIB_DEFAULT_OPEN_BY_ICS_LITE_REGISTRY_VALUES = new HashSet<>(
        Arrays.asList("hdxfile", "Applications\\Startup.exe"));
    // Flipped to false by the first request, so the registry is queried once. compareAndSet lets
    // only one of several concurrent first requests through.
    private static final AtomicBoolean SHOULD_CHECK = new AtomicBoolean(Boolean.TRUE);

    /**
     * judge whether the hdx lib default open registry value is not by ics lite.
     *
     * @return true if the hdx lib default open registry value is not by ics lite, otherwise false.
     */
    @GetMapping(value = "/check", produces = "application/json; charset=UTF-8", consumes = "application/json")
    public ServiceResponse<Boolean> shouldRemindOpenHdxLibByLite() {
        if (SHOULD_CHECK.compareAndSet(true, false)) {
            return ServiceResponse.getSuccResponse(shouldRemind());
        }
        return ServiceResponse.getSuccResponse(false);
    }

    private boolean shouldRemind() {
        String hdxLibDefaultOpenRegeditValue = WinRegistryUtil.queryWinRegistryValueContent(
            HDX_LIB_DEFAULT_OPEN_REGISTRY_PATH, HDX_LIB_DEFAULT_OPEN_REGISTRY_KEY_NAME, "REG_SZ");
        // A blank result yields false, so no reminder is shown. A non-blank value yields true only
        // when it is outside the set: "hdxfile" gives false, while "OtherApp.hdx" gives true and
        // is logged.
        if (!StringUtils.isBlank(hdxLibDefaultOpenRegeditValue)
            && !HDX_LIB_DEFAULT_OPEN_BY_ICS_LITE_REGISTRY_VALUES.contains(hdxLibDefaultOpenRegeditValue)) {
            CodeCCUtils.INSTANCE.infoLog(LOG,
                "Default open hdx lib is not ics lite. hdxLibDefaultOpenRegeditValue is : {0}",
                hdxLibDefaultOpenRegeditValue);
            return true;
        }
        return false;
    }
}
