/*
 * Coordinates virtual folders: it stores their records through the persistence service, keeps
 * their navigation and search index in step, registers them with custom sorting, and manages the
 * default other-documents directory whose path lives under config key vf.file.savepath. Adding
 * runs path checks, creates navigation, saves the record and then queues an index task. Deleting
 * removes navigation and index, then sorting entries, then the record. One shared instance is
 * reached through getInstance, and createTb creates the table before checking that directory,
 * because the check looks records up by path.
 */
package com.huawei.support.icslite.business.virtualfolder.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.customsort.service.impl.CustomSortBusinessHandler;
import com.huawei.support.icslite.business.download.util.WindowsUtils;
import com.huawei.support.icslite.business.index.common.IndexDirUtils;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.index.serviceimpl.VfIndexBusinessHandler;
import com.huawei.support.icslite.business.virtualfolder.constant.VirtualFolderNaviConstants;
import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;
import com.huawei.support.icslite.business.virtualfolder.mapper.VirtualFolderConverter;
import com.huawei.support.icslite.business.virtualfolder.service.VirtualFolderBusiness;
import com.huawei.support.icslite.business.virtualfolder.util.VirtualFolderUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.common.utils.FileResourceUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.customsort.service.impl.CustomSortServiceHandler;
import com.huawei.support.icslite.virtualfolder.constant.VirtualFolderConstants;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderDo;
import com.huawei.support.icslite.virtualfolder.service.impl.VirtualFolderServiceHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.springframework.lang.Nullable;
import org.springframework.util.CollectionUtils;

public class VirtualFolderBusinessHandler implements VirtualFolderBusiness {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(VirtualFolderBusinessHandler.class);

    // 禁止导入网络路径
    private static final Pattern NETWORK_PATH_PATTERN = Pattern.compile("^(https?|ftp|file)?:?\\\\.*");

