/*
 * Finds the document directories of a previously installed ICSLite or HeDeXLite and returns them
 * for display. getOldAppPathList is the entry point. It stops early on a settings flag, then takes
 * the install path and type from environment variables, falling back to values saved earlier. It
 * then collects the default libraries directory plus paths from the old multi-path settings file,
 * saves the install path, and HTML-encodes the results. Every candidate passes checkOldAppPath, so
 * only directories directly containing a .hdx or .hwics file are returned. The singleton's only
 * state is the isFirstLoading flag.
 */
package com.huawei.support.icslite.business.oldapppathmanage.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icslite.business.oldapppathmanage.constant.OldAppPathManageConstants;
import com.huawei.support.icslite.business.oldapppathmanage.dto.OldAppMsgDto;
import com.huawei.support.icslite.business.oldapppathmanage.dto.OldAppPathDto;
import com.huawei.support.icslite.business.oldapppathmanage.libpathparse.LibPathParse;
import com.huawei.support.icslite.business.oldapppathmanage.service.OldAppPathManageService;
import com.huawei.support.icslite.business.oldapppathmanage.utils.OldAppPathUtils;
import com.huawei.support.icslite.business.preferences.dto.VersionSettingDto;
import com.huawei.support.icslite.business.preferences.serviceimpl.DocumentSettingServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.io.FileUtils;
import org.xml.sax.SAXException;

public class OldAppPathManageServiceHandler implements OldAppPathManageService, OldAppPathManageConstants {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(OldAppPathManageServiceHandler.class);

    /**
     * Only setFirstLoading changes this flag. While it stays true, every call repeats the full
     * lookup and the save of the install path.
     */
    private volatile boolean isFirstLoading = true;

    private OldAppPathManageServiceHandler() {

    }

    /**
     * 单例实现
     */
    private static class HdxManageServiceHandlerHolder {
        /**
         * The holder class is initialized on the first getInstance call, which gives lazy,
         * thread-safe singleton creation without locking.
         */
        private static final OldAppPathManageServiceHandler INSTANCE = new OldAppPathManageServiceHandler();
    }

    public static OldAppPathManageServiceHandler getInstance() {
        return HdxManageServiceHandlerHolder.INSTANCE;
    }

