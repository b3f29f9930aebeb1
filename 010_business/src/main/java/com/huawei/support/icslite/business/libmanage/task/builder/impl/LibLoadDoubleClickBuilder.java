/*
 * Loads libraries opened by double click: first the current double-clicked path, then each other
 * path held in the common service's double-click pool. Each path must be a readable file and is
 * sent by extension to the ICS or HDX handler's double-click route. A newly created HDX library is
 * then saved through the HDX manage service.
 */
package com.huawei.support.icslite.business.libmanage.task.builder.impl;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icslite.business.libmanage.service.HdxManageService;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class LibLoadDoubleClickBuilder extends LibManageAbstractBuilder {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LibLoadDoubleClickBuilder.class);


    private LibLoadDoubleClickBuilder() {
    }

    private static class DoubleClickLoadLibBuilderHolder {
        private static final LibLoadDoubleClickBuilder INSTANCE = new LibLoadDoubleClickBuilder();
    }

    public static LibLoadDoubleClickBuilder getInstance() {
        return DoubleClickLoadLibBuilderHolder.INSTANCE;
    }

    @Override
    public void loadLibrary(String path) {
        // Blank paths, null included, are ignored without logging.
        if (StringUtils.isBlank(path)) {
            return;
        }
        File file = FileUtils.getFile(path);
        //判断文件是否能读取
        if (!IcsFileUtils.isFile(file)) {
            CodeCCUtils.INSTANCE.infoLog(LOG,"The file cannot be read");
            return;
        }
        // The extension check ignores case with a fixed locale, so LIB.HWICS matches. Any other
        // readable file, whatever its extension, takes the HDX route.
        if (file.getName().toLowerCase(Locale.ENGLISH).endsWith(".hwics")) {
            IcsLibManageServiceHandler.getInstance().doubleClickAddIcs(file);
            return;
        }
        Optional<HdxContentDo> hdxContentDoOpt = HdxLibManageServiceHandler.getInstance().createAndCheckHdx(file);
        // Empty means the path was already pooled or creation failed; either way nothing is saved.
        if (!hdxContentDoOpt.isPresent()) {
            return;
        }
        HdxContentDo hdxContentDo = hdxContentDoOpt.get();
        CodeCCUtils.INSTANCE.infoLog(LOG, "[content] add hdx lib success, double click load, the libPath is {0}, the docId is {1}.",
                hdxContentDo.getPath(), hdxContentDo.getDocId());
        HdxManageService hdxManageService = (HdxManageService) SpringContextUtil.getBean("hdxManageService");
        // Only a newly created HDX record is saved here; the ICS route returns earlier without
        // this call.
        hdxManageService.updateHdx(hdxContentDo);
    }

    @Override
    public void loadNewLib() {
        IcsCommonServiceHandler icsCommonServiceHandler = IcsCommonServiceHandler.getInstance();
        String doubleClickLibPath = icsCommonServiceHandler.getDoubleClickLibPath();
        // The current path is loaded first, and the loop skips it so it is not loaded twice when
        // it is also a key in the pool.
        loadLibrary(icsCommonServiceHandler.getDoubleClickLibPath());
        for (Map.Entry<String, String> libPathEntry : icsCommonServiceHandler.getDoubleClickLibPathPool().entrySet()) {
            if(StringUtils.equals(doubleClickLibPath, libPathEntry.getKey())){
                continue;
            }
            loadLibrary(libPathEntry.getKey());
        }
    }
}