    /**
     * Private so that instances come only from the holder below.
     */
    private VirtualFolderBusinessHandler() {
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the instance is created
     * lazily and exactly once without explicit locking.
     */
    private static class VirtualFolderBusinessHandlerHolder {
        private static final VirtualFolderBusinessHandler INSTANCE = new VirtualFolderBusinessHandler();
    }

    public static VirtualFolderBusinessHandler getInstance() {
        return VirtualFolderBusinessHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        // The table must exist first, since checkOtherDir looks the directory up by path in it.
        VirtualFolderServiceHandler.getInstance().createTb();

        // 检查默认其他目录，目录不存在时删除其索引并重新创建目录
        checkOtherDir(getVfPath());
    }

    @Override
    public String getVfPath() {
        // The default is the app root's disk plus ":\ICSLite_otherdoc", so disk name D gives
        // D:\ICSLite_otherdoc; an app root without a drive letter gives ICSLite_otherdoc under it.
        String appRootDir = IcsCommonServiceHandler.getInstance().getAppRootDir();
        String diskName = FileResourceUtils.getDiskName(appRootDir);
        // The default argument is computed on every call, whether or not the key already has a
        // value.
        return ConfigServiceHandler.getInstance().getOrSetDefault("vf.file.savepath", StringUtils.isEmpty(diskName)
                ? new File(appRootDir, "ICSLite_otherdoc").getAbsolutePath() : diskName + ":\\ICSLite_otherdoc");
    }

    @Override
    public List<VirtualFolderDto> getVfs(int pageIndex, int pageSize) {
        // Page arguments pass straight to the service; each returned record also costs a
        // file-count lookup during conversion.
        return VirtualFolderConverter.INSTANCE
                .domainToDtoList(VirtualFolderServiceHandler.getInstance().getVfs(pageIndex, pageSize));
    }

    @Override
    public List<VirtualFolderDto> getAllVfs() {
        return VirtualFolderConverter.INSTANCE
                .domainToDtoList(VirtualFolderServiceHandler.getInstance().getAllVfs());
    }

    @Override
    public List<String> getAllDocIds() {
        return VirtualFolderServiceHandler.getInstance().getAllDocIds();
    }

    @Override
    public List<String> getIndexDirsByDocIds(List<String> docIds) {
        return VirtualFolderServiceHandler.getInstance().getIndexDirsByDocIds(docIds);
    }

    @Override
    public Map<String, String> addToDb(String path, int type) {
        CodeCCUtils.INSTANCE.infoLog(log, "addToDb: {0}", path);
        // A blank path counts as success with an empty message, and nothing is stored.
        if (StringUtils.isBlank(path)) {
            return VirtualFolderUtils.getVfResult(VirtualFolderConstants.NORMAL_CODE, "");
        }
        // 如果type为2,即外置目录才做检查规则
        if (type == VirtualFolderConstants.VIRTUAL_FOLDER_TYPE) {
            // 对导入的文件判断是否合法
            String resultCode = unMatchPath(path);
            // The first failed check's code is returned with the offending path, and nothing is
            // created.
            if (!StringUtils.equals(resultCode, VirtualFolderConstants.NORMAL_CODE)) {
                return VirtualFolderUtils.getVfResult(resultCode, path);
            }
        } else {
            // 用户虚拟文件夹增加时判断是否重复
            if (getVfByPath(path) != null) {
                // For types other than VIRTUAL_FOLDER_TYPE, a path already on record is accepted
                // silently as success, so repeated adds of the same path keep one record.
                return VirtualFolderUtils.getVfResult(VirtualFolderConstants.NORMAL_CODE, "");
            }
        }
        // The VF prefix is what both delete methods require; the rest is the current time in
        // milliseconds, so a clock reading of 123 gives VF123.
        String docId = "VF" + System.currentTimeMillis();
        // 判断虚拟文件夹导航内容是否设置成功
        if (!VirtualFolderNaviBusinessHandler.getInstance().generateNavi(docId, path,
            VirtualFolderNaviConstants.VF_NAVI_CREATE_TYPE) && type == VirtualFolderConstants.VIRTUAL_FOLDER_TYPE) {
            // generateNavi always runs first. Its failure aborts the add only for
            // VIRTUAL_FOLDER_TYPE; other types are still saved after a failed navigation step.
            return VirtualFolderUtils.getVfResult(VirtualFolderConstants.NAVI_ERROR, "");
        }
        // New records start as waiting for indexing, with an index directory derived from the
        // docId and an empty second argument.
        VirtualFolderDto virtualFolderDto = new VirtualFolderDto().setDocId(docId)
                .setType(type).setPath(path).setIndexStatus(IcsIndexConstants.INDEX_TASKSTATUS_WAITTING)
                .setIndexDir(IndexDirUtils.getVfIndexRelativeDir(docId, ""));

        // An index task is queued only when the insert succeeds; a failed insert is only logged.
        if (!VirtualFolderServiceHandler.getInstance().addToDb(VirtualFolderConverter.INSTANCE.domainToDo(virtualFolderDto))) {
            CodeCCUtils.INSTANCE.errorLog(log, "Vf add to db init data error, path is {0}.", path);
        } else {
            VfIndexBusinessHandler.getInstance().createNewIndexTask(docId);
        }

        // Runs whether or not the insert succeeded; OTHER_DIR_TYPE registers as fixDir, every
        // other type as variableDir.
        CustomSortBusinessHandler.getInstance().addVirFolderData(virtualFolderDto,
            type == VirtualFolderConstants.OTHER_DIR_TYPE ? "fixDir" : "variableDir");

        // Once past the checks and the navigation step, the caller always gets NORMAL_CODE.
        return VirtualFolderUtils.getVfResult(VirtualFolderConstants.NORMAL_CODE, "");
    }

    /**
     * 判断传入的路径是否符合要求
     *
     * @param path 用户新加的路径
     * @return 结果码
     */
    private String unMatchPath(String path) {
        // 网络路径判断
        if (NETWORK_PATH_PATTERN.matcher(path).matches()) {
            // Checks run in order and the first failure wins. The pattern matches only text that
            // starts with a backslash, optionally after http, https, ftp or file and/or a colon:
            // \\host\share matches, D:\docs does not.
            return VirtualFolderConstants.NETWORK_PATH_ERROR;
        }
        // 路径长度判断，最长不能超过150字符
        if (StringUtils.length(path) > 150) {
            // The limit counts characters: a 151-character path fails here even if it would pass
            // the later checks.
            return VirtualFolderConstants.PATH_LONGER_ERROR;
        }

        // 磁盘可用空间判断，磁盘上空闲部分小于200
        if (FileResourceUtils.getFreeDisk(IcsCommonServiceHandler.getInstance().getAppRootDir())
            < VirtualFolderConstants.MIN_DISK_SPACE) {
            // Free space is measured on the app root's disk, not on the disk of the imported path,
            // and compared against MIN_DISK_SPACE.
            return VirtualFolderConstants.DISK_SPACE_INSUFFICIENT_ERROR;
        }

        // 包含在导入过的虚拟文件夹中
        return Objects.nonNull(getVfByPath(path))
            ? VirtualFolderConstants.EXIST_VF_ERROR
            : VirtualFolderConstants.NORMAL_CODE;
    }

    /**
     * Filters the caller's list in place, so the list must be non-null and modifiable. Ids are
     * kept when they start with VF in any case, so [VF1, abc, vf2] becomes [VF1, vf2].
     */
    @Override
    public boolean delete(List<String> docIds) {
        // 只允许删除以VF开头的id
        docIds.removeIf(docId -> !StringUtils.startsWithIgnoreCase(docId, "VF"));
        // Also reached when every id was filtered out, not only for an empty input.
        if (CollectionUtils.isEmpty(docIds)) {
            CodeCCUtils.INSTANCE.errorLog(log, "DeleteVirtualFolder need doc id list, not allow to transfer empty list");
            return false;
        }

        // The stream is lazy and allMatch stops at the first false, so with [VF1, VF2, VF3] and
        // VF2 failing, VF3 is never deleted.
        return docIds.stream().map(this::delete).allMatch(deleteResult -> deleteResult == Boolean.TRUE);
    }

    @Override
    public boolean delete(String vfDocId) {
        // Same VF rule as the list form, checked again for direct callers.
        if (StringUtils.isBlank(vfDocId) || !StringUtils.startsWithIgnoreCase(vfDocId, "VF")) {
            CodeCCUtils.INSTANCE.errorLog(log, "DeleteVirtualFolder but docId is illegal, docId is {0}", vfDocId);
            return false;
        }

        // Navigation and index removal results are only logged and never change the return value.
        deleteNaviAndIndex(vfDocId);

        // 文件分类模块删除该虚拟文件夹下所有分类
        CustomSortServiceHandler.getInstance().delByDocId(vfDocId);

        // The return value reflects only the record deletion, which runs last.
        return VirtualFolderServiceHandler.getInstance().delete(Collections.singletonList(vfDocId));
    }

    /**
     * Both removals are attempted independently, so the index is deleted even when navigation
     * deletion fails.
     */
    private void deleteNaviAndIndex(String vfDocId) {
        boolean isNaviDeleteSuccess = VirtualFolderNaviBusinessHandler.getInstance().deleteVfNavi(vfDocId);
        boolean isIndexDeleteSuccess = VfIndexBusinessHandler.getInstance().deleteIndex(vfDocId);
        CodeCCUtils.INSTANCE.infoLog(log, "Vf start check, doc id is {0}! Navi delete status {1}, index delete status {2}",
                vfDocId, isNaviDeleteSuccess, isIndexDeleteSuccess);
    }

    @Override
    @Nullable
    public VirtualFolderDto getVfByPath(String path) {
        // Blank input is logged and answered with null. Null also comes back when no record
        // matches, since a null domain object converts to null.
        if (StringUtils.isBlank(path)) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetVirtualFolderByPath path is blank");
            return null;
        }
        return VirtualFolderConverter.INSTANCE.domainToDto(VirtualFolderServiceHandler.getInstance().getVfByPath(path));
    }

