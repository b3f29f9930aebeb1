/*
 * Loads libraries from a set of individual file paths, followed by every path still recorded as
 * loading, and batches the HDX results. loadNewLib passes each path to loadLibrary. loadLibrary
 * delegates to the template's loadLibByPath with the shared hdxContentList, which gathers HDX
 * content across all paths. That list is written in a single updateHdx call at the end of
 * loadNewLib and then cleared.
 */
package com.huawei.support.icslite.business.libmanage.load.template;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libmanage.utils.LibManageProcessUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;

public class LibFilePathLoadHandler extends LibManageTemplate {

    /**
     * Collects HDX content between loadLibrary calls; it is emptied only at the end of loadNewLib.
     */
    private List<HdxContentDo> hdxContentList = new ArrayList<>();

    private LibFilePathLoadHandler() {
    }

    public static LibFilePathLoadHandler getInstance() {
        return LibFilePathLoadHandlerHolder.INSTANCE;
    }

    @Override
    public synchronized void loadNewLib() {
        Set<String> libFilesMultiPath = this.libManageService.getLibFilesMultiPath();
        // Each configured file path is loaded before the paths left in the loading set are
        // retried.
        libFilesMultiPath.forEach(this::loadLibrary);

        // 对于重新加载的文件进行处理
        LibLoadProcessServiceHandler libLoadProcessServiceHandler = LibLoadProcessServiceHandler.getInstance();
        Set<String> libLoadingSet = libLoadProcessServiceHandler.getLibLoadingSet();
        if (CollectionUtils.isNotEmpty(libLoadingSet)) {
            // Loops over a copy, so changes made to the loading set while these paths load do not
            // affect the iteration.
            new ArrayList<>(libLoadingSet).forEach(this::loadLibrary);
        }
        this.hdxManageService.updateHdx(this.hdxContentList);
        // Cleared after the write so the next run does not store the same content again.
        this.hdxContentList.clear();
    }

    @Override
    public void loadLibrary(String path) {
        File libFile = FileUtils.getFile(path);
        this.loadLibByPath(this.hdxContentList, libFile);
    }

    @Override
    public void initHdxProcessDto(String libPath) {
        LibManageProcessUtils.initLibManageFileLoadProcessDto(libPath, "HDX");
    }

    @Override
    public void initIcsProcessDto(String libPath) {
        LibManageProcessUtils.initLibManageFileLoadProcessDto(libPath, "ICS");
    }

    private static class LibFilePathLoadHandlerHolder {

        private static final LibFilePathLoadHandler INSTANCE = new LibFilePathLoadHandler();
    }
}
