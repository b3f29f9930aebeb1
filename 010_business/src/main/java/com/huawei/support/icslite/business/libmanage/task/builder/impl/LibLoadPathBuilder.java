/*
 * Loads libraries from configured folders: the default setting path first, then each entry of the
 * multi-path list from the library manage service. Only a folder's direct children are scanned.
 * Files ending in .hdx go to the HDX handler, which collects newly created records in a list, and
 * files ending in .hwics go to the ICS handler one by one. The folder's new HDX records are then
 * saved together in one updateHdx call.
 */
package com.huawei.support.icslite.business.libmanage.task.builder.impl;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icslite.business.libmanage.service.HdxManageService;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class LibLoadPathBuilder extends LibManageAbstractBuilder {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LibLoadPathBuilder.class);

    private LibLoadPathBuilder() {
    }


    private static class SetPathLoadLibBuliderHolder {
        private static final LibLoadPathBuilder INSTANCE = new LibLoadPathBuilder();
    }

    public static LibLoadPathBuilder getInstance() {
        return SetPathLoadLibBuliderHolder.INSTANCE;
    }

    @Override
    public void loadNewLib() {
        LibManageService libManageService = (LibManageService) SpringContextUtil.getBean("libManageService");
        String defaultPathStr = libManageService.getIcsLiteDefaultSettingPath();
        // A blank default path is logged and skipped, but the multi-path list is still processed.
        if (StringUtils.isNotBlank(defaultPathStr)) {
            loadLibrary(defaultPathStr);
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOG, "loadNewLib, defaultPathStr is null");
        }
        List<String> querySettings = libManageService.getIcsLiteMultiPath();
        // A null or empty list ends the load after the default path.
        if (CollectionUtils.isEmpty(querySettings)) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "afterPropertiesSet querySettings is null");
            return;
        }
        for (String pathStr : querySettings) {
            // Blank entries are skipped one by one, so the remaining paths still load.
            if (StringUtils.isBlank(pathStr)) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "afterPropertiesSet getIcsLiteMultiPath, pathStr is null");
                continue;
            }
            loadLibrary(pathStr);
        }
    }

    @Override
    public void loadLibrary(String path) {
        File files = FileUtils.getFile(path);
        // Paths that are not directories by this check are logged and skipped; single files are
        // handled only by the double-click loader.
        if (!IcsFileUtils.isDirectory(files)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "The file cannot be read from the path.");
            return;
        }
        //判断文件列表是否为空
        File[] listFiles = files.listFiles();
        // listFiles gives null when the directory cannot be listed, and an empty folder has
        // nothing to load; both return before updateHdx is called.
        if (listFiles == null || listFiles.length == 0) {
            return;
        }
        List<HdxContentDo> hdxContentList = new ArrayList<>();
        // listFiles does not recurse, so libraries in subfolders are not loaded, and names ending
        // in neither extension are ignored.
        for (File file : listFiles) {
            if (!IcsFileUtils.isFile(file)) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "The file cannot be read from listFiles.");
                continue;
            }
            //HDX库
            if (file.getName().toLowerCase(Locale.ENGLISH).endsWith(".hdx")) {
                // New HDX records are appended to hdxContentList instead of being saved one at a
                // time.
                HdxLibManageServiceHandler.getInstance().createAndCheckHdx(file, hdxContentList);
            }
            //ICS库
            if (file.getName().toLowerCase(Locale.ENGLISH).endsWith(".hwics")) {
                // ICS files are pooled and queued for version relations inside the handler;
                // nothing is collected here.
                IcsLibManageServiceHandler.getInstance().addAndCheckIcs(file);
            }
        }
        HdxManageService hdxManageService = (HdxManageService) SpringContextUtil.getBean("hdxManageService");
        // One save for all new HDX records of this folder. The list is empty when the folder held
        // only ICS files, already known HDX files or failed loads.
        hdxManageService.updateHdx(hdxContentList);
    }
}