    /**
     * 获取旧文档系统的旧文档存储路径，包括HexDexLite和ICSLite旧文档路径
     *
     * @return 不为空的 旧文档路径数组
     */
    @Override
    public List<OldAppPathDto> getOldAppPathList() {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetOldAppPathList");
        List<OldAppPathDto> oldAppPathDtoList = new ArrayList<>();

        // 非首次加载，直接返回空的OldAppPathList
        if (!isFirstLoading) {
            // Once a caller has cleared the flag, the method returns an empty list without reading
            // settings or the file system.
            return oldAppPathDtoList;
        }

        // 获取old文档路径设置标识
        VersionSettingDto libraryTips
                = DocumentSettingServiceHandler.getInstance().queryLastAppInfo("");
        // 旧文档路径设置标识为0，或者为空，直接返回OldAppPathList
        if (StringUtils.equals(OLD_APP_FLAG, libraryTips.getOldAppLibraryTips())
                || StringUtils.isBlank(libraryTips.getOldAppLibraryTips())) {
            // A tips value equal to OLD_APP_FLAG or blank disables the migration prompt, so no
            // paths are offered.
            CodeCCUtils.INSTANCE.warnLog(LOG,
                    "Failed to get old document path configuration information or OLD_APP_FLAG is 0");
            return oldAppPathDtoList;
        }

        // 旧版本安装包目录
        String oldSystemPath = System.getenv(OLD_APP_PATH);
        // 旧文档系统文档类型（ICSLite, HexDexLite）
        String appType = System.getenv(APP_TYPE);
        // The environment value "ICSLite" maps to the ICS type key. Any other non-blank value is
        // kept and later takes the HeDeXLite branch.
        if (StringUtils.equals(ICSLITE, appType)) {
            appType = LAST_ICS_APP_PATH;
        }

        // 环境变量中没有旧版本路径，则从数据库读取老版本的安装路径和类型
        if (StringUtils.isBlank(oldSystemPath)) {
            // This runs only when the environment gives no path. In that case both path and type
            // come from saved settings, overriding any type the environment did give.
            OldAppMsgDto oldAppMsgDto = getOldAppMsg();
            oldSystemPath = oldAppMsgDto.getOldAppPath();
            appType = oldAppMsgDto.getOldAppType();
        }

        // 不满足获取条件，直接返回OldAppPathList
        if (StringUtils.isAnyBlank(oldSystemPath, appType)) {
            // Reached when, for example, the environment gives a path but no type, or nothing has
            // been saved, so both are still blank.
            CodeCCUtils.INSTANCE.errorLog(LOG, "Can't find OldSystemPath");
            return oldAppPathDtoList;
        }

        // 旧版本为ICSLite，获取配置路径，并将安装路径存入数据库
        if (StringUtils.equals(appType, LAST_ICS_APP_PATH)) {
            // Paths are collected before the install path is saved so they reflect the old
            // install. Encoding comes last because the checks need raw file-system paths.
            oldAppPathDtoList.addAll(getIcsOldAppPaths(oldSystemPath));
            saveOldAppSystemPath(oldSystemPath, LAST_ICS_APP_PATH);
            encodePath(oldAppPathDtoList);
            return oldAppPathDtoList;
        }

        // 旧版本为HexDexLite，获取配置路径，并将安装路径存入数据库
        oldAppPathDtoList.addAll(getHdxOldAppPaths(oldSystemPath));
        saveOldAppSystemPath(oldSystemPath, LAST_HDX_APP_PATH);
        encodePath(oldAppPathDtoList);
        return oldAppPathDtoList;
    }

    /**
     * 前端路径编码处理
     *
     * @param oldAppPathDtos 旧文件路径数组
     */
    private void encodePath(List<OldAppPathDto> oldAppPathDtos) {
        // This modifies the DTOs in place, so the returned paths are display strings and may no
        // longer match the file system.
        for (OldAppPathDto oldAppPathDto : oldAppPathDtos) {
            oldAppPathDto.setOldAppPath(
                    HWEncoder.encodeForHTMLAttribute(oldAppPathDto.getOldAppPath()));
        }
    }

    /**
     * 获取老版ICSLite配置的所有文档路径，获取原路径下"libraries"的路径，以及多路径配置
     *
     * @param oldSystemPath 老版ICSLite安装包路径
     * @return 老版ICSLite配置的文档路径集合
     */
    private List<OldAppPathDto> getIcsOldAppPaths(String oldSystemPath) {
        // The current application's configured default takes precedence. Only when it is blank is
        // the old install's libraries directory used, e.g. "C:\OldApp\" + "libraries".
        String defaultPath = DocumentSettingServiceHandler.getInstance().getDefaultLibPath();
        if (StringUtils.isBlank(defaultPath)) {
            // 老版本的系统默认路径
            defaultPath = oldSystemPath + DEFAULT_LIB_DIR;
        }
        List<OldAppPathDto> icsAppPathDtoList = Lists.newArrayList();
        // This single DTO is added at most once, only for the default path.
        OldAppPathDto icsAppPathDto = new OldAppPathDto();
        // 判断当前路径是否已添加，如果旧文档路径==当前路径，返回true
        boolean isExists =
                DocumentSettingServiceHandler.getInstance().isExistsLibPath(defaultPath);
        // 默认路径存在 且 当前路径不存在 则添加
        if (checkOldAppPath(defaultPath) && !isExists) {
            icsAppPathDto.setOldAppPath(defaultPath);
            icsAppPathDtoList.add(icsAppPathDto);
        }
        String multiPath = oldSystemPath + APP_DOCUMENT_DIR_SETTING;
        // Multi-path entries are only checked for old-document files. Unlike the default path,
        // they are not compared with registered library paths.
        icsAppPathDtoList.addAll(getOldIcsLiteMultiPath(multiPath));
        return icsAppPathDtoList;
    }

