/*
 * Loads one library file picked by double-click, using the shared loading template as a singleton.
 * loadNewLib reads the stored double-click path and passes it to loadLibrary. loadLibrary checks
 * that the path names a readable file and then branches on the extension: a ".hwics" name goes to
 * the ICS service, and every other name is treated as HDX. Before each branch, preprocess hands
 * the shared process utilities a callback that cancels the load for a process DTO's docId and
 * removes the path from the matching pool. The process DTO is then initialised with the
 * double-click load type.
 */
package com.huawei.support.icslite.business.libmanage.load.template;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.libloadprocess.constant.LibLoadProcessConstants;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDto;
import com.huawei.support.icslite.business.libmanage.load.service.impl.HdxLibManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.load.service.impl.IcsLibManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.utils.LibManageProcessUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;

/**
 * Variant of the template that loads exactly one path per call, not a directory scan or a batch of
 * files.
 */
public class LibDoubleClickLoadHandler extends LibManageTemplate {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LibDoubleClickLoadHandler.class);

    private LibDoubleClickLoadHandler() {
    }

    /**
     * Lazy holder idiom: the single instance is built when the holder class is first initialised,
     * which happens on the first call here.
     */
    public static LibDoubleClickLoadHandler getInstance() {
        return DoubleClickLoadLibBuilderHolder.INSTANCE;
    }

    @Override
    public void loadLibrary(String path) {
        // A blank path does nothing, so loadNewLib is a no-op when no double-click path is stored.
        if (StringUtils.isBlank(path)) {
            return;
        }
        File libFile = FileUtils.getFile(path);
        // A missing path or a directory is logged and dropped before any preprocessing or process
        // DTO is created.
        if (!IcsFileUtils.isFile(libFile)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "The file cannot be read from the path : {0}", path);
            return;
        }
        // The name is lowercased with an English locale, so "Guide.HWICS" also matches; ".hdx" and
        // any unrelated extension fall through to the HDX branch below.
        if (libFile.getName().toLowerCase(Locale.ENGLISH).endsWith(".hwics")) {
            // Preprocessing runs before the process DTO is initialised, so any earlier load of the
            // same path is cleared before the new entry is recorded.
            this.preprocess(path, "ICS");
            this.initIcsProcessDto(path);
            IcsLibManageServiceHandler.getInstance().doubleClickAddIcs(libFile);
            return;
        }
        this.preprocess(path, "HDX");
        this.initHdxProcessDto(path);
        // An empty Optional means the HDX could not be created or failed its check, so nothing is
        // logged as added and nothing is written.
        Optional<HdxContentDo> hdxContentDoOpt = HdxLibManageServiceHandler.getInstance().createAndCheckHdx(libFile);
        if (!hdxContentDoOpt.isPresent()) {
            return;
        }
        HdxContentDo hdxContentDo = hdxContentDoOpt.get();
        CodeCCUtils.INSTANCE.infoLog(LOG, "[content] add hdx lib success, double click load, the libPath is {0}, the docId is {1}.",
            hdxContentDo.getPath(), hdxContentDo.getDocId());
        // Only content that passed createAndCheckHdx reaches updateHdx, and it is written at once
        // rather than batched.
        this.hdxManageService.updateHdx(hdxContentDo);
    }

    /**
     * Synchronized on the singleton, so two double-click loads cannot interleave their
     * cancel-and-remove steps.
     */
    private synchronized void preprocess(String path, String libType) {
        Consumer<LibLoadProcessDto> libLoadProcessConsumer = (libLoadProcessDto) -> {
            this.libManageService.cancelLibLoad(libLoadProcessDto.getDocId());
            // Only the exact string "HDX" selects the HDX pool; any other libType, including
            // "ICS", clears the ICS pool.
            if (StringUtils.equals(libType, "HDX")) {
                HdxLibManageServiceHandler.getInstance().delPool(path);
            } else {
                IcsLibManageServiceHandler.getInstance().delPool(path);
            }
        };
        LibManageProcessUtils.preprocess(path, libType, libLoadProcessConsumer);
    }

    @Override
    public void initHdxProcessDto(String libPath) {
        LibManageProcessUtils.initLibManageProcessDto(libPath, "HDX",
                LibLoadProcessConstants.DOUBLE_CLICK_LIB_LOAD_TYPE);
    }

    @Override
    public void initIcsProcessDto(String libPath) {
        LibManageProcessUtils.initLibManageProcessDto(libPath, "ICS",
                LibLoadProcessConstants.DOUBLE_CLICK_LIB_LOAD_TYPE);
    }

    @Override
    public void loadNewLib() {
        IcsCommonServiceHandler icsCommonServiceHandler = IcsCommonServiceHandler.getInstance();
        String doubleClickLibPath = icsCommonServiceHandler.getDoubleClickLibPath();
        this.loadLibrary(doubleClickLibPath);
    }

    private static class DoubleClickLoadLibBuilderHolder {

        private static final LibDoubleClickLoadHandler INSTANCE = new LibDoubleClickLoadHandler();
    }
}
