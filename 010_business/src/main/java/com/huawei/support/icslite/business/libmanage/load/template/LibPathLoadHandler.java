/*
 * Loads libraries by scanning directories: the default setting path, each double-click path in the
 * common pool, and each non-blank configured multi-path. For each root, loadLibrary resets
 * fileCount and collects .hdx and .hwics files up to three directory levels deep, limited both by
 * the number of files examined and by the number of matches. Each collected file then goes through
 * loadLibByPath, and the HDX content gathered for that root is written with one updateHdx call.
 * fileCount is instance state shared across the recursion, so concurrent loadLibrary calls on this
 * singleton would share one counter.
 */
package com.huawei.support.icslite.business.libmanage.load.template;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.libloadprocess.constant.LibLoadProcessConstants;
import com.huawei.support.icslite.business.libmanage.utils.LibManageProcessUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.common.constant.ConfigValueConstants;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

public class LibPathLoadHandler extends LibManageTemplate {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LibPathLoadHandler.class);

    /**
     * 加载lib库的根目录层级
     */
    private static final int LOAD_LIB_ROOT_DIRECTORY_LEVEL = 1;

    /**
     * 加载lib库的最大目录层级
     */
    private static final int LOAD_LIB_DIRECTORY_MAX_LEVEL = 3;

    /**
     * Upper limit on matched library files collected under a single root.
     */
    private static final int HDX_OR_ICS_LIB_MAX_COUNT = 2000;

    /**
     * Read once when the class initialises; a blank setting falls back to the default, and a
     * non-numeric value makes parseInt throw during class initialisation.
     */
    private static final int LOAD_LIB_DIRECTORY_FILES_MAX_NUM = Integer.parseInt(
            StringUtils.getIfBlank(ConfigServiceHandler.getInstance().get("load.lib.directory.files.max.num"),
                () -> ConfigValueConstants.LOAD_LIB_DIRECTORY_FILES_MAX_NUM_DEFAULT));

    /**
     * Counts every regular file examined under the current root, whether or not it matches; it is
     * reset at the start of each loadLibrary call.
     */
    private int fileCount;

    private LibPathLoadHandler() {
    }

    public static LibPathLoadHandler getInstance() {
        return LibPathLoadHandlerHolder.INSTANCE;
    }

    @Override
    public void loadNewLib() {
        String defaultPathStr = this.libManageService.getIcsLiteDefaultSettingPath();
        if (StringUtils.isNotBlank(defaultPathStr)) {
            this.loadLibrary(defaultPathStr);
        } else {
            // A missing default path is only logged; the double-click and multi-path roots are
            // still loaded.
            CodeCCUtils.INSTANCE.errorLog(LOG, "loadNewLib, defaultPathStr is null");
        }
        // 双击加载
        IcsCommonServiceHandler.getInstance().getDoubleClickLibPathPool().keySet().forEach(this::loadLibrary);

        List<String> querySettings = this.libManageService.getIcsLiteMultiPath();
        // The default and double-click paths have already been loaded by this point, so an empty
        // multi-path list ends the run without losing them.
        if (CollectionUtils.isEmpty(querySettings)) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "afterPropertiesSet querySettings is null");
            return;
        }
        querySettings.stream().filter(StringUtils::isNotBlank)
                .forEach(this::loadLibrary);
    }

    @Override
    public void loadLibrary(String path) {
        // A fresh list for each root, so each root's HDX content is written in its own updateHdx
        // call.
        List<HdxContentDo> hdxContentList = new ArrayList<>();
        // 获取指定目录下Lib文件
        // 遍历每个库路径下的文件并保存内容到数据库
        List<File> files = new ArrayList<>();
        this.fileCount = 0;
        this.getMaxThreeLevelDirectoryFiles(FileUtils.getFile(path), LibPathLoadHandler.LOAD_LIB_ROOT_DIRECTORY_LEVEL, files);
        // When a root yields no library files, nothing is loaded and updateHdx is not called.
        if (CollectionUtils.isEmpty(files)) {
            return;
        }
        for (File file : files) {
            this.loadLibByPath(hdxContentList, file);
        }
        this.hdxManageService.updateHdx(hdxContentList);
    }

    /**
     * 获取指定的目录下的最大三层的目录的所有文件
     */
    private void getMaxThreeLevelDirectoryFiles(File rootFile, int directoryLevel, List<File> hdxOrIcsFiles) {
        // The root is level 1 and each subdirectory adds one, so with a maximum of 3,
        // root/a/b/x.hdx is found but root/a/b/c/y.hdx is not, because c would be level 4. Once
        // either limit is reached, every later call returns at once.
        if (directoryLevel > LibPathLoadHandler.LOAD_LIB_DIRECTORY_MAX_LEVEL || this.fileCount >= LibPathLoadHandler.LOAD_LIB_DIRECTORY_FILES_MAX_NUM
            || hdxOrIcsFiles.size() >= LibPathLoadHandler.HDX_OR_ICS_LIB_MAX_COUNT) {
            return;
        }
        // A root that is itself a file is accepted directly, which lets a single file path be
        // loaded through the same scan.
        if (rootFile.isFile()) {
            if (this.isHdxLib(rootFile) || this.isIcsLib(rootFile)) {
                hdxOrIcsFiles.add(rootFile);
            }
            this.fileCount++;
            return;
        }
        File[] listFiles = rootFile.listFiles();
        // listFiles yields null or an empty array for an unreadable or empty directory; both end
        // this branch.
        if (ArrayUtils.isEmpty(listFiles)) {
            return;
        }
        for (File chirdFile : listFiles) {
            if (chirdFile.isFile()) {
                // The limits are rechecked for each file, so scanning stops partway through a
                // directory. Returning also skips any subdirectories listed after this file.
                if (this.fileCount >= LibPathLoadHandler.LOAD_LIB_DIRECTORY_FILES_MAX_NUM || hdxOrIcsFiles.size() >= LibPathLoadHandler.HDX_OR_ICS_LIB_MAX_COUNT) {
                    return;
                }
                if (this.isHdxLib(chirdFile) || this.isIcsLib(chirdFile)) {
                    hdxOrIcsFiles.add(chirdFile);
                }
                this.fileCount++;
            } else {
                // Subdirectories are searched depth-first in listFiles order, so which files fit
                // under the limits depends on that order.
                this.getMaxThreeLevelDirectoryFiles(chirdFile, directoryLevel + 1, hdxOrIcsFiles);
            }
        }
    }

    @Override
    public void initHdxProcessDto(String libPath) {
        LibManageProcessUtils.initLibManageProcessDto(libPath, "HDX", LibLoadProcessConstants.MULTI_PATH_LIB_LOAD_TYPE);
    }

    @Override
    public void initIcsProcessDto(String libPath) {
        LibManageProcessUtils.initLibManageProcessDto(libPath, "ICS", LibLoadProcessConstants.MULTI_PATH_LIB_LOAD_TYPE);
    }

    private static class LibPathLoadHandlerHolder {
        private static final LibPathLoadHandler INSTANCE = new LibPathLoadHandler();
    }
}