    /**
     * 获取老版HexDexLite配置的所有文档路径，获取原路径下"libraries"的路径，以及多路径配置
     *
     * @param oldSystemPath 老版HexDexLite安装包路径
     * @return 老版HexDexLite配置的文档路径集合
     */
    private List<OldAppPathDto> getHdxOldAppPaths(String oldSystemPath) {
        OldAppPathDto hdxAppPathDto = new OldAppPathDto();
        List<OldAppPathDto> hdxAppPathDtoList = new ArrayList<>();
        // HeDeXLite always uses its own libraries directory and never the current application's
        // default.
        String defaultPath =
                oldSystemPath + DEFAULT_LIB_DIR;
        boolean isExists =
                DocumentSettingServiceHandler.getInstance().isExistsLibPath(defaultPath);
        // 默认路径存在 且 当前路径不存在 则添加
        if (checkOldAppPath(defaultPath) && !isExists) {
            hdxAppPathDto.setOldAppPath(defaultPath);
            hdxAppPathDtoList.add(hdxAppPathDto);
        }
        String multiPath = oldSystemPath + HEDEXLITE_MULTI_LIB_DIR;
        // The multi-path entries come from appearance/LibPath.xml under the old install directory.
        hdxAppPathDtoList.addAll(getOldHeDexLiteMultiPath(multiPath));
        return hdxAppPathDtoList;
    }

    /**
     * 获取当前系统的旧文档配置，包括旧版本文档安装路径和旧版文档类型
     *
     * @return 旧文档配置，未找到时oldAppType和oldAppPath为空
     */
    private OldAppMsgDto getOldAppMsg() {
        // ICS settings are checked first, so when both types were saved, the ICS entry wins.
        OldAppMsgDto oldAppMsgDto = new OldAppMsgDto();
        // 数据库中以前是否为ICSLite最新存储
        VersionSettingDto icsOldAppMsg =
                DocumentSettingServiceHandler.getInstance().queryLastAppInfo(
                        "system." + LAST_ICS_APP_PATH);
        // 老版本是ICSLite类型，直接返回当前版本信息
        if (StringUtils.isNotBlank(icsOldAppMsg.getLastAppPath())) {
            oldAppMsgDto.setOldAppType(LAST_ICS_APP_PATH);
            oldAppMsgDto.setOldAppPath(icsOldAppMsg.getLastAppPath());
            return oldAppMsgDto;
        }

        // 数据库中以前是否为HexDexLite最新存储
        VersionSettingDto hdxOldAppMsg =
                DocumentSettingServiceHandler.getInstance().queryLastAppInfo(
                        "system." + LAST_HDX_APP_PATH);
        // 老版本是HexDexLite类型，直接返回当前版本信息
        if (StringUtils.isNotBlank(hdxOldAppMsg.getLastAppPath())) {
            // Reached only when no ICS path was saved.
            oldAppMsgDto.setOldAppType(LAST_HDX_APP_PATH);
            oldAppMsgDto.setOldAppPath(hdxOldAppMsg.getLastAppPath());
            return oldAppMsgDto;
        }

        // 直接返回空的OldAppMsgDto，不影响获取
        return oldAppMsgDto;
    }

    /**
     * 存储原安装包路径信息
     *
     * @param lastAppPath 原安装包路径
     * @param lastAppType 原安装包类型（HDX/ICS）
     */
    private void saveOldAppSystemPath(String lastAppPath, String lastAppType) {
        // The type key and path are stored together, so getOldAppMsg can later restore both when
        // the environment variables are gone.
        VersionSettingDto icsOldAppPathDo = new VersionSettingDto();
        icsOldAppPathDo.setLastAppType(lastAppType);
        icsOldAppPathDo.setLastAppPath(lastAppPath);
        DocumentSettingServiceHandler.getInstance().saveLastAppInfo(icsOldAppPathDo);
    }