    @Override
    public void removeEmptyVfs() {
        List<VirtualFolderDto> virtualFolderAllList = getAllVfs();
        // Selects records whose path is missing or is not a directory; directory contents are not
        // inspected, and every type is included.
        List<String> emptyDirDocIds = virtualFolderAllList.stream()
                .filter(virtualFolderDto -> {
                    File file = FileUtils.getFile(virtualFolderDto.getPath());
                    return !(file.exists() && file.isDirectory());
                })
                .map(VirtualFolderDto::getDocId)
                .collect(Collectors.toList());
        // When nothing matched, the empty list makes delete log an error and return false, which
        // is ignored here; ids without the VF prefix are dropped there.
        delete(emptyDirDocIds);
    }

    @Override
    public boolean updateVfIndex(String indexStatus, String indexProcess, String docId) {
        // Needs a docId and at least one non-blank value; either status or progress alone may be
        // blank.
        if (StringUtils.isBlank(docId) || StringUtils.isAllBlank(indexStatus, indexProcess)) {
            CodeCCUtils.INSTANCE.errorLog(log, "UpdateVirtualFolderIndex has error, docId {0} is blank or index status/index process is all blank", docId);
            return false;
        }

        // Only docId and the two index fields are set on the object handed to the update.
        VirtualFolderDo virtualFolderDo = new VirtualFolderDo();
        virtualFolderDo.setDocId(docId);
        virtualFolderDo.setIndexStatus(indexStatus);
        virtualFolderDo.setIndexProcess(indexProcess);
        return VirtualFolderServiceHandler.getInstance().updateVirtualFolder(virtualFolderDo);
    }