    /**
     * 验证路径合法性，是否存在.hwics/.hdx文件
     * <p>
     * 1、路径是否为目录
     * 2、目录下是否有文件
     * 3、文件扩展名是否为.hwics/.hdx
     *
     * @param oldPath 路径
     * @return 合法（是否存在.hwics/.hdx文件）
     */
    private boolean checkOldAppPath(String oldPath) {
        // A path that is not a directory, including a missing one, fails at once.
        File files = FileUtils.getFile(oldPath);
        boolean isValid = false;
        if (!IcsFileUtils.isDirectory(files)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "The file cannot be read from the oldAppPath.");
            return false;
        }
        File[] listFiles = files.listFiles();
        // listFiles returns null on an I/O error, so null and an empty directory are both treated
        // as invalid.
        if (listFiles == null || listFiles.length == 0) {
            return false;
        }
        for (File file : listFiles) {
            // 遍历文件夹下所有项，跳过非文件项
            if (!IcsFileUtils.isFile(file)) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "The file cannot be read");
                continue;
            }
            // Names are lowercased with a fixed locale before matching, so "Guide.HDX" becomes
            // "guide.hdx" and passes.
            String fileName = file.getName().toLowerCase(Locale.ENGLISH);
            if (fileName.endsWith(HDX_FILENAME_EXTENSION)) {
                isValid = true;
                break;
            } else if (fileName.endsWith(ICS_FILENAME_EXTENSION)) {
                isValid = true;
                break;
            }
        }
        // The loop stops at the first match, so one .hdx or .hwics file is enough to accept the
        // whole directory.
        return isValid;
    }

    /**
     * 获取ICS LIte 多路径配置，解析xml
     *
     * @param oldPath 多路径配置的xml路径
     * @return 多路径的路径集合
     */
    private List<OldAppPathDto> getOldIcsLiteMultiPath(String oldPath) {
        List<OldAppPathDto> oldAppPathDtoList = new ArrayList<>();
        // Each path parsed from documentSetting.xml is kept only if checkOldAppPath accepts it.
        List<OldAppPathDto> oldAppPathDtos = OldAppPathUtils.parseSettingDocument(oldPath);
        // 判断获取的路径是否合法，若合法填进oldAppPathDtoList返回
        for (OldAppPathDto oldAppPathDto : oldAppPathDtos) {
            if (checkOldAppPath(oldAppPathDto.getOldAppPath())) {
                oldAppPathDtoList.add(oldAppPathDto);
            }
        }
        return oldAppPathDtoList;
    }

    /**
     * 获取HexDexLite 多路径配置，解析LibPath.xml
     *
     * @param oldPath 多路径配置的xml路径
     * @return 多路径的路径集合
     */
    private List<OldAppPathDto> getOldHeDexLiteMultiPath(String oldPath) {
        List<OldAppPathDto> oldAppPathDtoList = new ArrayList<>();
        File file = FileUtils.getFile(oldPath);
        LibPathParse libPathParse = new LibPathParse();
        // The stream is closed by try-with-resources. A missing file raises FileNotFoundException,
        // which the IOException handler logs, leaving the list empty.
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            SAXParserUtils.parseXml(fileInputStream, libPathParse);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "get file error");
        } catch (SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "SAXException error");
        }
        // After a SAXException, entries parsed before the error are still in the list and still go
        // through validation.
        List<OldAppPathDto> oldAppPathDtos = libPathParse.getOldAppPathDtoList();
        // 判断获取的路径是否合法，若合法填进oldAppPathDtoList返回
        for (OldAppPathDto oldAppPathDto : oldAppPathDtos) {
            if (checkOldAppPath(oldAppPathDto.getOldAppPath())) {
                oldAppPathDtoList.add(oldAppPathDto);
            }
        }
        return oldAppPathDtoList;
    }

    /**
     * Callers use this to end or re-enable the one-time lookup that getOldAppPathList performs
     * while the flag is true.
     */
    public void setFirstLoading(boolean firstLoading) {
        isFirstLoading = firstLoading;
    }
}