    @Override
    public void startCheckVf() {
        getAllVfs().forEach(vfDto ->{
            String path = vfDto.getPath();
            // Only VIRTUAL_FOLDER_TYPE records are dropped, and only when the path is gone
            // entirely; unlike removeEmptyVfs, a path that exists as a file is kept.
            if (!FileUtils.getFile(path).exists() && vfDto.getType() == VirtualFolderConstants.VIRTUAL_FOLDER_TYPE) {
                delete(vfDto.getDocId());
            }
        });
        // Index verification and navigation refresh run after the loop, once the missing folders
        // have been deleted.
        VfIndexBusinessHandler.getInstance().verifyIndex();
        VirtualFolderNaviBusinessHandler.getInstance().checkAndUpdateVfNavi();
    }

    @Override
    @Nullable
    public VirtualFolderDto getVfByDocId(String docId) {
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetVirtualFolderByPath docId is blank");
            return null;
        }
        return VirtualFolderConverter.INSTANCE.domainToDto(VirtualFolderServiceHandler.getInstance().getVfByDocId(docId));
    }

    private void checkOtherDir(String path) {
        File otherDir = FileUtils.getFile(path);
        // An existing directory needs nothing more.
        if (otherDir.exists() && otherDir.isDirectory()) {
            return;
        }
        // 目录被手工删除时，删除其索引
        VirtualFolderDto vfByPath = getVfByPath(path);
        if (Objects.nonNull(vfByPath)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Other path manual delete, delete index.");
            VfIndexBusinessHandler.getInstance().deleteIndex(vfByPath.getDocId());
        }

        // mkdirs also creates missing parents. It returns false when the path exists as a regular
        // file or cannot be created, and that is only logged.
        if (!otherDir.mkdirs()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Create default other dir error, path is {0}", path);
        }
    }

    @Override
    public boolean openSourceFile(String docId, String fileRelativePath) {
        VirtualFolderDto vfByDocId = getVfByDocId(docId);
        if (Objects.isNull(vfByDocId)) {
            return false;
        }
        // The relative path is appended as plain text, so it must start with a separator. D:\docs
        // plus \a.txt gives D:\docs\a.txt, but D:\docs plus a.txt gives D:\docsa.txt, which the
        // next check rejects.
        File file = FileUtils.getFile(vfByDocId.getPath() + fileRelativePath);
        // Rejects paths that resolve outside the folder, such as a relative path of \..\x.txt.
        if (!isInsideFolder(FileUtils.getFile(vfByDocId.getPath()), file)) {
            CodeCCUtils.INSTANCE.errorLog(log, "File is outside the virtual folder, the path is {0}.", file.getPath());
            return false;
        }
        if (!file.exists()) {
            CodeCCUtils.INSTANCE.errorLog(log, "File not exists, the path is {0}.", file.getPath());
            return false;
        }
        // The result comes from the desktop open call.
        return WindowsUtils.desktopOpenFile(file);
    }

    /**
     * Canonical paths resolve .. and links, and Path.startsWith compares whole name elements, so
     * D:\docs2\a is not inside D:\docs; an I/O error counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            Path base = folder.getCanonicalFile().toPath();
            Path target = file.getCanonicalFile().toPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean changeDefaultPath(String path) {
        // The configured path is read without a default; if a record exists for it, that record is
        // fully deleted first.
        VirtualFolderDto vfByPath = getVfByPath(ConfigServiceHandler.getInstance().get("vf.file.savepath"));
        if (Objects.nonNull(vfByPath)) {
            CodeCCUtils.INSTANCE.warnLog(log, "Old vf default path is empty, please check config.");
            delete(vfByPath.getDocId());
        }
        // The result of addToDb is ignored, so the config is changed even when the new path was
        // not recorded.
        addToDb(path, 1);
        boolean isSuccess = ConfigServiceHandler.getInstance().set("vf.file.savepath", path);
        if (!isSuccess) {
            CodeCCUtils.INSTANCE.errorLog(log, "Vf change default path error!");
        }
        return isSuccess;
    }

    public String getOtherDirPath() {
        // Unlike getVfPath, no default is written when the key is missing; the directory is
        // recreated if absent before the path is returned.
        String vfPath = ConfigServiceHandler.getInstance().get("vf.file.savepath");
        checkOtherDir(vfPath);
        return vfPath;
    }
}
